// Stand-in for Minecraft's Style: a text colour plus formatting flags.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public record Style(Integer color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public Style withColor(int rgb) { return new Style(rgb, formats); }

    public Style applyFormat(ChatFormatting f) {
        if (f.getColor() != null) return new Style(f.getColor(), formats);
        Set<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new Style(color, s);
    }
}

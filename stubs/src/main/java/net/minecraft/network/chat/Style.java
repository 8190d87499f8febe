// Stand-in for Minecraft's Style: a text colour, formatting flags, and what clicking and hovering the text do.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public record Style(Integer color, Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, Set.of(), null, null);

    public Style withColor(int rgb) { return new Style(rgb, formats, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting f) { return f.getColor() != null ? withColor(f.getColor()) : this; }

    public Style withClickEvent(ClickEvent e) { return new Style(color, formats, e, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, formats, clickEvent, e); }

    /**
     * RESET gets no special case here and is added to the format set; Minecraft's applyFormat
     * returns EMPTY for RESET.
     */
    public Style applyFormat(ChatFormatting f) {
        if (f.getColor() != null) return new Style(f.getColor(), formats, clickEvent, hoverEvent);
        Set<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new Style(color, s, clickEvent, hoverEvent);
    }
}

// Stand-in for Minecraft's FormattedCharSequence: a styled line of text, fed code point by code point to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int[] i = {0};
            return text.codePoints().allMatch(cp -> sink.accept(i[0]++, style, cp));
        };
    }
}

package com.selterel.progression.party;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Shared chat-UI helpers for the party menus — a click-run button, a click-suggest button
 * (copies to the chat box), a styled rule, and number formatting.
 */
public final class Ui {
    /**
     * Static helpers only; never instantiated.
     */
    private Ui() {}

    /** A coloured {@code [label]} button that runs {@code command} on click. */
    public static MutableComponent button(Component label, String command, Component hover,
                                          ChatFormatting color) {
        // A null hover shows the command text itself.
        return Component.literal("[").append(label).append("]").withStyle(Style.EMPTY
                .withColor(color)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        hover == null ? Component.literal(command) : hover)));
    }

    /** Same, with the label and hover text resolved from a translation key. */
    public static MutableComponent button(String labelKey, String command, ChatFormatting color) {
        // By convention the hover text lives under the label key plus ".hover".
        return button(Component.translatable(labelKey), command,
                Component.translatable(labelKey + ".hover"), color);
    }

    /** A button that copies {@code command} into the chat box, for the player to complete. */
    public static MutableComponent suggest(Component label, String command, ChatFormatting color) {
        // SUGGEST_COMMAND only fills the chat box. Nothing runs until the player sends it.
        return Component.literal("[").append(label).append("]").withStyle(Style.EMPTY
                .withColor(color)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(command))));
    }

    /** A thousands-grouped integer ({@code 12,345}) — keeps big EP/XP numbers legible. */
    public static String num(double v) {
        // Rounds to the nearest whole number. The fixed US locale always groups with commas, so
        // 12345.6 becomes "12,346" whatever the server locale.
        return java.text.NumberFormat.getIntegerInstance(java.util.Locale.US).format(Math.round(v));
    }

    /** {@code ━━━ text ━━━} separator. */
    public static MutableComponent rule(Component text) {
        // "§8" is the legacy dark-gray code, written into both dash runs.
        return Component.literal("§8━━━ ").append(text).append(Component.literal(" §8━━━"));
    }
}

// Stand-in for Minecraft's ClickEvent: what clicking a chat text does (run or suggest a command).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }
}

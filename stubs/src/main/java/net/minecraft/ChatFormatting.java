// Stand-in for Minecraft's ChatFormatting: the colours and styles the mod applies to text.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Minecraft has more formats.
     */
    DARK_GRAY(0x555555), DARK_AQUA(0x00AAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), DARK_RED(0xAA0000), LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55), GOLD(0xFFAA00), GRAY(0xAAAAAA), WHITE(0xFFFFFF), BOLD(null), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public Integer getColor() { return color; }
}

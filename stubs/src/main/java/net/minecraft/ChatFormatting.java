// Stand-in for Minecraft's net.minecraft.ChatFormatting: text colours.
package net.minecraft;

/**
 * Six colours only, unlike the game's full set of colours and styles.
 */
public enum ChatFormatting {
    DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55), RED(0xFF5555), GOLD(0xFFAA00), GRAY(0xAAAAAA);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}

// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and formats this code names.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, BOLD(false), ITALIC(false), UNDERLINE(false), RESET(false);

    private final boolean color;

    ChatFormatting() {
        this(true);
    }

    ChatFormatting(boolean color) {
        this.color = color;
    }

    public boolean isColor() {
        return color;
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.TextAlignment: how a line of text sits on its anchor x.
package net.minecraft.client.gui;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT;

    /** The left edge of a line of the given width anchored at x. */
    public int calculateLeft(int x, int width) {
        return switch (this) {
            case LEFT -> x;
            case CENTER -> x - width / 2;
            case RIGHT -> x - width;
        };
    }
}

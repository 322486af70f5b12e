/*
 * Draws a small pixel glyph, built from filled rectangles, in place of a button's label text. Each
 * frame extractContents picks a colour from the button's state and passes it to the Icon constant.
 * The constant fills its rectangles in an 8 by 8 box centred on the button. The lock glyph is also
 * public, so other code can draw it at any position.
 */
package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class DradavioIconButton extends Button {
    public static final int LOCK_COLOR = 0xFFD0D0D0;

    private final Icon icon;

    public enum Icon {
        RESET,
        INFO,
        LOCK;

        private void draw(GuiGraphicsExtractor graphics, DradavioIconButton button, int color) {
            int centerX = button.getX() + button.getWidth() / 2;
            int centerY = button.getY() + button.getHeight() / 2;
            // Subtracting 4 centres the 8-pixel glyph box: a button at x 10 with width 20 has
            // centerX 20, so the glyph covers x 16 to 24.
            int left = centerX - 4;
            int top = centerY - 4;
            switch (this) {
                // Two left-pointing triangles, each made of four one-pixel columns whose heights
                // grow 1, 3, 5, 7 around row 3.
                case RESET -> {
                    graphics.fill(left, top + 3, left + 1, top + 4, color);
                    graphics.fill(left + 1, top + 2, left + 2, top + 5, color);
                    graphics.fill(left + 2, top + 1, left + 3, top + 6, color);
                    graphics.fill(left + 3, top, left + 4, top + 7, color);
                    graphics.fill(left + 4, top + 3, left + 5, top + 4, color);
                    graphics.fill(left + 5, top + 2, left + 6, top + 5, color);
                    graphics.fill(left + 6, top + 1, left + 7, top + 6, color);
                    graphics.fill(left + 7, top, left + 8, top + 7, color);
                }
                case INFO -> {
                    graphics.fill(left + 3, top, left + 5, top + 2, color);
                    graphics.fill(left + 3, top + 3, left + 5, top + 7, color);
                }
                case LOCK -> drawLock(graphics, left, top, color);
            }
        }
    }

    /**
     * Fills a shackle bar and its two legs above a 6 by 5 body, all inside an 8 by 8 box whose
     * top-left corner is x, y.
     */
    public static void drawLock(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x + 2, y, x + 6, y + 1, color);
        graphics.fill(x + 2, y + 1, x + 3, y + 3, color);
        graphics.fill(x + 5, y + 1, x + 6, y + 3, color);
        graphics.fill(x + 1, y + 3, x + 7, y + 8, color);
    }

    public DradavioIconButton(int x, int y, int width, int height, Component message, OnPress onPress, Icon icon) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.icon = icon;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The lock icon keeps its fixed grey in every state; other icons use the disabled colour
        // when inactive, white when hovered or focused, and the normal colour otherwise.
        int color = icon == Icon.LOCK ? LOCK_COLOR : !active ? DradavioUiColors.ICON_DISABLED : isHoveredOrFocused() ? 0xFFFFFFFF : DradavioUiColors.ICON_NORMAL;
        icon.draw(graphics, this, color);
    }
}

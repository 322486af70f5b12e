// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: the surface a screen draws on for a
// frame. It records the text and sprites drawn and where (fills and item icons leave no record) and the tooltip,
// so a run can print what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final Font font = new Font();
    private final List<Drawn> texts = new ArrayList<>();
    private final List<Drawn> sprites = new ArrayList<>();
    private Drawn tooltip;
    private int[] scissor;

    /** Something drawn with its top-left corner at x, y: a text, or a sprite by its id. */
    public record Drawn(int x, int y, String text) {
    }

    public enum HoveredTextEffects {
        NONE
    }

    public List<Drawn> texts() {
        return texts;
    }

    public List<Drawn> sprites() {
        return sprites;
    }

    public Drawn tooltip() {
        return tooltip;
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        String string = text.getString();
        if (ARGB.alpha(color) != 0 && !string.isEmpty() && visible(y, font.lineHeight)) {
            texts.add(new Drawn(x, y, string));
        }
    }

    /** Collects lines of text placed by their alignment. */
    public ActiveTextCollector textRenderer() {
        return (alignment, x, y, text) -> {
            String string = text.getString();
            text(font, () -> string, alignment.calculateLeft(x, font.width(string)), y, 0xFFFFFFFF);
        };
    }

    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return textRenderer();
    }

    public void blitSprite(RenderPipelines pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        if (ARGB.alpha(color) != 0 && visible(y, height)) {
            sprites.add(new Drawn(x, y, sprite.getPath()));
        }
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void horizontalLine(int x0, int x1, int y, int color) {
    }

    public void verticalLine(int x, int y0, int y1, int color) {
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        tooltip = new Drawn(mouseX, mouseY, text.getString());
    }

    public void requestCursor(CursorTypes cursor) {
    }

    /** Until disabled, only what reaches into the rows top (inclusive) to bottom (exclusive) is drawn. */
    public void enableScissor(int top, int bottom) {
        scissor = new int[] {top, bottom};
    }

    public void disableScissor() {
        scissor = null;
    }

    private boolean visible(int y, int height) {
        return scissor == null || y + height > scissor[0] && y < scissor[1];
    }
}

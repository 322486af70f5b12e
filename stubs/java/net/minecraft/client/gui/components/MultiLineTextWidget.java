// Stand-in for Minecraft's net.minecraft.client.gui.components.MultiLineTextWidget: text wrapped to a maximum
// width and cut to a maximum number of rows; its size is that of the wrapped lines. Centred lines are centred
// on the widest one.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

public class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxRows = Integer.MAX_VALUE;
    private boolean centered;

    public MultiLineTextWidget(int x, int y, Component message, Font font) {
        super(x, y, 0, 0, message);
        this.font = font;
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public MultiLineTextWidget setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        return this;
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    private List<FormattedCharSequence> lines() {
        if (getMessage().getString().isEmpty()) {
            return List.of();
        }
        List<FormattedCharSequence> lines = font.split(getMessage(), maxWidth);
        return lines.subList(0, Math.min(lines.size(), Math.max(0, maxRows)));
    }

    @Override
    public int getWidth() {
        return lines().stream().mapToInt(line -> font.width(line.getString())).max().orElse(0);
    }

    @Override
    public int getHeight() {
        return lines().size() * font.lineHeight;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int width = getWidth();
        int y = getY();
        for (FormattedCharSequence line : lines()) {
            int x = centered ? getX() + (width - font.width(line.getString())) / 2 : getX();
            graphics.text(font, line, x, y, ARGB.white(alpha));
            y += font.lineHeight;
        }
    }
}

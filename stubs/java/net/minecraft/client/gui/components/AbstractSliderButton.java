// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton: a widget holding a value
// from 0 to 1; a click sets it from where the handle lands. A change of value calls applyValue, then
// updateMessage. While focused it may change from keys (canChangeValue).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;
    protected double value;
    protected boolean canChangeValue;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    protected void setValue(double value) {
        double previous = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, value));
        if (previous != this.value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Set on every focus in this stub; the game sets it only when focus came from the mouse or
        // the Tab key.
        canChangeValue = focused;
    }

    /**
     * Only a click moves the value here; the game also moves it while dragging and with the arrow
     * keys.
     */
    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValue((event.x() - (getX() + HANDLE_WIDTH / 2.0D)) / (getWidth() - HANDLE_WIDTH));
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int color = ARGB.white(alpha);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("widget/slider"),
                getX(), getY(), getWidth(), getHeight(), color);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("widget/slider_handle"),
                getX() + (int) (value * (getWidth() - HANDLE_WIDTH)), getY(), HANDLE_WIDTH, getHeight(), color);
        graphics.textRenderer().accept(TextAlignment.CENTER, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, getMessage());
    }
}

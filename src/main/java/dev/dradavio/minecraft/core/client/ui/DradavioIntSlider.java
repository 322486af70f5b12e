/*
 * Maps the base slider's 0 to 1 position onto an integer range and keeps that position snapped to
 * whole steps. Every position change goes through applyValue, which snaps and then calls
 * onValueChange only when the integer differs from lastEmittedValue. setIntValue moves the slider
 * and updates that record without calling back. When maximum is not above minimum, the slider is
 * inactive and reports minimum. The editable flag separately blocks clicks and keys while leaving
 * the widget visible but dimmed.
 */
package dev.dradavio.minecraft.core.client.ui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class DradavioIntSlider extends AbstractSliderButton {
    private final int minimum;
    private final int maximum;
    private final Function<Integer, Component> messageFactory;
    private final Consumer<Integer> onValueChange;
    /**
     * Compared in applyValue so the callback fires once per integer change, not once per drag
     * movement.
     */
    private int lastEmittedValue;
    private boolean editable = true;

    public DradavioIntSlider(
            int x,
            int y,
            int width,
            int height,
            int minimum,
            int maximum,
            int currentValue,
            Function<Integer, Component> messageFactory,
            Consumer<Integer> onValueChange
    ) {
        super(x, y, width, height, Component.empty(), normalize(minimum, maximum, currentValue));
        this.minimum = minimum;
        this.maximum = maximum;
        this.messageFactory = messageFactory;
        this.onValueChange = onValueChange;
        // Snapping before recording lastEmittedValue means the starting value is never reported as
        // a change.
        snapToIntegerGrid();
        this.lastEmittedValue = intValue();
        this.active = maximum > minimum;
        updateMessage();
    }

    public int intValue() {
        if (maximum <= minimum) {
            return minimum;
        }
        // Rounds to the nearest step: with range 0 to 10 and value 0.34 the result is 0 +
        // round(3.4) = 3.
        return minimum + (int) Math.round(value * (maximum - minimum));
    }

    public void setIntValue(int value) {
        this.value = normalize(minimum, maximum, value);
        snapToIntegerGrid();
        lastEmittedValue = intValue();
        updateMessage();
    }

    public DradavioIntSlider setEditable(boolean editable) {
        this.editable = editable;
        setAlpha(editable ? 1.0F : 0.55F);
        return this;
    }

    public boolean editable() {
        return editable;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean shouldPlaySound) {
        return editable && super.mouseClicked(event, shouldPlaySound);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Not consumed when locked or when the range is empty, so the key can be handled
        // elsewhere.
        if (!editable || !active) {
            return false;
        }
        if (canChangeValue && (event.isLeft() || event.isRight())) {
            // Arrows move exactly one integer rather than a fraction of the track; normalize
            // clamps, so stepping past either end stays at the bound.
            int step = event.isLeft() ? -1 : 1;
            setValue(normalize(minimum, maximum, intValue() + step));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        // A locked slider narrates only its title and skips the rest of the base narration.
        if (!editable) {
            output.add(NarratedElementType.TITLE, createNarrationMessage());
            return;
        }
        super.updateWidgetNarration(output);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        if (!editable && isHovered()) {
            graphics.requestCursor(CursorTypes.ARROW);
        }
    }

    protected void updateMessage() {
        setMessage(messageFactory.apply(intValue()));
    }

    protected void applyValue() {
        // Snapping here makes a drag or click land on whole steps, and the comparison below keeps
        // movement inside one step from repeating the callback.
        snapToIntegerGrid();
        int currentValue = intValue();
        if (currentValue != lastEmittedValue) {
            lastEmittedValue = currentValue;
            onValueChange.accept(currentValue);
        }
        updateMessage();
    }

    private void snapToIntegerGrid() {
        value = normalize(minimum, maximum, intValue());
    }

    private static double normalize(int minimum, int maximum, int value) {
        // An empty or reversed range maps to 0, which avoids dividing by zero or by a negative
        // span.
        if (maximum <= minimum) {
            return 0.0D;
        }
        // Example: range 5 to 15 with value 20 clamps to 15 and gives 1.0; value 8 gives 3 / 10 =
        // 0.3.
        int clamped = Math.max(minimum, Math.min(maximum, value));
        return (double) (clamped - minimum) / (maximum - minimum);
    }
}

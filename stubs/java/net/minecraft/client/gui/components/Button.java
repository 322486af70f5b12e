// Stand-in for Minecraft's net.minecraft.client.gui.components.Button: a widget that runs its OnPress when
// clicked, or on Enter/Space while focused; drawn as the button sprite with its message centred on it.
package net.minecraft.client.gui.components;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public class Button extends AbstractWidget {
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private final OnPress onPress;
    private final CreateNarration createNarration;
    private BooleanSupplier overrideRenderHighlightedSprite;

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !event.isSelection()) {
            return false;
        }
        // No click sound plays before the press here, unlike Minecraft, whose buttons play one
        // when Enter or Space presses them.
        onPress(event);
        return true;
    }

    /** Decides, instead of hover or focus, whether the highlighted sprite is drawn. */
    public void setOverrideRenderHighlightedSprite(BooleanSupplier highlighted) {
        this.overrideRenderHighlightedSprite = highlighted;
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        return createNarration.createNarrationMessage(super::createNarrationMessage);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
        extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }

    protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        boolean highlighted = overrideRenderHighlightedSprite != null
                ? overrideRenderHighlightedSprite.getAsBoolean()
                : isHoveredOrFocused();
        String sprite = !active ? "widget/button_disabled" : highlighted ? "widget/button_highlighted" : "widget/button";
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite),
                getX(), getY(), getWidth(), getHeight(), ARGB.white(alpha));
    }

    protected void extractDefaultLabel(ActiveTextCollector text) {
        // The label is only placed centred, and a label wider than the button is not scrolled,
        // unlike Minecraft, which scrolls it between the button's edges.
        text.accept(TextAlignment.CENTER, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, getMessage());
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}

/*
 * Draws a checkbox-style button and toggles it on press. A press flips `selected`, passes the new
 * value to `onValueChange`, then runs the `Button` press handler. Setting `interactive` to false
 * blocks presses, clicks, keys, the usage narration and the hover cursor, but the checkbox still
 * draws. `extractContents` places the box, an optional leading sprite, the fitted label and an
 * optional lock marker from left to right. The label width shrinks to keep room for the marker.
 * The widget height is set at construction from `getBoxSize`, which is the same value used when
 * drawing.
 */
package dev.dradavio.minecraft.core.client.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Text checkbox with optional leading sprite and lock-style marker slot.
 * <p>{@link #setLockMarker(boolean)} reserves a 12px suffix slot and draws a padlock
 * (same glyph as {@link DradavioIconButton#drawLock}). The marker is painted by this widget.
 * <p>Optional {@link #setLeadingSprite(Identifier)} draws an icon before the label.
 */
public final class DradavioCheckbox extends Button {
    /**
     * Each frame picks one of these four sprites, one for each combination of selected and
     * highlighted.
     */
    private static final Identifier CHECKBOX_SELECTED_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/checkbox_selected_highlighted");
    private static final Identifier CHECKBOX_SELECTED_SPRITE = Identifier.withDefaultNamespace("widget/checkbox_selected");
    private static final Identifier CHECKBOX_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/checkbox_highlighted");
    private static final Identifier CHECKBOX_SPRITE = Identifier.withDefaultNamespace("widget/checkbox");

    /**
     * The leading sprite is drawn as a 16px square and centred vertically inside the box.
     */
    private static final int LEADING_SPRITE_SIZE = 16;

    private final Font font;
    private final Consumer<Boolean> onValueChange;

    private boolean selected;
    private Identifier leadingSprite;
    private boolean lockMarker;
    // When false the checkbox is purely a visual indicator: click/key input is ignored.
    private boolean interactive = true;

    public DradavioCheckbox(
            Font font,
            int x,
            int y,
            int width,
            Component message,
            boolean selected,
            Button.OnPress onPress,
            Consumer<Boolean> onValueChange
    ) {
        // The height comes from `getBoxSize(font)`, so the clickable area matches the box that
        // `extractContents` draws with the same font.
        super(x, y, width, getBoxSize(font), message, onPress, DEFAULT_NARRATION);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public boolean selected() {
        return selected;
    }

    public DradavioCheckbox setLeadingSprite(Identifier leadingSprite) {
        this.leadingSprite = leadingSprite;
        return this;
    }

    public DradavioCheckbox setLockMarker(boolean lockMarker) {
        this.lockMarker = lockMarker;
        return this;
    }

    /**
     * Marks the checkbox as a decorative indicator: it still renders normally, but ignores clicks and keys.
     */
    public DradavioCheckbox setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public boolean interactive() {
        return this.interactive;
    }

    @Override
    public void onPress(InputWithModifiers inputWithModifiers) {
        // This guard is needed here too, because `onPress` can be called directly and not only
        // through the mouse and key overrides.
        if (!this.interactive)
            return;
        // The flip happens before both callbacks, so `onValueChange` and the `OnPress` handler
        // both see the new value, for example true after pressing an unchecked box.
        this.selected = !this.selected;
        this.onValueChange.accept(this.selected);
        super.onPress(inputWithModifiers);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Returning false reports the click as unhandled, so nothing toggles.
        if (!this.interactive)
            return false;
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (!this.interactive)
            return false;
        return super.keyPressed(keyEvent);
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        // For example, a message "Sound" that is selected narrates as "Sound: On", wrapped in the
        // button narration template.
        return Component.translatable("gui.narrate.button", this.getMessage().copy().append(": ").append(Component.translatable(this.selected ? "options.on" : "options.off")));
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.add(NarratedElementType.TITLE, this.createNarrationMessage());
        // The usage hint is left out when the widget is decorative or inactive, because pressing
        // it would do nothing.
        if (this.interactive && this.active)
            narrationElementOutput.add(NarratedElementType.USAGE, Component.translatable(usageTranslationKey(this.selected, this.isFocused())));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int boxSize = getBoxSize(this.font);
        // Interactive check shows hover/focus state; decorative indicator only highlights on focus.
        boolean highlighted = this.active && (this.interactive ? this.isHoveredOrFocused() : this.isFocused());
        Identifier checkbox;
        if (this.selected) {
            checkbox = highlighted ? CHECKBOX_SELECTED_HIGHLIGHTED_SPRITE : CHECKBOX_SELECTED_SPRITE;
        } else {
            checkbox = highlighted ? CHECKBOX_HIGHLIGHTED_SPRITE : CHECKBOX_SPRITE;
        }
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, checkbox, this.getX(), this.getY(), boxSize, boxSize, ARGB.white(this.alpha));

        int labelX = this.getX() + boxSize + 4;
        if (this.leadingSprite != null) {
            // With a 9px line height the box is 17px, so (17 - 16) / 2 = 0.5, which floors to a
            // 0px offset.
            int iconY = this.getY() + Mth.floor((boxSize - LEADING_SPRITE_SIZE) / 2.0F);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, this.leadingSprite, labelX, iconY, LEADING_SPRITE_SIZE, LEADING_SPRITE_SIZE, ARGB.white(this.alpha));
            labelX += LEADING_SPRITE_SIZE + 4;
        }

        // With `boxSize` 17 and `lineHeight` 9 this gives 8 - 4 = 4px below the top.
        int labelY = this.getY() + (boxSize / 2) - (this.font.lineHeight / 2);
        // Decorative or inactive checkboxes draw their text in the disabled colour, while the box
        // sprite keeps full alpha.
        int labelColor = this.active && this.interactive ? ARGB.white(this.alpha) : DradavioUiColors.TEXT_DISABLED;

        // This is a 4px gap plus 8px for the lock. For example, with x=10, width=150, boxSize 17
        // and no sprite, labelX is 31 and the label may use 160 - 31 - 12 = 117px.
        int additionLabelWidth = this.lockMarker ? (4 + 8) : 0;
        // Clamping to zero keeps the fit width from going negative when the widget is narrower
        // than the box and icon.
        int maxLabelWidth = Math.max(0, (this.getX() + this.getWidth()) - labelX - additionLabelWidth);
        DradavioUiText.FittedText label = DradavioUiText.fit(this.font, this.getMessage(), maxLabelWidth);
        graphics.text(this.font, label.text(), labelX, labelY, labelColor);

        if (this.lockMarker) {
            // The lock follows the fitted text's real width, so it sits right after a short label
            // and not at the widget's right edge.
            int lockX = labelX + label.width() + 4;
            int lockY = this.getY() + (boxSize / 2) - 4;
            DradavioIconButton.drawLock(graphics, lockX, lockY, DradavioUiColors.LOCK);
        }
    }

    public static int getBoxSize(Font font) {
        // The box is never smaller than 16px; a 9px line height gives 17.
        return Math.max(16, font.lineHeight + 8);
    }

    /**
     * Picks the checkbox usage narration key, using the focused wording whenever the widget is focused.
     */
    static String usageTranslationKey(boolean selected, boolean focused) {
        // Focus wins over hover, so a widget that is both hovered and focused uses the focused
        // key.
        if (focused)
            return selected
                    ? "narration.checkbox.usage.focused.uncheck"
                    : "narration.checkbox.usage.focused.check";
        return selected
                ? "narration.checkbox.usage.hovered.uncheck"
                : "narration.checkbox.usage.hovered.check";
    }

    @Override
    protected void handleCursor(GuiGraphicsExtractor graphics) {
        // Decorative checkboxes must keep the default cursor even when hovered.
        if (this.interactive)
            super.handleCursor(graphics);
    }
}

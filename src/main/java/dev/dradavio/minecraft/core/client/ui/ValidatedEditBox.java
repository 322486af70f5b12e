/*
 * An edit box that keeps an invalid flag and a message set by its owner. When the box is invalid,
 * rendering adds a red outline after the normal box, and narration adds any non-blank message as a
 * hint.
 */
package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Editable control whose validation problem is both visible and announced: an invalid box gets a red
 * outline, and a non-blank validation message is added to its narration as a hint.
 */
public final class ValidatedEditBox extends EditBox {
  private static final int INVALID_BORDER_COLOR = 0xFFFF6B6B;
  private boolean invalid;
  /**
   * Empty whenever the box is valid.
   */
  private Component validationMessage = Component.empty();

  public ValidatedEditBox(
      Font font, int x, int y, int width, int height, Component message) {
    super(font, x, y, width, height, message);
  }

  public void setInvalid(boolean invalid) {
    // Marks the box as valid or invalid with no message to narrate.
    setInvalid(invalid, Component.empty());
  }

  public void setInvalid(boolean invalid, Component validationMessage) {
    this.invalid = invalid;
    // The message is kept only while the box is invalid; null becomes empty, so narration can call
    // getString on it.
    this.validationMessage = invalid && validationMessage != null ? validationMessage : Component.empty();
  }

  boolean invalid() {
    return invalid;
  }

  @Override
  public void updateWidgetNarration(NarrationElementOutput output) {
    super.updateWidgetNarration(output);
    // A blank message adds nothing to narration.
    if (invalid && !validationMessage.getString().isBlank()) {
      output.add(NarratedElementType.HINT, validationMessage);
    }
  }

  @Override
  public void extractWidgetRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
    super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTicks);
    // Drawn after super so the red outline lies over the box's own border.
    if (invalid) graphics.outline(getX(), getY(), getWidth(), getHeight(), INVALID_BORDER_COLOR);
  }
}

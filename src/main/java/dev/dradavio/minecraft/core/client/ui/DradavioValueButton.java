/*
 * A vanilla-sprite button whose read-only mode is fixed at construction. In that mode onPress,
 * clicks and keys do nothing, the cursor is left unchanged and narration gives only the label as a
 * title. The sprite is drawn at reduced alpha and shows its highlighted form only while focused.
 * Drawing uses the default sprite and label with no hover text effects.
 */
package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A value shown with the vanilla button sprite that can be made read-only.
 *
 * <p>Read-only mode suppresses actions and draws the sprite with low alpha, using the highlighted
 * sprite only while focused.
 */
public final class DradavioValueButton extends Button {
  /**
   * Alpha applied to the whole button when read-only.
   */
  private static final float READ_ONLY_ALPHA = 0.55F;

  private final boolean interactive;

  public DradavioValueButton(
      int x, int y, int width, int height, Component message, OnPress onPress, boolean interactive) {
    super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    this.interactive = interactive;
    if (!interactive) {
      setAlpha(READ_ONLY_ALPHA);
      // Ties the highlighted sprite to focus instead of hover, so a read-only button does not
      // light up under the mouse.
      setOverrideRenderHighlightedSprite(this::isFocused);
    }
  }

  public boolean interactive() {
    return interactive;
  }

  @Override
  public void onPress(InputWithModifiers inputWithModifiers) {
    // Guarding onPress as well blocks presses that do not come through a click or key.
    if (interactive) super.onPress(inputWithModifiers);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean shouldPlaySound) {
    // Short-circuits, so super never sees the event when the button is read-only.
    return interactive && super.mouseClicked(event, shouldPlaySound);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    return interactive && super.keyPressed(event);
  }

  @Override
  public void updateWidgetNarration(NarrationElementOutput output) {
    if (interactive) {
      super.updateWidgetNarration(output);
    } else {
      output.add(NarratedElementType.TITLE, getMessage());
    }
  }

  protected void extractContents(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
    extractDefaultSprite(graphics);
    extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
  }

  @Override
  protected void handleCursor(GuiGraphicsExtractor graphics) {
    if (interactive) super.handleCursor(graphics);
  }
}

package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Read-only counterpart of ValidatedEditBox: shows a value the player may not change. The screen
 * makes it uneditable and gives it the muted text color; it has no validation state to show.
 */
public final class MutedEditBox extends EditBox {
  /**
   * Only forwards to EditBox. Making the box uneditable and giving it the muted color are left to
   * the screen.
   */
  public MutedEditBox(Font font, int x, int y, int width, int height, Component message) {
    super(font, x, y, width, height, message);
  }
}

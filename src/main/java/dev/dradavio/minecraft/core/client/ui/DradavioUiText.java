package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Internal helper that fits one line of text into a width. */
final class DradavioUiText {
  private DradavioUiText() {}

  /**
   * Returns a styled visual-order prefix plus a complete ellipsis when the message exceeds its bounded
   * width; a message that fits is returned whole.
   */
  static FittedText fit(Font font, Component message, int maximumWidth) {
    int boundedWidth = Math.max(0, maximumWidth);
    // A zero or negative budget draws nothing, not even an ellipsis.
    if (boundedWidth == 0) return new FittedText(FormattedCharSequence.EMPTY, 0);
    int messageWidth = font.width(message);
    if (messageWidth <= boundedWidth) {
      return new FittedText(Language.getInstance().getVisualOrder(message), messageWidth);
    }

    // The ellipsis takes the message's outer style so it matches the label's color and formatting.
    Component ellipsis = CommonComponents.ELLIPSIS.copy().withStyle(message.getStyle());
    int ellipsisWidth = font.width(ellipsis);
    // When even the ellipsis does not fit, only a clipped ellipsis is shown and no message
    // characters.
    FormattedText fitted = ellipsisWidth >= boundedWidth
        ? font.substrByWidth(ellipsis, boundedWidth)
        : FormattedText.composite(font.substrByWidth(message, boundedWidth - ellipsisWidth), ellipsis);
    return new FittedText(
        Language.getInstance().getVisualOrder(fitted), Math.min(boundedWidth, font.width(fitted)));
  }

  record FittedText(FormattedCharSequence text, int width) {}
}

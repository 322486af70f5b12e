/*
 * A Button that draws its own filled, outlined and bevelled body and lays out an optional status
 * pip, the label, an optional lock mark and an optional item icon as one centered row. The
 * constructor hands super a natural width, stores the options, then calls recomputeRenderCache,
 * which derives hover and bevel colors and runs recomputeLayoutCache to set the real width. Each
 * setter that changes the row's contents re-runs the layout cache, so the width stays in step with
 * what is drawn. At draw time extractContents works out the label room from the current width and
 * shortens the label with DradavioUiText.fit when the width is capped. A non-interactive chip
 * ignores clicks and keys, keeps the cursor unchanged and narrates only its label.
 */
package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Compact status control with a filled body, one-pixel outline and two interior bevel lines.
 *
 * <p>The component is built on vanilla {@link Button}, so hover, keyboard focus and narration follow
 * the vanilla button. Optional status and lock marks are drawn around the label, and an optional item
 * icon is drawn after it.</p>
 *
 * <p>A non-interactive chip renders like an interactive chip but exposes neither click action,
 * cursor change, nor button narration role.</p>
 */
public final class DradavioStatusChip extends Button {
  /** Horizontal label padding on each side. */
  private static final int HORIZONTAL_PADDING = 8;

  /** Chip height. */
  private static final int CHIP_HEIGHT = 17;

  /** Item icon edge length for a trailing item-stack detail. */
  private static final int TRAILING_ICON_SIZE = 16;

  /**
   * Space before the item icon, added only when a label or lock mark comes before it.
   */
  private static final int TRAILING_ICON_GAP = 4;

  /**
   * Edge length of the lock mark; also used to center it vertically.
   */
  private static final int LOCK_MARKER_SIZE = 8;

  /**
   * Space between the label and the lock mark, dropped when the label is not drawn.
   */
  private static final int LOCK_MARKER_GAP = 4;

  /**
   * Edge of the square pip; its one-pixel dark frame is drawn outside this size and is not counted
   * in any width.
   */
  private static final int STATUS_PIP_SIZE = 6;

  /**
   * Space after the pip, counted together with the pip whenever the pip color is non-zero.
   */
  private static final int STATUS_PIP_GAP = 5;

  private final Font font;
  private final int backgroundColor;
  private final int borderColor;
  private final int textColor;
  private final boolean interactive;
  /**
   * Never null: EMPTY stands for no icon, so the draw code can call isEmpty directly.
   */
  private final ItemStack trailingIcon;
  private final boolean renderText;
  private final int iconOverlayColor;
  /**
   * Lower bound for the layout width; maximumWidth is applied after it and wins when the two
   * conflict.
   */
  private final int minimumWidth;
  private int maximumWidth = Integer.MAX_VALUE;
  private boolean lockMarker;
  /**
   * Zero means no pip is drawn and no pip space is reserved.
   */
  private int statusPipColor;
  /**
   * Both cached widths are rewritten by every recomputeLayoutCache call.
   */
  private int cachedMessageWidth;
  private int cachedContentWidth;
  /**
   * Derived colors are computed once in recomputeRenderCache from the final base colors.
   */
  private int fillColor;
  private int fillColorHovered;
  private int outlineColorNormal;
  private int outlineColorHovered;
  private int topHighlightColor;
  private int topHighlightColorHovered;
  private int bottomShadowColor;
  private int bottomShadowColorHovered;

  /**
   * Each call returns a fresh builder with these defaults: interactive, minimum width 0, no icon,
   * label drawn, no overlay.
   */
  public static Builder options() {
    return new Builder();
  }

  /** Creates a chip with the default options. */
  public DradavioStatusChip(
      Font font,
      int x,
      int y,
      Component message,
      int backgroundColor,
      int borderColor,
      int textColor,
      OnPress onPress) {
    this(font, x, y, message, backgroundColor, borderColor, textColor, onPress, options().build());
  }

  /**
   * The width passed to super leaves out the pip and lock, which are both off at construction;
   * recomputeLayoutCache then replaces it. Java allows no statement before the super call, so the
   * options are resolved inline for each argument.
   */
  public DradavioStatusChip(
      Font font,
      int x,
      int y,
      Component message,
      int backgroundColor,
      int borderColor,
      int textColor,
      OnPress onPress,
      Options options) {
    super(
        x,
        y,
        width(
            font,
            message,
            resolvedOptions(options).minWidth(),
            resolvedOptions(options).trailingIcon(),
            resolvedOptions(options).renderText()),
        CHIP_HEIGHT,
        message,
        onPress,
        DEFAULT_NARRATION);
    // Resolved again here because the super call could not keep a local; null options become the
    // defaults.
    Options resolvedOptions = resolvedOptions(options);
    this.font = font;
    this.backgroundColor = backgroundColor;
    this.borderColor = borderColor;
    this.textColor = textColor;
    this.interactive = resolvedOptions.interactive();
    this.trailingIcon = resolvedOptions.trailingIcon() == null ? ItemStack.EMPTY : resolvedOptions.trailingIcon().copy();
    this.renderText = resolvedOptions.renderText();
    this.iconOverlayColor = resolvedOptions.iconOverlayColor();
    this.minimumWidth = resolvedOptions.minWidth();
    // Must run after font, renderText, trailingIcon and minimumWidth are assigned, because the
    // layout reads all of them to set the width.
    recomputeRenderCache();
  }

  /** Sets the color of a small status mark drawn before the label; zero hides it. */
  public DradavioStatusChip setStatusPip(int color) {
    this.statusPipColor = color;
    // A pip adds 11 pixels (6 plus 5) to the content, so the width is recomputed.
    recomputeLayoutCache();
    return this;
  }

  /** Toggles a lock mark drawn after the label. */
  public DradavioStatusChip setLockMarker(boolean lockMarker) {
    this.lockMarker = lockMarker;
    // The lock adds 12 pixels with a label and 8 without one.
    recomputeLayoutCache();
    return this;
  }

  /**
   * Caps the chip width; labels that no longer fit are shortened with an ellipsis. Values below one
   * are clamped to one.
   */
  public DradavioStatusChip setMaximumWidth(int maximumWidth) {
    this.maximumWidth = Math.max(1, maximumWidth);
    recomputeLayoutCache();
    return this;
  }

  /** Recomputes the chip width when the label changes. */
  @Override
  public void setMessage(Component message) {
    super.setMessage(message);
    // Runs after super so that getMessage already returns the new label when the width is
    // measured.
    recomputeLayoutCache();
  }

  /** Width reserved for the status mark and its gap. */
  public static int statusPipAllowance() {
    // 6 + 5 = 11 pixels.
    return STATUS_PIP_SIZE + STATUS_PIP_GAP;
  }

  /** Width reserved for the lock mark and its gap. */
  public static int lockMarkerAllowance() {
    // 8 + 4 = 12 pixels; this matches the chip's own lock space only when the label is drawn.
    return LOCK_MARKER_SIZE + LOCK_MARKER_GAP;
  }

  /** Computes the natural width of a label-only chip. */
  public static int width(Font font, Component message) {
    return width(font, message, 0);
  }

  /** Computes a chip width with an explicit minimum. */
  public static int width(Font font, Component message, int minWidth) {
    return width(font, message, minWidth, ItemStack.EMPTY);
  }

  /** Computes a chip width including a trailing item icon and its gap. */
  public static int width(Font font, Component message, int minWidth, ItemStack trailingIcon) {
    return width(font, message, minWidth, trailingIcon, true);
  }

  /** Computes a chip width, optionally leaving the label out. */
  public static int width(
      Font font, Component message, int minWidth, ItemStack trailingIcon, boolean renderText) {
    // Pip and lock are left out here. Example: a 40-pixel label with an icon gives 16 + 40 + 4 +
    // 16 = 76, which a minimum of 80 raises to 80.
    return Math.max(HORIZONTAL_PADDING * 2 + contentWidth(font, message, trailingIcon, renderText, false), minWidth);
  }

  /** Returns the widest label-only chip width among the given messages, skipping null entries. */
  public static int maxWidth(Font font, Component... messages) {
    // Starts at the padding-only width of 16, so an empty array or all-null entries yield 16.
    int width = HORIZONTAL_PADDING * 2;
    for (Component message : messages) {
      if (message != null) width = Math.max(width, width(font, message));
    }
    return width;
  }

  /** Sparse construction options for chip-specific behavior without multiplying positional overloads. */
  public record Options(
      boolean interactive, int minWidth, ItemStack trailingIcon, boolean renderText, int iconOverlayColor) {}

  private static Options resolvedOptions(Options options) {
    return options == null ? options().build() : options;
  }

  public static final class Builder {
    /**
     * Builder defaults, matching those listed for options().
     */
    private boolean interactive = true;
    private int minWidth;
    private ItemStack trailingIcon = ItemStack.EMPTY;
    private boolean renderText = true;
    private int iconOverlayColor;

    private Builder() {}

    public Builder interactive(boolean interactive) {
      this.interactive = interactive;
      return this;
    }

    public Builder minWidth(int minWidth) {
      this.minWidth = minWidth;
      return this;
    }

    public Builder trailingIcon(ItemStack trailingIcon) {
      // The builder keeps its own copy of the stack.
      this.trailingIcon = trailingIcon == null ? ItemStack.EMPTY : trailingIcon.copy();
      return this;
    }

    /** Selects whether the label is drawn; the chip chrome and marks are drawn either way. */
    public Builder renderText(boolean renderText) {
      this.renderText = renderText;
      return this;
    }

    /** Color filled over the trailing item icon; zero disables the overlay. */
    public Builder iconOverlayColor(int iconOverlayColor) {
      this.iconOverlayColor = iconOverlayColor;
      return this;
    }

    public Options build() {
      // Copies again, so every Options built holds a stack separate from the builder's.
      return new Options(
          interactive,
          minWidth,
          trailingIcon == null ? ItemStack.EMPTY : trailingIcon.copy(),
          renderText,
          iconOverlayColor);
    }
  }

  /**
   * Draws in layers: body fill, the two bevel lines, the outline, then the content row from left
   * to right.
   */
  protected void extractContents(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // Hover and focus brighten only an interactive chip.
    boolean hovered = interactive && isHoveredOrFocused();
    // A focused read-only chip gets only the brighter outline, so keyboard focus stays visible.
    boolean readOnlyFocused = !interactive && isFocused();
    int fillColor = hovered ? fillColorHovered : this.fillColor;
    int outlineColor = hovered || readOnlyFocused ? outlineColorHovered : outlineColorNormal;
    int topHighlightColor = hovered ? topHighlightColorHovered : this.topHighlightColor;
    int bottomShadowColor = hovered ? bottomShadowColorHovered : this.bottomShadowColor;

    graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fillColor);

    // The bevel lines need interior room; they sit one pixel inside the top and bottom edges and
    // are inset one pixel at each side.
    if (getWidth() > 2 && getHeight() > 3) {
      graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + 2, topHighlightColor);
      graphics.fill(
          getX() + 1,
          getY() + getHeight() - 2,
          getX() + getWidth() - 1,
          getY() + getHeight() - 1,
          bottomShadowColor);
    }

    // The outline is drawn after the fill and bevel so its edge pixels lie on top of them.
    graphics.horizontalLine(getX(), getX() + getWidth() - 1, getY(), outlineColor);
    graphics.horizontalLine(getX(), getX() + getWidth() - 1, getY() + getHeight() - 1, outlineColor);
    graphics.verticalLine(getX(), getY(), getY() + getHeight() - 1, outlineColor);
    graphics.verticalLine(getX() + getWidth() - 1, getY(), getY() + getHeight() - 1, outlineColor);

    // These allowances use the same rules as contentWidth, so the drawn row matches the width that
    // was laid out.
    int pipAllowance = statusPipColor != 0 ? STATUS_PIP_SIZE + STATUS_PIP_GAP : 0;
    int lockAllowance = lockMarker ? (renderText ? LOCK_MARKER_GAP : 0) + LOCK_MARKER_SIZE : 0;
    int iconAllowance = trailingIcon.isEmpty()
        ? 0
        : (renderText || lockMarker ? TRAILING_ICON_GAP : 0) + TRAILING_ICON_SIZE;
    // Example: a width capped at 60 with a pip, a lock and a label leaves 60 - 16 - 11 - 12 = 21
    // pixels for the label.
    int maximumTextWidth = Math.max(
        0,
        getWidth() - HORIZONTAL_PADDING * 2 - pipAllowance - lockAllowance - iconAllowance);
    DradavioUiText.FittedText fittedText = renderText
        ? DradavioUiText.fit(font, getMessage(), maximumTextWidth)
        : new DradavioUiText.FittedText(FormattedCharSequence.EMPTY, 0);
    // Uses the fitted label width, so a shortened label is still centered.
    int renderedContentWidth = pipAllowance + fittedText.width() + lockAllowance + iconAllowance;
    // Example: a width of 80 and content of 40 give x + 20; content wider than the chip starts at
    // the left edge instead of to its left.
    int contentX = getX() + Math.max(0, (getWidth() - renderedContentWidth) / 2);
    if (statusPipColor != 0) {
      int pipX = contentX;
      // (17 - 6) / 2 = 5 pixels down from the top.
      int pipY = getY() + (getHeight() - STATUS_PIP_SIZE) / 2;
      // The dark square is one pixel larger on each side, and the pip drawn over it leaves a
      // frame.
      graphics.fill(
          pipX - 1,
          pipY - 1,
          pipX + STATUS_PIP_SIZE + 1,
          pipY + STATUS_PIP_SIZE + 1,
          DradavioUiColors.OUTLINE_DARK);
      graphics.fill(pipX, pipY, pipX + STATUS_PIP_SIZE, pipY + STATUS_PIP_SIZE, statusPipColor);
    }
    int textX = contentX + pipAllowance;
    int textY = getY() + getHeight() / 2 - font.lineHeight / 2;
    if (renderText) graphics.text(font, fittedText.text(), textX, textY, textColor);
    // trailingX advances past each drawn element, so the lock and icon follow the fitted label.
    int trailingX = textX + fittedText.width();
    if (lockMarker) {
      int lockX = trailingX + (renderText ? LOCK_MARKER_GAP : 0);
      // 17 / 2 - 8 / 2 = 8 - 4 = 4 pixels down.
      int lockY = getY() + getHeight() / 2 - LOCK_MARKER_SIZE / 2;
      DradavioIconButton.drawLock(graphics, lockX, lockY, DradavioUiColors.LOCK);
      trailingX = lockX + LOCK_MARKER_SIZE;
    }

    if (!trailingIcon.isEmpty()) {
      int iconX = trailingX + (renderText || lockMarker ? TRAILING_ICON_GAP : 0);
      // (17 - 16) / 2 = 0, so the icon sits at the top edge.
      int iconY = getY() + Math.max(0, (getHeight() - TRAILING_ICON_SIZE) / 2);
      graphics.fakeItem(trailingIcon, iconX, iconY);
      if (iconOverlayColor != 0) {
        // Drawn after the item, so the overlay color covers the icon.
        graphics.fill(iconX, iconY, iconX + TRAILING_ICON_SIZE, iconY + TRAILING_ICON_SIZE, iconOverlayColor);
      }
    }
  }


  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean shouldPlaySound) {
    // Returning false leaves the event unconsumed, and the press action never runs.
    if (!interactive) return false;
    return super.mouseClicked(event, shouldPlaySound);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    if (!interactive) return false;
    return super.keyPressed(event);
  }

  @Override
  public void updateWidgetNarration(NarrationElementOutput output) {
    if (interactive) {
      super.updateWidgetNarration(output);
    } else {
      // Only the label is narrated as a title, without the button's usage text.
      output.add(NarratedElementType.TITLE, getMessage());
    }
  }

  @Override
  protected void handleCursor(GuiGraphicsExtractor graphics) {
    if (interactive) super.handleCursor(graphics);
  }

  /**
   * Adds the amount to each color channel, capping at 255 and keeping alpha. Example: 0xFF202020
   * lightened by 0x0C becomes 0xFF2C2C2C.
   */
  private static int lighten(int argb, int amount) {
    int alpha = ARGB.alpha(argb);
    int red = Math.min(255, ARGB.red(argb) + amount);
    int green = Math.min(255, ARGB.green(argb) + amount);
    int blue = Math.min(255, ARGB.blue(argb) + amount);
    return ARGB.color(alpha, red, green, blue);
  }

  /**
   * Subtracts the amount from each color channel, stopping at 0 and keeping alpha.
   */
  private static int darken(int argb, int amount) {
    int alpha = ARGB.alpha(argb);
    int red = Math.max(0, ARGB.red(argb) - amount);
    int green = Math.max(0, ARGB.green(argb) - amount);
    int blue = Math.max(0, ARGB.blue(argb) - amount);
    return ARGB.color(alpha, red, green, blue);
  }

  private void recomputeRenderCache() {
    this.fillColor = this.backgroundColor;
    this.fillColorHovered = lighten(this.backgroundColor, 0x0C);
    this.outlineColorNormal = this.borderColor;
    this.outlineColorHovered = lighten(this.borderColor, 0x12);
    this.topHighlightColor = lighten(this.fillColor, 0x0C);
    // The hovered highlight is lightened from the already lightened hover fill, so its bevel is
    // brighter than the normal one.
    this.topHighlightColorHovered = lighten(this.fillColorHovered, 0x18);
    this.bottomShadowColor = darken(this.fillColor, 0x1C);
    this.bottomShadowColorHovered = darken(this.fillColorHovered, 0x12);
    // The layout is computed here so the constructor sets both caches in a single call.
    recomputeLayoutCache();
  }

  private void recomputeLayoutCache() {
    cachedMessageWidth = renderText ? font.width(getMessage()) : 0;
    cachedContentWidth = (statusPipColor != 0 ? STATUS_PIP_SIZE + STATUS_PIP_GAP : 0)
        + contentWidth(cachedMessageWidth, trailingIcon, renderText, lockMarker);
    // Example: a 50-pixel label with a pip and a lock gives content 11 + 50 + 12 = 73 and width 16
    // + 73 = 89. A maximum of 60 cuts this to 60 even with a minimum of 100. The outer max keeps
    // the width at least 1.
    setWidth(Math.max(1, Math.min(maximumWidth, Math.max(HORIZONTAL_PADDING * 2 + cachedContentWidth, minimumWidth))));
  }

  /**
   * Font-measuring overload used by the static width helpers.
   */
  private static int contentWidth(
      Font font, Component message, ItemStack trailingIcon, boolean renderText, boolean lockMarker) {
    return contentWidth(renderText ? font.width(message) : 0, trailingIcon, renderText, lockMarker);
  }

  /**
   * Shared sum of label, lock and icon space; the pip is added by the caller.
   */
  private static int contentWidth(
      int messageWidth, ItemStack trailingIcon, boolean renderText, boolean lockMarker) {
    int width = messageWidth;
    if (lockMarker) width += (renderText ? LOCK_MARKER_GAP : 0) + LOCK_MARKER_SIZE;
    if (trailingIcon != null && !trailingIcon.isEmpty()) {
      width += (renderText || lockMarker ? TRAILING_ICON_GAP : 0) + TRAILING_ICON_SIZE;
    }
    return width;
  }

}

package dev.dradavio.minecraft.core.client.ui;

/** Shared colors for Dradavio-owned screens, each named by its role. */
public final class DradavioUiColors {
  /** Normal text color. */
  public static final int TEXT_NORMAL = 0xFFE0E0E0;
  /** Text color for invalid input. */
  public static final int TEXT_INVALID = 0xFFFF8080;
  /** Disabled text color. */
  public static final int TEXT_DISABLED = 0xFF808080;
  /** Normal icon color. */
  public static final int ICON_NORMAL = 0xFFD8D8D8;

  /** Disabled icon color. */
  public static final int ICON_DISABLED = 0xFF7A7A7A;
  /** Dark contrast edge, used around the status chip's status mark. */
  public static final int OUTLINE_DARK = 0xFF0E0E0E;
  /** Lock marker color. */
  public static final int LOCK = 0xFFD0D0D0;

  /**
   * Holds constants only and is never instantiated.
   */
  private DradavioUiColors() {}
}

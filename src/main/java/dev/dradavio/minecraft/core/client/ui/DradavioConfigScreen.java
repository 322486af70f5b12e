/*
 * Abstract base for configuration screens: it lays out rows of footer and category buttons that
 * shrink to fit the screen width, adds a settings list between a top edge and the footer or status
 * row, and builds checkbox and text controls with reset buttons, a gold " *" marker for unsaved
 * values, lock markers and validation. A resize goes through rebuildWidgetsKeepingSettingsScroll,
 * which records the list's scroll and the focused widget, clears every widget, calls the subclass
 * init and then restores both if this screen is still shown. A status line sits just above the
 * footer; a transient success message is held and then faded by tick until it clears. Confirmation
 * dialogs record scroll and focus before leaving and restore them when the user comes back.
 */
package dev.dradavio.minecraft.core.client.ui;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Shared layout helpers for configuration screens.
 */
public abstract class DradavioConfigScreen extends Screen {

  /**
   * Hover delay applied to every widget that goes through applyTooltip, including the field reset
   * buttons.
   */
  private static final Duration HOVER_TOOLTIP_DELAY = Duration.ofMillis(250L);
  private static final boolean DEFAULT_FOOTER_STATUS_CENTERED = true;
  private static final int STATUS_HORIZONTAL_MARGIN = 4;
  /**
   * A transient success status stays fully opaque for this long after it is set, then fades out
   * over STATUS_SUCCESS_FADE_MILLIS, and is cleared on the first tick after the fade ends.
   */
  private static final long STATUS_SUCCESS_HOLD_MILLIS = 900L;
  private static final long STATUS_SUCCESS_FADE_MILLIS = 550L;
  /**
   * Space kept between the bottom of the settings list and the top of the status row.
   */
  private static final int STATUS_ROW_GAP_ABOVE_LIST = 4;
  /**
   * Space kept between the bottom of the status row and the footer buttons.
   */
  private static final int STATUS_ROW_GAP_ABOVE_FOOTER = 6;

  protected static final int TITLE_Y = 8;
  protected static final int MODE_MESSAGE_Y = 24;
  protected static final int LIST_TOP = 48;

  protected static final int FOOTER_BUTTON_WIDTH = 150;
  protected static final int FOOTER_BUTTON_HEIGHT = 20;
  protected static final int FOOTER_BUTTON_GAP = 8;
  /**
   * The footer row's y is the screen height minus this margin, so it tracks the screen height on
   * every rebuild.
   */
  protected static final int FOOTER_BOTTOM_MARGIN = 28;
  protected static final int LIST_FOOTER_GAP = 18;
  protected static final int CATEGORY_BUTTON_Y = 50;
  protected static final int CATEGORY_BUTTON_WIDTH = 144;
  protected static final int CATEGORY_BUTTON_GAP = 6;
  protected static final int CATEGORY_LIST_GAP = 8;

  protected static final int FIELD_RESET_BUTTON_WIDTH = 20;
  /**
   * A gap of zero means reset buttons, lock markers and other trailing widgets sit flush against
   * the field they belong to.
   */
  protected static final int FIELD_RESET_BUTTON_GAP = 0;
  /**
   * Each hierarchy level shifts controls and their texts right by this many pixels; see
   * hierarchyIndent.
   */
  protected static final int CONTROL_HIERARCHY_INDENT = 18;

  /**
   * The list added by the latest addSettingsList call. It is null while widgets are rebuilt and
   * stays null if init adds no list, so no old list is scrolled or focused.
   */
  private DradavioSettingsList settingsList;
  /**
   * Scroll offset saved before widgets are cleared and applied to the new list after init.
   */
  private double settingsScrollAmount;
  private MultiLineTextWidget statusWidget;
  private Component statusMessage = Component.empty();
  /**
   * Top of the status row, computed from the footer in addStatusText and used to center the status
   * text vertically.
   */
  private int statusRowTopY;
  private boolean statusCentered;
  /**
   * Wall-clock bounds of the success fade; -1 means no fade is pending. Both are set together and
   * cleared together.
   */
  private long transientStatusFadeStartMillis = -1L;
  private long transientStatusFadeEndMillis = -1L;
  /**
   * Focus recorded before a rebuild. rememberFocusedWidget sets at most one of these two, and both
   * are cleared once restoring is done.
   */
  private FocusedWidgetState focusedSettingsWidgetState;
  private FocusedWidgetState focusedScreenWidgetState;

  protected DradavioConfigScreen(Component title) {
    super(title);
  }

  @Override
  protected void repositionElements() {
    // Instead of moving existing widgets, a resize rebuilds all of them so layouts are recomputed
    // from the new width and height.
    rebuildWidgetsKeepingSettingsScroll();
  }

  @Override
  public void tick() {
    super.tick();
    // The transient status fade depends on this per-tick call; without it a success message would
    // never fade or clear.
    updateTransientStatus();
  }

  @Override
  protected void updateNarrationState(NarrationElementOutput output) {
    super.updateNarrationState(output);
    // A non-blank status is added as a narration hint, so screen readers announce it with the
    // screen.
    if (!this.statusMessage.getString().isBlank()) {
      output.add(NarratedElementType.HINT, this.statusMessage);
    }
  }

  /**
   * The height is bottomY minus topY but never below 1. Only the most recently added list is
   * tracked for scroll and focus restoration.
   */
  protected DradavioSettingsList addSettingsList(int topY, int bottomY) {
    int height = settingsListHeight(topY, bottomY);
    DradavioSettingsList list = new DradavioSettingsList(
        minecraft,
        font,
        width,
        height,
        topY,
        contentWidth()
    );
    settingsList = list;
    addRenderableWidget(list);
    return list;
  }

  protected DradavioSettingsList addSettingsList(int bottomY) {
    return addSettingsList(LIST_TOP, bottomY);
  }

  protected DradavioSettingsList addSettingsListAboveFooter(FooterLayout footer) {
    // Example: with a screen height of 240 the footer sits at 212, so the list runs from LIST_TOP
    // 48 down to 194.
    return addSettingsList(footer.y() - LIST_FOOTER_GAP);
  }

  protected DradavioSettingsList addSettingsListAboveFooter(FooterLayout footer, int topY) {
    return addSettingsList(topY, footer.y() - LIST_FOOTER_GAP);
  }

  protected DradavioSettingsList addSettingsListAboveFooterWithStatus(FooterLayout footer, int topY) {
    // Example: with a 9-pixel font line the status row is 18 high; a footer at y 212 puts the
    // status row at 188 and the list bottom at 184.
    return addSettingsList(topY, statusRowTop(footer) - STATUS_ROW_GAP_ABOVE_LIST);
  }

  protected int categoryListTop(FooterLayout categoryLayout) {
    // With the default category row at y 50 and 20-pixel buttons, the list starts at 78.
    return categoryLayout.y() + categoryLayout.buttonHeight() + CATEGORY_LIST_GAP;
  }

  /**
   * Scroll and focus are recorded before the widgets are cleared, and focus is cleared so no
   * removed widget stays focused. If init switched to another screen, the recorded state is
   * dropped rather than applied to a screen that is no longer shown.
   */
  protected void rebuildWidgetsKeepingSettingsScroll() {
    rememberSettingsScroll();
    clearFocus();
    clearWidgets();
    settingsList = null;
    init();
    if (minecraft != null && minecraft.gui.screen() != this) {
      settingsList = null;
      clearRememberedFocus();
      return;
    }
    restoreSettingsScroll();
  }

  /**
   * Records focus as well as scroll, so every caller that saves the scroll also saves the focused
   * widget.
   */
  private void rememberSettingsScroll() {
    if (settingsList != null) {
      settingsScrollAmount = settingsList.scrollAmount();
    }
    rememberFocusedWidget();
  }

  private void restoreSettingsScroll() {
    if (settingsList != null) {
      settingsList.setScrollAmount(settingsScrollAmount);
    }
    restoreFocusedWidget();
  }

  /**
   * Fits a row of buttons into the screen width minus an 8-pixel margin on each side, shrinking in
   * up to three steps. Example: width 320 leaves 304; three 150-wide buttons with gap 8 need 466,
   * so step one uses gap 4 and width max(54, (304-8)/3) = 98, giving 302, which fits. With zero
   * buttons the total is 0 and no step runs.
   */
  protected FooterLayout rowLayout(int y, int buttonCount, int buttonWidth, int gap) {
    int horizontalMargin = 8;
    int availableWidth = Math.max(1, width - horizontalMargin * 2);
    int fittedGap = gap;
    int fittedButtonWidth = buttonWidth;
    int totalButtonWidth = totalButtonWidth(buttonCount, fittedButtonWidth, fittedGap);

    if (totalButtonWidth > availableWidth) {
      fittedGap = Math.min(gap, 4);
      // The minimum of 54 can leave the row wider than the space, in which case the next step
      // tries again with gap 2 and a minimum of 40.
      fittedButtonWidth = Math.max(54, (availableWidth - fittedGap * (buttonCount - 1)) / buttonCount);
      totalButtonWidth = totalButtonWidth(buttonCount, fittedButtonWidth, fittedGap);
    }
    if (totalButtonWidth > availableWidth) {
      fittedGap = 2;
      fittedButtonWidth = Math.max(40, (availableWidth - fittedGap * (buttonCount - 1)) / buttonCount);
      totalButtonWidth = totalButtonWidth(buttonCount, fittedButtonWidth, fittedGap);
    }
    if (totalButtonWidth > availableWidth) {
      // Last step: the gap is cut so that each button can still get at least one pixel, and the
      // width is then whatever space is left, with a minimum of 1.
      fittedGap = buttonCount > 1
          ? Math.max(0, Math.min(fittedGap, (availableWidth - buttonCount) / (buttonCount - 1)))
          : 0;
      fittedButtonWidth = Math.max(1, (availableWidth - fittedGap * (buttonCount - 1)) / Math.max(1, buttonCount));
      totalButtonWidth = totalButtonWidth(buttonCount, fittedButtonWidth, fittedGap);
    }

    // The row is centered, but its left edge never goes below the margin; in the example above
    // left = max(8, (320-302)/2) = 9.
    return new FooterLayout(
        Math.max(horizontalMargin, (width - totalButtonWidth) / 2),
        y,
        fittedButtonWidth,
        FOOTER_BUTTON_HEIGHT,
        fittedGap
    );
  }

  protected FooterLayout footerLayout(int buttonCount, int buttonWidth, int gap) {
    return rowLayout(height - FOOTER_BOTTOM_MARGIN, buttonCount, buttonWidth, gap);
  }

  protected FooterLayout footerLayout(int buttonCount) {
    return footerLayout(buttonCount, FOOTER_BUTTON_WIDTH, FOOTER_BUTTON_GAP);
  }

  protected FooterLayout categoryLayout(int buttonCount) {
    return rowLayout(
        CATEGORY_BUTTON_Y,
        buttonCount,
        CATEGORY_BUTTON_WIDTH,
        CATEGORY_BUTTON_GAP
    );
  }

  /**
   * Adds one button per category in array order. The button of the selected category is disabled
   * and every label carries the unsaved marker when the predicate says so. The returned row can
   * relabel the buttons later without a rebuild.
   */
  protected <T> CategoryButtonRow<T> addCategoryButtons(
      T[] categories,
      T selectedCategory,
      Function<T, Component> labelFactory,
      Predicate<T> unsavedPredicate,
      Consumer<T> onSelect
  ) {
    FooterLayout layout = categoryLayout(categories.length);
    CategoryButtonRow<T> row = new CategoryButtonRow<>(layout);
    for (int index = 0; index < categories.length; index++) {
      T category = categories[index];
      Button button = layout.button(
          withUnsavedMarker(labelFactory.apply(category), unsavedPredicate.test(category)),
          ignored -> onSelect.accept(category),
          index
      ).build();
      // Categories are compared by reference, so selectedCategory must be the same object as the
      // array element.
      button.active = category != selectedCategory;
      addRenderableWidget(button);
      row.add(category, button);
    }
    return row;
  }

  protected MultiLineTextWidget addText(int x, int y, Component text, int maxWidth, boolean centered, int maxRows) {
    MultiLineTextWidget widget = new MultiLineTextWidget(x, y, text, font)
        .setMaxWidth(maxWidth)
        .setMaxRows(maxRows);
    widget.setCentered(centered);
    // Added as render-only, so the text is drawn but never receives focus or clicks.
    addRenderableOnly(widget);
    return widget;
  }

  protected void addSectionIntro(DradavioSettingsList settingsList, Component description, boolean editable) {
    addSectionIntro(settingsList, description, editable, 0);
  }

  protected void addSectionIntro(
      DradavioSettingsList settingsList,
      Component description,
      boolean editable,
      int hierarchyLevel
  ) {
    // Nested intros get slightly larger spacers (2 and 3 instead of 1 and 2) around a two-row
    // description.
    settingsList.addSpacer(hierarchyLevel > 0 ? 2 : 1);
    settingsList.addCompactText(
        description.copy().withStyle(editable ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY),
        2,
        hierarchyIndent(hierarchyLevel)
    );
    settingsList.addSpacer(hierarchyLevel > 0 ? 3 : 2);
  }

  protected void addSubgroupCaption(
      DradavioSettingsList settingsList,
      Component caption,
      boolean editable,
      int hierarchyLevel
  ) {
    settingsList.addSpacer(1);
    settingsList.addCompactText(
        caption.copy().withStyle(editable ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY),
        1,
        hierarchyIndent(hierarchyLevel)
    );
    settingsList.addSpacer(1);
  }

  /**
   * Every tooltip in these screens uses the same hover delay; the widget is returned so the call
   * can be chained.
   */
  public final <T extends AbstractWidget> T applyTooltip(T widget, Tooltip tooltip) {
    widget.setTooltip(tooltip);
    widget.setTooltipDelay(HOVER_TOOLTIP_DELAY);
    return widget;
  }

  protected void addSectionHeader(DradavioSettingsList settingsList, Component title) {
    addSectionHeader(settingsList, title, true);
  }

  protected void addSectionHeader(DradavioSettingsList settingsList, Component title, boolean emphasized) {
    // An emphasized header is yellow and a plain one is gold; the title is copied, so the caller's
    // component is not restyled.
    settingsList.addSection(title.copy().withStyle(emphasized ? ChatFormatting.YELLOW : ChatFormatting.GOLD));
  }

  protected void addActionBarSectionHeader(DradavioSettingsList settingsList) {
    addSectionHeader(settingsList, DradavioConfigText.actionBarSection());
  }

  protected void addBroadcastsSectionHeader(DradavioSettingsList settingsList) {
    addSectionHeader(settingsList, DradavioConfigText.broadcastsSection());
  }

  protected DradavioCheckbox addBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component description,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter
  ) {
    // The description serves both as the visible text under the checkbox and as its tooltip, at
    // hierarchy level 0.
    return addBooleanControl(settingsList, label, description, description, selected, editable, setter, 0);
  }

  protected DradavioCheckbox addBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component description,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      int hierarchyLevel
  ) {
    return addBooleanControl(settingsList, label, description, description, selected, editable, setter, hierarchyLevel);
  }

  /**
   * Builds a checkbox without a reset button. Only the second callback acts on changes. A locked
   * control is greyed, set to 55% opacity and made non-interactive, and its setter is never
   * called.
   */
  protected DradavioCheckbox addBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component visibleDescription,
      Component featureTooltip,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      int hierarchyLevel
  ) {
    int baseIndent = hierarchyIndent(hierarchyLevel);
    Component controlLabel = editable ? label : label.copy().withStyle(ChatFormatting.DARK_GRAY);
    DradavioCheckbox checkbox = new DradavioCheckbox(
        font,
        0,
        0,
        Math.max(1, contentWidth() - baseIndent),
        controlLabel,
        selected,
        ignored -> { },
        value -> {
          // Guards the setter even though the checkbox is already non-interactive, so a locked
          // value cannot change.
          if (!editable) {
            return;
          }
          setter.accept(value);
          onControlChanged();
        }
    );
    applyTooltip(checkbox, tooltip(featureTooltip, editable));
    if (!editable) {
      checkbox.setInteractive(false);
      checkbox.setAlpha(0.55F);
    }
    // The description row is only added when it has non-whitespace text; otherwise the checkbox
    // alone takes the row at the given indent.
    if (hasVisibleDescription(visibleDescription)) {
      ChatFormatting descriptionColor = editable ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY;
      settingsList.addControl(
          checkbox,
          visibleDescription.copy().withStyle(descriptionColor),
          0,
          2,
          baseIndent
      );
    } else {
      settingsList.addControl(checkbox, baseIndent);
    }
    return checkbox;
  }

  protected DradavioCheckbox addResettableBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component description,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      boolean defaultSelected,
      boolean savedSelected,
      Runnable resetAction
  ) {
    // A one-element array lets the lambdas below update and read the latest value. The reset
    // button and unsaved marker therefore compare the current state with the default and the saved
    // value, not the value the control started with.
    final boolean[] currentValue = {selected};
    return addResettableBooleanControl(
        settingsList,
        label,
        description,
        description,
        selected,
        editable,
        value -> {
          currentValue[0] = value;
          setter.accept(value);
        },
        () -> currentValue[0] != defaultSelected,
        () -> currentValue[0] != savedSelected,
        resetAction,
        List.of(),
        0
    );
  }

  protected DradavioCheckbox addResettableBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component description,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      boolean defaultSelected,
      boolean savedSelected,
      Runnable resetAction,
      int hierarchyLevel
  ) {
    final boolean[] currentValue = {selected};
    return addResettableBooleanControl(
        settingsList,
        label,
        description,
        description,
        selected,
        editable,
        value -> {
          currentValue[0] = value;
          setter.accept(value);
        },
        () -> currentValue[0] != defaultSelected,
        () -> currentValue[0] != savedSelected,
        resetAction,
        List.of(),
        hierarchyLevel
    );
  }

  protected DradavioCheckbox addResettableBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component visibleDescription,
      Component featureTooltip,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      boolean defaultSelected,
      boolean savedSelected,
      Runnable resetAction,
      int hierarchyLevel
  ) {
    final boolean[] currentValue = {selected};
    return addResettableBooleanControl(
        settingsList,
        label,
        visibleDescription,
        featureTooltip,
        selected,
        editable,
        value -> {
          currentValue[0] = value;
          setter.accept(value);
        },
        () -> currentValue[0] != defaultSelected,
        () -> currentValue[0] != savedSelected,
        resetAction,
        List.of(),
        hierarchyLevel
    );
  }

  /**
   * Builds a checkbox with a trailing reset button and optional extra trailing widgets. The reset
   * button is shown only while the value differs from the default, and the " *" marker only while
   * it differs from the saved value. Both are re-evaluated after every change.
   */
  protected DradavioCheckbox addResettableBooleanControl(
      DradavioSettingsList settingsList,
      Component label,
      Component visibleDescription,
      Component featureTooltip,
      boolean selected,
      boolean editable,
      Consumer<Boolean> setter,
      BooleanSupplier differsFromDefault,
      BooleanSupplier differsFromSaved,
      Runnable resetAction,
      List<? extends AbstractWidget> extraTrailingWidgets,
      int hierarchyLevel
  ) {
    // These holders exist because the change callback has to reach the checkbox and reset button,
    // which are created after the callback.
    final DradavioIconButton[] resetButtonRef = new DradavioIconButton[1];
    final DradavioCheckbox[] checkboxRef = new DradavioCheckbox[1];
    int baseIndent = hierarchyIndent(hierarchyLevel);
    Component controlLabel = editable ? label : label.copy().withStyle(ChatFormatting.DARK_GRAY);
    // Example: the 20-pixel reset slot plus one 20-wide extra widget reserves 40, so with a
    // content width of 580 and indent 18 the checkbox is 522 wide.
    int trailingReservedWidth = FIELD_RESET_BUTTON_WIDTH + FIELD_RESET_BUTTON_GAP;
    for (AbstractWidget trailingWidget : extraTrailingWidgets) {
      trailingReservedWidth += trailingWidget.getWidth() + FIELD_RESET_BUTTON_GAP;
    }
    Component initialMessage = withUnsavedMarker(controlLabel, differsFromSaved.getAsBoolean());
    int checkboxWidth = Math.max(1, contentWidth() - baseIndent - trailingReservedWidth);
    DradavioCheckbox checkbox = new DradavioCheckbox(
        font,
        0,
        0,
        checkboxWidth,
        initialMessage,
        selected,
        ignored -> { },
        value -> {
          if (!editable) {
            return;
          }
          setter.accept(value);
          // The null checks cover the callback running before the holders are filled in below.
          if (resetButtonRef[0] != null) {
            boolean showReset = differsFromDefault.getAsBoolean();
            resetButtonRef[0].active = showReset;
            resetButtonRef[0].visible = showReset;
          }
          if (checkboxRef[0] != null) {
            checkboxRef[0].setMessage(withUnsavedMarker(controlLabel, differsFromSaved.getAsBoolean()));
          }
          onControlChanged();
        }
    );
    checkboxRef[0] = checkbox;
    configureBooleanWidget(checkbox);
    applyTooltip(checkbox, tooltip(featureTooltip, editable));
    // The marked label is set again after the subclass hook, so this label is what ends up shown.
    checkbox.setMessage(withUnsavedMarker(controlLabel, differsFromSaved.getAsBoolean()));
    if (!editable) {
      checkbox.setInteractive(false);
      checkbox.setAlpha(0.55F);
      checkbox.setLockMarker(true);
    }
    // A locked control never shows the reset button, even when its value differs from the default.
    DradavioIconButton resetButton = fieldResetButton(
        editable && differsFromDefault.getAsBoolean(),
        resetAction
    );
    resetButtonRef[0] = resetButton;
    // A new list is needed because callers pass List.of(), which cannot be added to; the reset
    // button goes after the extra widgets.
    List<AbstractWidget> trailingWidgets = new ArrayList<>(extraTrailingWidgets);
    trailingWidgets.add(resetButton);
    if (hasVisibleDescription(visibleDescription)) {
      ChatFormatting descriptionColor = editable ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY;
      settingsList.addControl(
          checkbox,
          trailingWidgets,
          visibleDescription.copy().withStyle(descriptionColor),
          0,
          2,
          baseIndent,
          FIELD_RESET_BUTTON_GAP
      );
    } else {
      settingsList.addControl(checkbox, trailingWidgets, baseIndent, FIELD_RESET_BUTTON_GAP);
    }
    return checkbox;
  }

  protected EditBox addResettableTextControl(
      DradavioSettingsList settingsList,
      Component label,
      Component featureTooltip,
      String currentValue,
      boolean editable,
      int maxLength,
      Consumer<String> setter,
      String defaultValue,
      String savedValue,
      Runnable resetAction
  ) {
    // Level 0, the tooltip text also used as the visible description, and no validator, which
    // means the text is always valid.
    return addResettableTextControl(
        settingsList,
        label,
        featureTooltip,
        currentValue,
        editable,
        maxLength,
        setter,
        defaultValue,
        savedValue,
        resetAction,
        0,
        featureTooltip,
        null
    );
  }

  protected EditBox addResettableTextControl(
      DradavioSettingsList settingsList,
      Component label,
      Component featureTooltip,
      String currentValue,
      boolean editable,
      int maxLength,
      Consumer<String> setter,
      String defaultValue,
      String savedValue,
      Runnable resetAction,
      int hierarchyLevel
  ) {
    return addResettableTextControl(
        settingsList,
        label,
        featureTooltip,
        currentValue,
        editable,
        maxLength,
        setter,
        defaultValue,
        savedValue,
        resetAction,
        hierarchyLevel,
        featureTooltip,
        null
    );
  }

  protected EditBox addResettableTextControl(
      DradavioSettingsList settingsList,
      Component label,
      Component featureTooltip,
      String currentValue,
      boolean editable,
      int maxLength,
      Consumer<String> setter,
      String defaultValue,
      String savedValue,
      Runnable resetAction,
      int hierarchyLevel,
      Component visibleDescription
  ) {
    return addResettableTextControl(
        settingsList,
        label,
        featureTooltip,
        currentValue,
        editable,
        maxLength,
        setter,
        defaultValue,
        savedValue,
        resetAction,
        hierarchyLevel,
        visibleDescription,
        null
    );
  }

  /**
   * Adds a label row (red when invalid, marked when it differs from the saved value), an optional
   * description, the edit box with a reset button or lock, a validation helper line when a
   * validator is given, and a closing spacer. currentValue must not be null because equals is
   * called on it; a null default or saved value simply counts as different.
   */
  protected EditBox addResettableTextControl(
      DradavioSettingsList settingsList,
      Component label,
      Component featureTooltip,
      String currentValue,
      boolean editable,
      int maxLength,
      Consumer<String> setter,
      String defaultValue,
      String savedValue,
      Runnable resetAction,
      int hierarchyLevel,
      Component visibleDescription,
      Function<String, TextValidation> validator
  ) {
    // Without a validator every value is treated as valid.
    TextValidation initialValidation = validator == null ? validText() : validator.apply(currentValue);
    ChatFormatting labelColor = !editable ? ChatFormatting.DARK_GRAY
        : initialValidation.valid() ? ChatFormatting.WHITE : ChatFormatting.RED;
    ChatFormatting descriptionColor = editable ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY;
    int textIndent = hierarchyIndent(hierarchyLevel);
    settingsList.addSpacer(hierarchyLevel > 0 ? 2 : 2);
    // The label widget is kept so the responder can recolor and re-mark it as the text changes.
    MultiLineTextWidget labelWidget = settingsList.addCompactText(
        withUnsavedMarker(label.copy().withStyle(labelColor), !currentValue.equals(savedValue)),
        2,
        textIndent
    );
    if (hasVisibleDescription(visibleDescription)) {
      settingsList.addCompactText(visibleDescription.copy().withStyle(descriptionColor), 2, textIndent);
    }
    // Editable fields use ValidatedEditBox, which holds the invalid state that
    // hasInvalidTextControls checks; locked fields use MutedEditBox.
    EditBox box = editable
        ? new ValidatedEditBox(
        font,
        0,
        0,
        Math.max(1, contentWidth() - textIndent - FIELD_RESET_BUTTON_WIDTH - FIELD_RESET_BUTTON_GAP),
        FOOTER_BUTTON_HEIGHT,
        label
    )
        : new MutedEditBox(
        font,
        0,
        0,
        Math.max(1, contentWidth() - textIndent - FIELD_RESET_BUTTON_WIDTH - FIELD_RESET_BUTTON_GAP),
        FOOTER_BUTTON_HEIGHT,
        label
    );
    // Created before the responder because the responder shows or hides it.
    DradavioIconButton resetButton = fieldResetButton(editable && !currentValue.equals(defaultValue), resetAction);
    box.setMaxLength(maxLength);
    // The initial value is set before any responder exists, so filling the box does not call the
    // setter or onControlChanged.
    box.setValue(currentValue);
    applyTooltip(box, tooltip(featureTooltip, editable));
    box.setEditable(editable);
    if (editable && box instanceof ValidatedEditBox validatedEditBox) {
      validatedEditBox.setInvalid(!initialValidation.valid(), initialValidation.message());
      box.setTextColor(initialValidation.valid() ? DradavioUiColors.TEXT_NORMAL : DradavioUiColors.TEXT_INVALID);
    }
    // Holds the helper line, which is only added after the box row; it stays null when there is no
    // validator, and the responder checks for that.
    final MultiLineTextWidget[] helperWidgetRef = new MultiLineTextWidget[1];
    if (!editable) {
      box.setTextColorUneditable(DradavioUiColors.TEXT_DISABLED);
    } else {
      // Every edit pushes the value to the setter, shows the reset button only when the text
      // differs from the default, validates again, recolors label and text, updates the helper
      // line and notifies the subclass.
      box.setResponder(value -> {
        setter.accept(value);
        resetButton.active = !value.equals(defaultValue);
        resetButton.visible = !value.equals(defaultValue);
        TextValidation validation = validator == null ? validText() : validator.apply(value);
        ChatFormatting currentLabelColor = validation.valid() ? ChatFormatting.WHITE : ChatFormatting.RED;
        labelWidget.setMessage(withUnsavedMarker(label.copy().withStyle(currentLabelColor), !value.equals(savedValue)));
        if (box instanceof ValidatedEditBox validatedEditBox) {
          validatedEditBox.setInvalid(!validation.valid(), validation.message());
          box.setTextColor(validation.valid() ? DradavioUiColors.TEXT_NORMAL : DradavioUiColors.TEXT_INVALID);
        }
        if (helperWidgetRef[0] != null) {
          helperWidgetRef[0].setMessage(validationHelperText(validation));
        }
        onControlChanged();
      });
    }
    // A locked field shows the lock marker in the trailing slot, and its reset button is never
    // added.
    AbstractWidget textTrailingMarker = editable ? resetButton : lockIndicator();
    settingsList.addControl(
        box,
        textTrailingMarker,
        textIndent,
        FIELD_RESET_BUTTON_GAP
    );
    if (validator != null) {
      // The helper line is added even when the text starts out valid; it then shows a single
      // space, so the row is already there when a message appears.
      helperWidgetRef[0] = settingsList.addCompactText(
          validationHelperText(initialValidation),
          1,
          textIndent + 2
      );
    }
    // Top-level fields get a larger gap below them than nested ones.
    settingsList.addSpacer(hierarchyLevel > 0 ? 4 : 6);
    return box;
  }

  protected static TextValidation validText() {
    return new TextValidation(true, Component.empty());
  }

  protected static TextValidation invalidText(Component message) {
    return new TextValidation(false, message);
  }

  protected final boolean hasInvalidTextControls() {
    // Counts only ValidatedEditBoxes that are visible, active and marked invalid; returns false
    // when the screen has no settings list.
    return settingsList != null && hasInvalidTextControls(settingsList.interactionWidgets());
  }

  static boolean hasInvalidTextControls(List<? extends AbstractWidget> widgets) {
    return widgets.stream().anyMatch(widget ->
        widget.visible
            && widget.active
            && widget instanceof ValidatedEditBox validatedEditBox
            && validatedEditBox.invalid());
  }

  protected int hierarchyIndent(int hierarchyLevel) {
    // Negative levels are treated as level 0; for example, level 2 gives a 36-pixel indent.
    return Math.max(0, hierarchyLevel) * CONTROL_HIERARCHY_INDENT;
  }

  protected boolean hasVisibleDescription(Component description) {
    // Null or whitespace-only descriptions count as absent, so no empty rows are added.
    return description != null && !description.getString().isBlank();
  }

  private Component validationHelperText(TextValidation validation) {
    // A null result, a valid result or a missing or blank message all give a single space instead
    // of an empty helper line.
    if (validation == null || validation.valid() || validation.message() == null || validation.message().getString().isBlank()) {
      return Component.literal(" ");
    }
    return validation.message().copy().withStyle(ChatFormatting.RED);
  }

  /**
   * Runs the reset, then rebuilds every widget so each control reads the reset value again, with
   * scroll and focus kept. The status is cleared and the subclass is notified.
   */
  protected void resetField(Runnable resetAction) {
    resetAction.run();
    rebuildWidgetsKeepingSettingsScroll();
    clearStatus();
    onControlChanged();
  }

  /**
   * Meant to be called during init once the footer layout is known; refreshing right away carries
   * the current message, alignment and fade opacity over into the new widget.
   */
  protected void addStatusText(FooterLayout footer) {
    statusRowTopY = statusRowTop(footer);
    statusWidget = addText(
        contentLeft(),
        statusRowTopY,
        statusMessage,
        statusWidgetMaxWidth(),
        statusCentered,
        2
    );
    refreshStatusWidget();
  }

  protected void setStatus(Component status, ChatFormatting color) {
    setStatus(status, color, defaultFooterStatusCentered());
  }

  protected void setStatus(Component status, ChatFormatting color, boolean centered) {
    // Cancelling any pending fade keeps a newer, lasting message from being cleared by an earlier
    // success fade.
    cancelTransientStatusFade();
    statusCentered = centered;
    statusMessage = status.copy().withStyle(color);
    refreshStatusWidget();
    triggerImmediateNarration(true);
  }

  protected void setTransientSuccessStatus(Component status) {
    setTransientSuccessStatus(status, defaultFooterStatusCentered());
  }

  /**
   * Example: set at time t, the message stays opaque until t+900 ms, fades until t+1450 ms, and is
   * then cleared by tick.
   */
  protected void setTransientSuccessStatus(Component status, boolean centered) {
    setStatus(status, ChatFormatting.GREEN, centered);
    long now = System.currentTimeMillis();
    transientStatusFadeStartMillis = now + STATUS_SUCCESS_HOLD_MILLIS;
    transientStatusFadeEndMillis = transientStatusFadeStartMillis + STATUS_SUCCESS_FADE_MILLIS;
    applyStatusWidgetAlpha();
  }

  protected void clearStatus() {
    cancelTransientStatusFade();
    // Clearing also resets alignment to left, so a later setStatus must pass or default its own
    // centering.
    statusCentered = false;
    statusMessage = Component.empty();
    refreshStatusWidget();
  }

  protected Component withUnsavedMarker(Component label, boolean unsaved) {
    // Labels are copied before the gold " *" is added, so the caller's component is never changed.
    if (!unsaved) {
      return label;
    }
    MutableComponent message = label.copy();
    message.append(Component.literal(" *").withStyle(ChatFormatting.GOLD));
    return message;
  }

  /**
   * For a save, this screen is shown again and its scroll and focus restored before the action
   * runs.
   */
  protected void confirmSaveChanges(Runnable saveAction) {
    openConfirmation(
        DradavioConfigText.confirmSaveTitle(),
        DradavioConfigText.confirmSaveMessage(),
        DradavioConfigText.confirmSaveYes(),
        DradavioConfigText.confirmSaveNo(),
        true,
        saveAction
    );
  }

  /**
   * For a discard, the action runs while the confirmation screen is still set, without first
   * returning to this screen.
   */
  protected void confirmDiscardChanges(Runnable discardAction) {
    openConfirmation(
        DradavioConfigText.confirmDiscardTitle(),
        DradavioConfigText.confirmDiscardMessage(),
        DradavioConfigText.confirmDiscardYes(),
        DradavioConfigText.confirmDiscardNo(),
        false,
        discardAction
    );
  }

  /**
   * A lock marker that is drawn but disabled and does nothing when pressed; it fills the same slot
   * as a reset button.
   */
  protected DradavioIconButton lockIndicator() {
    DradavioIconButton lock = new DradavioIconButton(
        0,
        0,
        FIELD_RESET_BUTTON_WIDTH,
        FOOTER_BUTTON_HEIGHT,
        Component.empty(),
        ignored -> { },
        DradavioIconButton.Icon.LOCK
    );
    lock.active = false;
    lock.visible = true;
    return lock;
  }

  /**
   * Visibility follows the active flag, so an inactive reset button is hidden rather than greyed
   * out.
   */
  protected DradavioIconButton fieldResetButton(boolean active, Runnable resetAction) {
    DradavioIconButton button = new DradavioIconButton(
        0,
        0,
        FIELD_RESET_BUTTON_WIDTH,
        FOOTER_BUTTON_HEIGHT,
        DradavioConfigText.resetField(),
        ignored -> resetAction.run(),
        DradavioIconButton.Icon.RESET
    );
    button.active = active;
    button.visible = active;
    applyTooltip(button, Tooltip.create(DradavioConfigText.resetFieldTooltip()));
    return button;
  }

  private void openConfirmation(
      Component title,
      Component message,
      Component yes,
      Component no,
      boolean returnToCurrentScreenBeforeAction,
      Runnable confirmedAction
  ) {
    // Without a client, no dialog opens and the action never runs.
    if (minecraft == null) {
      return;
    }
    // Scroll and focus are recorded before leaving, so they can be applied again when this screen
    // is set back.
    rememberSettingsScroll();
    Minecraft client = minecraft;
    client.gui.setScreen(new ConfirmScreen(result -> {
      if (result) {
        if (returnToCurrentScreenBeforeAction) {
          client.gui.setScreen(this);
          restoreSettingsScroll();
        }
        confirmedAction.run();
      } else {
        client.gui.setScreen(this);
        restoreSettingsScroll();
      }
    }, title, message, yes, no));
  }

  /**
   * Called after each edit and reset; empty by default, so subclasses override it to react to
   * changes.
   */
  protected void onControlChanged() {
  }

  /**
   * Hook that lets subclasses adjust resettable checkboxes before their tooltip and label are
   * applied.
   */
  protected void configureBooleanWidget(DradavioCheckbox checkbox) {
  }

  /**
   * Subclasses choose the tooltip for each control, for example based on whether it is editable.
   */
  protected abstract Tooltip tooltip(Component tooltipText, boolean editable);

  protected int contentWidth() {
    return responsiveContentWidth(width);
  }

  protected int contentLeft() {
    return (width - contentWidth()) / 2;
  }

  /**
   * Keeps a 20-pixel margin on each side once the screen is at least 80 wide, otherwise one eighth
   * of the width, and caps the result at 580. Examples: 427 gives 387, 60 gives 46, 1000 gives
   * 580.
   */
  static int responsiveContentWidth(int screenWidth) {
    int boundedScreenWidth = Math.max(1, screenWidth);
    int horizontalMargin = boundedScreenWidth >= 80 ? 20 : Math.max(0, boundedScreenWidth / 8);
    return Math.max(1, Math.min(580, boundedScreenWidth - horizontalMargin * 2));
  }

  static int settingsListHeight(int topY, int bottomY) {
    // Never below 1, even when bottomY lies above topY.
    return Math.max(1, bottomY - topY);
  }

  /**
   * Centers the status text vertically in its row. With the 18-pixel row, a one-line message 9
   * high is placed 4 pixels below the row top.
   */
  private void positionStatusWidget() {
    if (statusWidget != null) {
      statusWidget.setMaxWidth(statusWidgetMaxWidth());
      statusWidget.setCentered(statusCentered);
      statusWidget.setX(statusWidgetX());
      statusWidget.setY(
          statusRowTopY + Math.max(0, (statusRowHeight() - statusWidget.getHeight()) / 2)
      );
    }
  }

  private void refreshStatusWidget() {
    if (statusWidget == null) {
      return;
    }
    statusWidget.setMessage(statusMessage);
    statusWidget.setCentered(statusCentered);
    applyStatusWidgetAlpha();
    positionStatusWidget();
  }

  private int statusWidgetX() {
    if (statusCentered && statusWidget != null) {
      // Centering uses the widget's current width inside the content area; left-aligned text
      // starts 4 pixels in from the content edge.
      return contentLeft() + (contentWidth() - statusWidget.getWidth()) / 2;
    }
    return contentLeft() + STATUS_HORIZONTAL_MARGIN;
  }

  private int statusWidgetMaxWidth() {
    return Math.max(1, contentWidth() - STATUS_HORIZONTAL_MARGIN * 2);
  }

  private int statusRowHeight() {
    // High enough for two text lines, the status widget's row limit, or 18 pixels, whichever is
    // larger.
    return Math.max(font.lineHeight * 2, FOOTER_BUTTON_HEIGHT - 2);
  }

  private int statusRowTop(FooterLayout footer) {
    return footer.y() - STATUS_ROW_GAP_ABOVE_FOOTER - statusRowHeight();
  }

  /**
   * Before the fade starts nothing changes; once it is past its end the status is cleared, and in
   * between only the opacity is updated.
   */
  private void updateTransientStatus() {
    if (transientStatusFadeStartMillis < 0L || transientStatusFadeEndMillis < 0L) {
      return;
    }
    long now = System.currentTimeMillis();
    if (now < transientStatusFadeStartMillis) {
      return;
    }
    if (now >= transientStatusFadeEndMillis) {
      clearStatus();
      return;
    }
    applyStatusWidgetAlpha();
  }

  private void applyStatusWidgetAlpha() {
    if (statusWidget == null) {
      return;
    }
    statusWidget.setAlpha(currentStatusAlpha());
  }

  /**
   * Opacity goes down in a straight line from 1 to 0 across the fade. Example: start 1000, end
   * 1550, now 1275 gives progress 0.5 and an opacity of 0.5. A blank message or no pending fade
   * stays fully opaque.
   */
  private float currentStatusAlpha() {
    if (statusMessage == null || statusMessage.getString().isBlank()) {
      return 1.0F;
    }
    if (transientStatusFadeStartMillis < 0L || transientStatusFadeEndMillis < 0L) {
      return 1.0F;
    }
    long now = System.currentTimeMillis();
    if (now <= transientStatusFadeStartMillis) {
      return 1.0F;
    }
    long fadeDuration = transientStatusFadeEndMillis - transientStatusFadeStartMillis;
    // A fade of zero or negative length counts as already finished.
    if (fadeDuration <= 0L) {
      return 0.0F;
    }
    float progress = (float) (now - transientStatusFadeStartMillis) / fadeDuration;
    return Math.max(0.0F, Math.min(1.0F, 1.0F - progress));
  }

  private void cancelTransientStatusFade() {
    transientStatusFadeStartMillis = -1L;
    transientStatusFadeEndMillis = -1L;
  }

  static boolean defaultFooterStatusCentered() {
    return DEFAULT_FOOTER_STATUS_CENTERED;
  }

  private static int totalButtonWidth(int buttonCount, int buttonWidth, int gap) {
    // Zero or negative counts give a total width of 0, which keeps rowLayout from dividing by a
    // count of zero.
    if (buttonCount <= 0) {
      return 0;
    }
    return buttonWidth * buttonCount + gap * (buttonCount - 1);
  }

  /**
   * Searches the settings list's widgets first and then the screen's own widgets. For the first
   * focused widget it records its index, kind, text or label and the edit cursor, and stops there.
   */
  private void rememberFocusedWidget() {
    clearRememberedFocus();
    if (settingsList != null) {
      List<AbstractWidget> settingsWidgets = settingsList.interactionWidgets();
      for (int index = 0; index < settingsWidgets.size(); index++) {
        AbstractWidget widget = settingsWidgets.get(index);
        if (widget.isFocused()) {
          focusedSettingsWidgetState = focusedWidgetState(index, widget);
          return;
        }
      }
    }

    List<AbstractWidget> screenWidgets = topLevelInteractionWidgets();
    for (int index = 0; index < screenWidgets.size(); index++) {
      AbstractWidget widget = screenWidgets.get(index);
      if (widget.isFocused()) {
        focusedScreenWidgetState = focusedWidgetState(index, widget);
        return;
      }
    }
  }

  /**
   * Tries the settings list first and then the screen. The recorded state is forgotten either way;
   * if something was recorded but nothing matched, default initial focus is used instead.
   */
  private void restoreFocusedWidget() {
    boolean hadRememberedFocus = focusedSettingsWidgetState != null || focusedScreenWidgetState != null;
    boolean restored = restoreFocusedSettingsWidget() || restoreFocusedScreenWidget();
    clearRememberedFocus();
    if (hadRememberedFocus && !restored) {
      setInitialFocus();
    }
  }

  /**
   * Prefers the widget at the same index with the same kind. For edit boxes the text must also
   * match; otherwise the first visible, active edit box holding the same text is used, which still
   * finds it when rows have shifted.
   */
  private boolean restoreFocusedSettingsWidget() {
    FocusedWidgetState state = focusedSettingsWidgetState;
    if (settingsList == null || state == null) {
      return false;
    }
    List<AbstractWidget> widgets = settingsList.interactionWidgets();
    AbstractWidget widget = focusCandidateAt(widgets, state.ordinal(), state.kind());
    if (state.kind() == EditBox.class
        && (!(widget instanceof EditBox editBox) || !editBox.getValue().equals(state.value()))) {
      widget = null;
      for (AbstractWidget candidate : widgets) {
        if (candidate instanceof EditBox candidateEditBox
            && isRestorableFocusCandidate(candidateEditBox, EditBox.class)
            && candidateEditBox.getValue().equals(state.value())) {
          widget = candidateEditBox;
          break;
        }
      }
    }
    if (widget == null || !settingsList.focusWidget(widget)) {
      return false;
    }
    // Focusing the list itself makes the screen's focus path lead to the chosen widget inside it.
    setFocused(settingsList);
    if (widget instanceof EditBox editBox) {
      int maxPosition = editBox.getValue().length();
      // The saved cursor is clamped to the current text length, so shorter text cannot leave it
      // out of range.
      editBox.setCursorPosition(Math.min(state.cursorPosition(), maxPosition));
    }
    return true;
  }

  private boolean restoreFocusedScreenWidget() {
    FocusedWidgetState state = focusedScreenWidgetState;
    if (state == null) {
      return false;
    }
    List<AbstractWidget> widgets = topLevelInteractionWidgets();
    AbstractWidget widget = focusCandidateAt(widgets, state.ordinal(), state.kind());
    // When the index no longer matches, falls back to the first visible, active widget of the same
    // class whose label text is equal.
    if (widget == null) {
      for (AbstractWidget candidate : widgets) {
        if (isRestorableFocusCandidate(candidate, state.kind())
            && candidate.getMessage().getString().equals(state.value())) {
          widget = candidate;
          break;
        }
      }
    }
    if (widget == null) {
      return false;
    }
    setFocused(widget);
    return true;
  }

  /**
   * Collects the screen's own widgets, leaving out the settings list, and returns an unmodifiable
   * copy.
   */
  private List<AbstractWidget> topLevelInteractionWidgets() {
    List<AbstractWidget> widgets = new ArrayList<>();
    for (GuiEventListener child : children()) {
      if (child instanceof AbstractWidget widget && widget != settingsList) {
        widgets.add(widget);
      }
    }
    return List.copyOf(widgets);
  }

  private static FocusedWidgetState focusedWidgetState(int ordinal, AbstractWidget widget) {
    return new FocusedWidgetState(
        ordinal,
        focusKind(widget),
        widget instanceof EditBox editBox ? editBox.getValue() : widget.getMessage().getString(),
        widget instanceof EditBox editBox ? editBox.getCursorPosition() : 0
    );
  }

  private void clearRememberedFocus() {
    focusedSettingsWidgetState = null;
    focusedScreenWidgetState = null;
  }

  static AbstractWidget focusCandidateAt(List<AbstractWidget> widgets, int ordinal, Class<?> kind) {
    // An index outside the current list returns null instead of throwing.
    if (ordinal < 0 || ordinal >= widgets.size()) {
      return null;
    }
    AbstractWidget candidate = widgets.get(ordinal);
    return isRestorableFocusCandidate(candidate, kind) ? candidate : null;
  }

  private static boolean isRestorableFocusCandidate(AbstractWidget widget, Class<?> kind) {
    // A candidate must be visible, active and of the recorded kind.
    return widget.visible && widget.active && focusKind(widget) == kind;
  }

  private static Class<?> focusKind(AbstractWidget widget) {
    // Every EditBox subclass counts as one kind, so validated and muted boxes can stand in for
    // each other; other widgets must match their exact class.
    return widget instanceof EditBox ? EditBox.class : widget.getClass();
  }

  /**
   * Position of a row of equal buttons. x(index) = left + (buttonWidth + gap) * index; with left
   * 9, width 98 and gap 4, button 2 starts at 213.
   */
  protected record FooterLayout(int left, int y, int buttonWidth, int buttonHeight, int gap) {

    public int x(int index) {
      return left + (buttonWidth + gap) * index;
    }

    public Button.Builder button(Component label, Button.OnPress onPress, int index) {
      return Button.builder(label, onPress)
          .bounds(x(index), y, buttonWidth, buttonHeight);
    }
  }

  /**
   * Result of a text validator; the message is shown in red under the field only when valid is
   * false.
   */
  protected record TextValidation(boolean valid, Component message) {
  }

  /**
   * Keeps the buttons of a category row in insertion order so refresh can update their enabled
   * state and labels without rebuilding the screen.
   */
  protected final class CategoryButtonRow<T> {

    private final FooterLayout layout;
    private final LinkedHashMap<T, Button> buttons = new LinkedHashMap<>();

    private CategoryButtonRow(FooterLayout layout) {
      this.layout = layout;
    }

    public FooterLayout layout() {
      return layout;
    }

    private void add(T category, Button button) {
      buttons.put(category, button);
    }

    public void refresh(T selectedCategory, Function<T, Component> labelFactory, Predicate<T> unsavedPredicate) {
      for (Map.Entry<T, Button> entry : buttons.entrySet()) {
        T category = entry.getKey();
        Button button = entry.getValue();
        boolean unsaved = unsavedPredicate.test(category);
        // Reference comparison, the same rule as when the row was built.
        button.active = category != selectedCategory;
        button.setMessage(withUnsavedMarker(labelFactory.apply(category), unsaved));
      }
    }
  }

  /**
   * Focus snapshot taken before a rebuild: the index among interaction widgets, the focus kind,
   * the text or label, and the edit cursor.
   */
  private record FocusedWidgetState(int ordinal, Class<?> kind, String value, int cursorPosition) {
  }
}

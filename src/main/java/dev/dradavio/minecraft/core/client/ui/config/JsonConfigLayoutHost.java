/*
 * Sets the contract between the JSON config screen and the code that lays out its rows. It exposes
 * the screen and builders for boolean and text rows; each builder takes a setter, the default and
 * saved state and a reset action. It also offers the sizing, reset-button, lock, section, tooltip
 * and rebuild helpers those rows use. The type parameter ties the host to the config type of its
 * JsonConfigScreen.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.client.ui.DradavioCheckbox;
import dev.dradavio.minecraft.core.client.ui.DradavioIconButton;
import dev.dradavio.minecraft.core.client.ui.DradavioSettingsList;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

interface JsonConfigLayoutHost<T> {
    JsonConfigScreen<T> screen();

    /**
     * differsFromDefault decides when the reset button shows and differsFromSaved when the unsaved
     * marker shows; extraTrailingWidgets are placed in the row before the reset button.
     */
    DradavioCheckbox addBooleanControl(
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
    );

    /**
     * Unlike the boolean row, this row receives the default and saved states as plain values
     * rather than suppliers. The validator maps each text to a JsonConfigTextValidation, whose
     * flag and message describe that input.
     */
    EditBox addTextControl(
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
            Function<String, JsonConfigTextValidation> validator
    );

    void applyReset(Runnable action);

    /**
     * Returns the label marked as unsaved when unsaved is true.
     */
    Component unsavedMarker(Component label, boolean unsaved);

    int contentWidth();

    /**
     * Returns the indent for a nesting depth, matching the hierarchyLevel parameters that the row
     * builders take.
     */
    int hierarchyIndent(int hierarchyLevel);

    int fieldResetButtonWidth();

    int fieldResetButtonGap();

    DradavioIconButton fieldResetButton(boolean available, Runnable action);

    DradavioIconButton lockIndicator();

    void rebuildKeepingScroll();

    void addSectionHeader(DradavioSettingsList settingsList, Component title, boolean emphasized);

    void addSectionIntro(DradavioSettingsList settingsList, Component description, boolean editable, int hierarchyLevel);

    <W extends AbstractWidget> W applyTooltip(W widget, Tooltip tooltip);

    Tooltip tooltip(Component text, boolean editable);
}

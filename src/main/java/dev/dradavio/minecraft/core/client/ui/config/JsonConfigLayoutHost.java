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

/**
 * Callbacks the layout builders use to add controls to, and to style, a JsonConfigScreen.
 */
interface JsonConfigLayoutHost<T> {
    JsonConfigScreen<T> screen();

    /**
     * resetVisibleState decides when the reset button shows; resettableWidgets are extra widgets
     * that reset alongside this one.
     */
    DradavioCheckbox addBooleanControl(
            DradavioSettingsList settingsList,
            Component label,
            Component tooltip,
            Component fieldTooltip,
            boolean editable,
            boolean selected,
            Consumer<Boolean> setter,
            BooleanSupplier overrideState,
            BooleanSupplier resetVisibleState,
            Runnable resetAction,
            List<? extends AbstractWidget> resettableWidgets,
            int childDepth
    );

    /**
     * validator maps each entered text to a validation result; its message is shown when invalid.
     */
    EditBox addTextControl(
            DradavioSettingsList settingsList,
            Component label,
            Component tooltip,
            String value,
            boolean editable,
            int maxLength,
            Consumer<String> setter,
            String overrideState,
            String resetVisibleState,
            Runnable resetAction,
            int childDepth,
            Component hint,
            Function<String, JsonConfigTextValidation> validator
    );

    void applyReset(Runnable action);

    /**
     * Returns the tooltip marked as unsaved when changed is true.
     */
    Component unsavedMarker(Component tooltip, boolean changed);

    int contentWidth();

    int hierarchyIndent(int childDepth);

    int fieldResetButtonWidth();

    int fieldResetButtonGap();

    DradavioIconButton fieldResetButton(boolean available, Runnable action);

    DradavioIconButton lockIndicator();

    /**
     * Rebuilds widgets while keeping the settings list scroll position.
     */
    void rebuildKeepingScroll();

    void addSectionHeader(DradavioSettingsList settingsList, Component title, boolean serverScope);

    void addSectionIntro(DradavioSettingsList settingsList, Component body, boolean serverScope, int maxLines);

    <W extends AbstractWidget> W applyTooltip(W widget, Tooltip tooltip);

    Tooltip tooltip(Component text, boolean editable);
}

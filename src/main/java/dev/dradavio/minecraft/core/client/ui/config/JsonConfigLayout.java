/*
 * Builds an immutable, ordered tree of sections and setting entries through nested fluent
 * builders, then turns it into widget rows on demand. A caller chains `builder()`, one or more
 * `section(...)` or `serverSection(...)` calls, setting builders configured through consumers,
 * `done()` after each section and finally `build()`. On every `render` call the layout walks its
 * sections in declaration order and asks each to decide its own visibility and editability from
 * the screen. Visible entries then emit rows through the `JsonConfigLayoutHost` or straight into
 * the `DradavioSettingsList`. Settings hold only lambdas over the screen, so every value, label
 * and flag is read again on each render rather than stored here.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.client.ui.DradavioCheckbox;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.client.ui.DradavioIconButton;
import dev.dradavio.minecraft.core.client.ui.DradavioIntSlider;
import dev.dradavio.minecraft.core.client.ui.DradavioSettingsList;
import dev.dradavio.minecraft.core.client.ui.DradavioValueButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Declarative description of a {@link JsonConfigScreen} content list.
 *
 * <p>This layout is intentionally small and data-oriented. Screens describe sections and settings,
 * while the {@link JsonConfigLayoutHost} owns row creation, reset/save marker placement, tooltip
 * wiring, and rebuild behavior.</p>
 *
 * <p>The layout supports sections, spacers, and several setting types: booleans, cycle values,
 * typed value choices, integer sliders, text fields, and custom row extensions for the rare cases
 * that do not fit the common patterns.</p>
 *
 * @param <T> screen-specific data type used by source suppliers
 */
public final class JsonConfigLayout<T> {
    /**
     * Immutable snapshot of the sections in declaration order; that order is also the order in
     * which rows are added to the list.
     */
    private final List<Section<T>> sections;

    /**
     * Only `Builder.build()` calls this. `List.copyOf` detaches the layout from the builder's
     * mutable list, so sections declared through the builder after `build()` do not appear in an
     * already built layout.
     */
    private JsonConfigLayout(List<Section<T>> sections) {
        this.sections = List.copyOf(sections);
    }

    /**
     * Entry point for declaring a layout; the type argument is usually inferred from the variable
     * or screen the layout is assigned to.
     */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /**
     * May be called many times on the same layout, for example once per screen rebuild. Each call
     * reads the screen afresh through `host.screen()` and appends rows to `settingsList` without
     * clearing it first, so the caller supplies the list in the state it wants.
     */
    void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
        JsonConfigScreen<T> screen = host.screen();
        for (Section<T> section : sections) {
            // A section whose predicate fails adds nothing at all: no header, no intro and none of
            // its entries, even entries whose own predicates would pass.
            if (!section.visible.test(screen)) {
                continue;
            }
            section.render(host, settingsList);
        }
    }

    /**
     * Top-level layout builder.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class Builder<T> {
        /**
         * Collects finished sections as `SectionBuilder.done()` hands them back, so the list order
         * is the order in which `done()` was called, not the order in which `section(...)` was
         * called.
         */
        private final List<Section<T>> sections = new ArrayList<>();

        /**
         * Wraps a fixed title in a factory that ignores the screen, so both overloads end up in
         * the same code path.
         */
        public SectionBuilder<T> section(Component title) {
            return section(screen -> title);
        }

        /**
         * The new section is visible by default; `SectionBuilder.visible(...)` can narrow that
         * later. The section is not registered until `done()` is called on the returned builder.
         */
        public SectionBuilder<T> section(Function<JsonConfigScreen<T>, Component> titleFactory) {
            return new SectionBuilder<>(this, titleFactory, screen -> true);
        }

        /**
         * Starts a server section. The section and all nested settings are hidden
         * while {@link JsonConfigScreen#serverSettingsAvailable()} is false.
         */
        public SectionBuilder<T> serverSection(Component title) {
            return serverSection(screen -> title);
        }

        public SectionBuilder<T> serverSection(Function<JsonConfigScreen<T>, Component> titleFactory) {
            // The method reference is stored, not evaluated, so server availability is checked
            // again on every render; a later `visible(...)` call on the returned builder is ANDed
            // with this check rather than replacing it.
            return new SectionBuilder<>(this, titleFactory, JsonConfigScreen::serverSettingsAvailable);
        }

        /**
         * Starts a grouped view for server-only sections. It does not change rendering; every
         * section declared through it is a server section.
         */
        public ServerSectionsBuilder<T> serverSections() {
            // The returned view holds a reference to this builder, so sections declared through it
            // land in the same list and keep their relative order with sections declared directly.
            return new ServerSectionsBuilder<>(this);
        }

        /**
         * Reusing the builder after this call adds to the same list, so a second `build()` would
         * include both the earlier and the later sections.
         */
        public JsonConfigLayout<T> build() {
            return new JsonConfigLayout<>(sections);
        }

        /**
         * Private so that the only way to register a section is through `SectionBuilder.done()`,
         * which packages the title, visibility, intro and entries together.
         */
        private void addSection(Section<T> section) {
            sections.add(section);
        }
    }

    /**
     * Builder view used while declaring server-only sections.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class ServerSectionsBuilder<T> {
        /**
         * Every `section` call here forwards to the owner's `serverSection`, which is what makes
         * each section server-only.
         */
        private final Builder<T> owner;

        private ServerSectionsBuilder(Builder<T> owner) {
            this.owner = owner;
        }

        /**
         * Same as calling `serverSection(title)` on the owner; the returned `SectionBuilder`'s
         * `done()` goes back to the top-level builder, not to this view.
         */
        public SectionBuilder<T> section(Component title) {
            return owner.serverSection(title);
        }

        public SectionBuilder<T> section(Function<JsonConfigScreen<T>, Component> titleFactory) {
            return owner.serverSection(titleFactory);
        }
    }

    /**
     * Builds one section and its ordered child entries.
     *
     * <p>The section contributes one heading row, optional intro row, and then all
     * visible entries declared through the entry builder methods.</p>
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class SectionBuilder<T> {
        /**
         * Target of `done()`; also what `done()` returns so that the caller can continue the chain
         * on the top-level builder.
         */
        private final Builder<T> owner;
        private final Function<JsonConfigScreen<T>, Component> titleFactory;
        private final List<Entry<T>> entries = new ArrayList<>();
        /**
         * The initializer is always overwritten by the constructor; the field is kept non-final
         * because `visible(...)` replaces it with a combined predicate.
         */
        private Predicate<JsonConfigScreen<T>> visible = screen -> true;
        /**
         * Stays null unless `intro(...)` is called; null means no intro row is rendered, and it
         * also changes how the section computes its editable state when it has no stateful
         * entries.
         */
        private Function<JsonConfigScreen<T>, Component> introFactory;
        /**
         * Only consulted for the section's editable state when no visible entry takes part in
         * section state; otherwise the entries decide.
         */
        private Predicate<JsonConfigScreen<T>> introEditable = screen -> true;
        /**
         * Indent level passed to the host for the intro row; it has no effect when no intro is
         * set.
         */
        private int introHierarchyLevel = 0;

        private SectionBuilder(
                Builder<T> owner,
                Function<JsonConfigScreen<T>, Component> titleFactory,
                Predicate<JsonConfigScreen<T>> visible
        ) {
            this.owner = owner;
            // Null checks happen here rather than at render time, so a missing title factory or
            // predicate fails while the layout is being declared.
            this.titleFactory = Objects.requireNonNull(titleFactory);
            this.visible = Objects.requireNonNull(visible);
        }

        /**
         * Calls accumulate with `and`: after `serverSection(...).visible(p)` the section shows
         * only when server settings are available and `p` holds. There is no way to drop an
         * earlier condition.
         */
        public SectionBuilder<T> visible(Predicate<JsonConfigScreen<T>> visible) {
            this.visible = this.visible.and(Objects.requireNonNull(visible));
            return this;
        }

        /**
         * Shorthand for a fixed intro text at hierarchy level 0.
         */
        public SectionBuilder<T> intro(Component description, Predicate<JsonConfigScreen<T>> editable) {
            return intro(screen -> description, editable, 0);
        }

        /**
         * Calling `intro` again replaces the previous text, predicate and level; a section has at
         * most one intro row.
         */
        public SectionBuilder<T> intro(
                Function<JsonConfigScreen<T>, Component> descriptionFactory,
                Predicate<JsonConfigScreen<T>> editable,
                int hierarchyLevel
        ) {
            this.introFactory = Objects.requireNonNull(descriptionFactory);
            this.introEditable = Objects.requireNonNull(editable);
            this.introHierarchyLevel = hierarchyLevel;
            return this;
        }

        /**
         * Spacers are always visible and never count toward the section's editable state; `height`
         * is passed unchanged to `addSpacer`.
         */
        public SectionBuilder<T> spacer(int height) {
            entries.add(new SpacerEntry<>(height));
            return this;
        }

        /**
         * The consumer runs and the setting is built immediately, so a missing required part
         * throws a `NullPointerException` from inside this call rather than from `done()` or
         * `build()`.
         */
        public SectionBuilder<T> booleanSetting(Consumer<BooleanSetting.Builder<T>> builderConsumer) {
            BooleanSetting.Builder<T> builder = new BooleanSetting.Builder<>();
            builderConsumer.accept(builder);
            entries.add(builder.build());
            return this;
        }

        /**
         * Built immediately like the other settings; a cycle setting needs all four of its state
         * and action lambdas, because there is no value supplier to derive them from.
         */
        public SectionBuilder<T> cycleSetting(Consumer<CycleSetting.Builder<T>> builderConsumer) {
            CycleSetting.Builder<T> builder = new CycleSetting.Builder<>();
            builderConsumer.accept(builder);
            entries.add(builder.build());
            return this;
        }

        /**
         * `V` is fixed by the consumer's declared builder type, so a lambda parameter usually
         * needs an explicit type or a type witness on this call.
         */
        public <V> SectionBuilder<T> choiceSetting(Consumer<ChoiceSetting.Builder<T, V>> builderConsumer) {
            ChoiceSetting.Builder<T, V> builder = new ChoiceSetting.Builder<>();
            builderConsumer.accept(builder);
            entries.add(builder.build());
            return this;
        }

        /**
         * Built immediately; minimum and maximum fall back to 0 and 100 when the consumer does not
         * set them.
         */
        public SectionBuilder<T> intSlider(Consumer<IntSliderSetting.Builder<T>> builderConsumer) {
            IntSliderSetting.Builder<T> builder = new IntSliderSetting.Builder<>();
            builderConsumer.accept(builder);
            entries.add(builder.build());
            return this;
        }

        /**
         * Built immediately; the text field is the only setting type here whose edits do not call
         * `screen.onDraftChanged` from this class.
         */
        public SectionBuilder<T> textField(Consumer<TextFieldSetting.Builder<T>> builderConsumer) {
            TextFieldSetting.Builder<T> builder = new TextFieldSetting.Builder<>();
            builderConsumer.accept(builder);
            entries.add(builder.build());
            return this;
        }

        /**
         * A custom entry gets the screen and the settings list but not the host, and it never
         * affects the section's editable state because it keeps the `Entry` defaults.
         */
        public SectionBuilder<T> custom(BiConsumer<JsonConfigScreen<T>, DradavioSettingsList> renderer) {
            entries.add(new CustomEntry<>(screen -> true, renderer));
            return this;
        }

        /**
         * Same as the one-argument form, but the predicate decides on each render whether the
         * renderer runs at all.
         */
        public SectionBuilder<T> custom(
                Predicate<JsonConfigScreen<T>> visible,
                BiConsumer<JsonConfigScreen<T>, DradavioSettingsList> renderer
        ) {
            entries.add(new CustomEntry<>(visible, renderer));
            return this;
        }

        /**
         * Snapshots the entries collected so far (Section copies the list) and returns the owner.
         * Calling it twice registers two sections with the same content, and forgetting it drops
         * the section silently.
         */
        public Builder<T> done() {
            owner.addSection(new Section<>(titleFactory, visible, introFactory, introEditable, introHierarchyLevel, entries));
            return owner;
        }
    }

    /**
     * Declarative boolean setting entry rendered as a checkbox/status toggle.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class BooleanSetting<T> implements Entry<T> {
        /**
         * All fields are read on each render; none hold a value of their own, so the row always
         * reflects the screen's state at that moment.
         */
        private final Predicate<JsonConfigScreen<T>> visible;
        private final Function<JsonConfigScreen<T>, Component> labelFactory;
        private final Function<JsonConfigScreen<T>, Component> descriptionFactory;
        private final Function<JsonConfigScreen<T>, Component> tooltipFactory;
        private final Predicate<JsonConfigScreen<T>> editable;
        /**
         * Supplies the draft value shown in the checkbox; it is also what the default and saved
         * comparisons built in `build()` fall back to.
         */
        private final Predicate<JsonConfigScreen<T>> current;
        private final Predicate<JsonConfigScreen<T>> defaultValue;
        /**
         * Required only when no `differsFromSaved` predicate is given, because the fallback
         * comparison needs it; `render` itself does not read it.
         */
        private final Predicate<JsonConfigScreen<T>> savedValue;
        /**
         * Either the caller's predicate or the comparison built in `build()`; the host receives it
         * as a supplier so that it can re-check after the value changes.
         */
        private final Predicate<JsonConfigScreen<T>> differsFromDefault;
        private final Predicate<JsonConfigScreen<T>> differsFromSaved;
        private final Consumer<JsonConfigScreen<T>> resetAction;
        private final BiConsumer<JsonConfigScreen<T>, Boolean> setter;
        /**
         * Extra widgets for the same row, produced fresh on each render so that they can depend on
         * the current screen.
         */
        private final Function<JsonConfigScreen<T>, List<? extends AbstractWidget>> trailingWidgetsFactory;
        /**
         * Runs after the host has created the checkbox, which lets a screen keep a reference to
         * the widget or adjust it.
         */
        private final BiConsumer<JsonConfigScreen<T>, DradavioCheckbox> afterCreate;
        /**
         * Passed to `screen.onDraftChanged` after every toggle; it defaults to false for booleans,
         * unlike the other setting types.
         */
        private final boolean rebuildOnChange;
        private final int hierarchyLevel;

        private BooleanSetting(
                Predicate<JsonConfigScreen<T>> visible,
                Function<JsonConfigScreen<T>, Component> labelFactory,
                Function<JsonConfigScreen<T>, Component> descriptionFactory,
                Function<JsonConfigScreen<T>, Component> tooltipFactory,
                Predicate<JsonConfigScreen<T>> editable,
                Predicate<JsonConfigScreen<T>> current,
                Predicate<JsonConfigScreen<T>> defaultValue,
                Predicate<JsonConfigScreen<T>> savedValue,
                Predicate<JsonConfigScreen<T>> differsFromDefault,
                Predicate<JsonConfigScreen<T>> differsFromSaved,
                Consumer<JsonConfigScreen<T>> resetAction,
                BiConsumer<JsonConfigScreen<T>, Boolean> setter,
                Function<JsonConfigScreen<T>, List<? extends AbstractWidget>> trailingWidgetsFactory,
                BiConsumer<JsonConfigScreen<T>, DradavioCheckbox> afterCreate,
                boolean rebuildOnChange,
                int hierarchyLevel
        ) {
            this.visible = visible;
            this.labelFactory = labelFactory;
            this.descriptionFactory = descriptionFactory;
            this.tooltipFactory = tooltipFactory;
            this.editable = editable;
            this.current = current;
            this.defaultValue = defaultValue;
            this.savedValue = savedValue;
            this.differsFromDefault = differsFromDefault;
            this.differsFromSaved = differsFromSaved;
            this.resetAction = resetAction;
            this.setter = setter;
            this.trailingWidgetsFactory = trailingWidgetsFactory;
            this.afterCreate = afterCreate;
            this.rebuildOnChange = rebuildOnChange;
            this.hierarchyLevel = hierarchyLevel;
        }

        /**
         * Delegates to the builder's predicate, which defaults to always visible.
         */
        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        /**
         * Returning true makes this entry count when the section decides whether its header and
         * intro look editable.
         */
        @Override
        public boolean participatesInSectionState() {
            return true;
        }

        @Override
        public boolean editable(JsonConfigScreen<T> screen) {
            return editable.test(screen);
        }

        /**
         * Everything the host needs is computed or wrapped here; the host builds the checkbox row
         * and owns reset and unsaved marker placement.
         */
        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            // Trailing widgets are created before the checkbox, so a factory cannot see the
            // checkbox; `afterCreate` is the hook for that.
            List<? extends AbstractWidget> trailingWidgets = trailingWidgetsFactory.apply(screen);
            Component label = labelFactory.apply(screen);
            // The tooltip text is extended with the default value rendered as `true` or `false`.
            // The three state checks are passed as suppliers rather than booleans so that the host
            // can evaluate them again after a toggle without a full rebuild.
            DradavioCheckbox checkbox = host.addBooleanControl(
                    settingsList,
                    label,
                    descriptionFactory.apply(screen),
                    tooltipWithDynamicDefault(tooltipFactory.apply(screen), defaultBooleanComponent(defaultValue.test(screen))),
                    current.test(screen),
                    editable.test(screen),
                    value -> {
                        // The draft is updated before `onDraftChanged` is called, so anything that
                        // reacts to the notification already sees the new value.
                        setter.accept(screen, value);
                        screen.onDraftChanged(rebuildOnChange);
                    },
                    () -> differsFromDefault.test(screen),
                    () -> differsFromSaved.test(screen),
                    () -> host.applyReset(() -> resetAction.accept(screen)),
                    trailingWidgets,
                    hierarchyLevel
            );
            // Called on every render because the checkbox is recreated each time; any state the
            // screen attaches to it must be reapplied here.
            afterCreate.accept(screen, checkbox);
        }

        /**
         * Builder for boolean settings.
         *
         * @param <T> screen-specific data type used by source suppliers
         */
        public static final class Builder<T> {
            /**
             * Optional parts have working defaults; `label`, `current`, `defaultValue` and
             * `setter` are required, and `savedValue` is required unless `differsFromSaved` is
             * set.
             */
            private Predicate<JsonConfigScreen<T>> visible = screen -> true;
            private Function<JsonConfigScreen<T>, Component> labelFactory;
            private Function<JsonConfigScreen<T>, Component> descriptionFactory = screen -> Component.empty();
            private Function<JsonConfigScreen<T>, Component> tooltipFactory = screen -> Component.empty();
            private Predicate<JsonConfigScreen<T>> editable = screen -> true;
            private Predicate<JsonConfigScreen<T>> current;
            /**
             * Used both for the tooltip's default text and, when no custom predicates or reset
             * action are given, for the default comparison and the reset.
             */
            private Predicate<JsonConfigScreen<T>> defaultValue;
            /**
             * May stay null only when `differsFromSaved` is supplied; `build()` enforces this with
             * the message `savedValue`.
             */
            private Predicate<JsonConfigScreen<T>> savedValue;
            /**
             * Null means `build()` derives the check as current != default.
             */
            private Predicate<JsonConfigScreen<T>> differsFromDefault;
            private Predicate<JsonConfigScreen<T>> differsFromSaved;
            /**
             * Null means reset calls the setter with the default value, for example setting false
             * when the default predicate returns false.
             */
            private Consumer<JsonConfigScreen<T>> resetAction;
            private BiConsumer<JsonConfigScreen<T>, Boolean> setter;
            private Function<JsonConfigScreen<T>, List<? extends AbstractWidget>> trailingWidgetsFactory = screen -> List.of();
            private BiConsumer<JsonConfigScreen<T>, DradavioCheckbox> afterCreate = (screen, checkbox) -> {};
            /**
             * Toggles default to not requesting a rebuild, because the host re-reads the change
             * predicates through suppliers.
             */
            private boolean rebuildOnChange = false;
            private int hierarchyLevel = 0;

            /**
             * Unlike `SectionBuilder.visible`, this replaces the previous predicate instead of
             * combining with it.
             */
            public Builder<T> visible(Predicate<JsonConfigScreen<T>> visible) {
                this.visible = Objects.requireNonNull(visible);
                return this;
            }

            public Builder<T> label(Component label) {
                return label(screen -> label);
            }

            public Builder<T> label(Function<JsonConfigScreen<T>, Component> labelFactory) {
                this.labelFactory = Objects.requireNonNull(labelFactory);
                return this;
            }

            public Builder<T> description(Component description) {
                return description(screen -> description);
            }

            public Builder<T> description(Function<JsonConfigScreen<T>, Component> descriptionFactory) {
                this.descriptionFactory = Objects.requireNonNull(descriptionFactory);
                return this;
            }

            public Builder<T> tooltip(Component tooltip) {
                return tooltip(screen -> tooltip);
            }

            public Builder<T> tooltip(Function<JsonConfigScreen<T>, Component> tooltipFactory) {
                this.tooltipFactory = Objects.requireNonNull(tooltipFactory);
                return this;
            }

            public Builder<T> editable(Predicate<JsonConfigScreen<T>> editable) {
                this.editable = Objects.requireNonNull(editable);
                return this;
            }

            public Builder<T> current(Predicate<JsonConfigScreen<T>> current) {
                this.current = Objects.requireNonNull(current);
                return this;
            }

            public Builder<T> defaultValue(Predicate<JsonConfigScreen<T>> defaultValue) {
                this.defaultValue = Objects.requireNonNull(defaultValue);
                return this;
            }

            public Builder<T> savedValue(Predicate<JsonConfigScreen<T>> savedValue) {
                this.savedValue = Objects.requireNonNull(savedValue);
                return this;
            }

            public Builder<T> differsFromDefault(Predicate<JsonConfigScreen<T>> differsFromDefault) {
                this.differsFromDefault = Objects.requireNonNull(differsFromDefault);
                return this;
            }

            public Builder<T> differsFromSaved(Predicate<JsonConfigScreen<T>> differsFromSaved) {
                this.differsFromSaved = Objects.requireNonNull(differsFromSaved);
                return this;
            }

            public Builder<T> resetAction(Consumer<JsonConfigScreen<T>> resetAction) {
                this.resetAction = Objects.requireNonNull(resetAction);
                return this;
            }

            public Builder<T> setter(BiConsumer<JsonConfigScreen<T>, Boolean> setter) {
                this.setter = Objects.requireNonNull(setter);
                return this;
            }

            public Builder<T> trailingWidgets(
                    Function<JsonConfigScreen<T>, List<? extends AbstractWidget>> trailingWidgetsFactory
            ) {
                this.trailingWidgetsFactory = Objects.requireNonNull(trailingWidgetsFactory);
                return this;
            }

            public Builder<T> afterCreate(BiConsumer<JsonConfigScreen<T>, DradavioCheckbox> afterCreate) {
                this.afterCreate = Objects.requireNonNull(afterCreate);
                return this;
            }

            public Builder<T> rebuildOnChange(boolean rebuildOnChange) {
                this.rebuildOnChange = rebuildOnChange;
                return this;
            }

            public Builder<T> hierarchyLevel(int hierarchyLevel) {
                this.hierarchyLevel = hierarchyLevel;
                return this;
            }

            /**
             * Private: only `SectionBuilder.booleanSetting` calls it, right after the consumer has
             * configured this builder.
             */
            private BooleanSetting<T> build() {
                Predicate<JsonConfigScreen<T>> currentValue = Objects.requireNonNull(current);
                Predicate<JsonConfigScreen<T>> defaultBooleanValue = Objects.requireNonNull(defaultValue);
                // Copied into a local so the fallback lambdas capture this value and not the
                // mutable builder field.
                Predicate<JsonConfigScreen<T>> savedBooleanValue = savedValue;
                // The local shadows the field so the fallback reset lambda captures the final
                // setter instead of the builder.
                BiConsumer<JsonConfigScreen<T>, Boolean> setter = Objects.requireNonNull(this.setter);
                // Each fallback is chosen once here. Example: with no custom predicates, current
                // true and default false, `differsFromDefault` yields true and reset calls the
                // setter with false; with current false and saved false, `differsFromSaved` yields
                // false.
                return new BooleanSetting<>(
                        visible,
                        Objects.requireNonNull(labelFactory),
                        descriptionFactory,
                        tooltipFactory,
                        editable,
                        currentValue,
                        defaultBooleanValue,
                        differsFromSaved == null ? Objects.requireNonNull(savedBooleanValue, "savedValue") : savedBooleanValue,
                        differsFromDefault != null ? differsFromDefault : screen -> currentValue.test(screen) != defaultBooleanValue.test(screen),
                        differsFromSaved != null ? differsFromSaved : screen -> currentValue.test(screen) != Objects.requireNonNull(savedBooleanValue).test(screen),
                        resetAction != null ? resetAction : screen -> setter.accept(screen, defaultBooleanValue.test(screen)),
                        setter,
                        trailingWidgetsFactory,
                        afterCreate,
                        rebuildOnChange,
                        hierarchyLevel
                );
            }
        }
    }

    /**
     * Declarative cycle-button setting for explicit value transitions.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class CycleSetting<T> implements Entry<T> {
        /**
         * A cycle setting keeps no value of its own: the label, state checks, reset and advance
         * step all come from caller lambdas, so the caller decides what "next" means.
         */
        private final Predicate<JsonConfigScreen<T>> visible;
        private final Function<JsonConfigScreen<T>, Component> labelFactory;
        private final Function<JsonConfigScreen<T>, Component> tooltipFactory;
        private final Predicate<JsonConfigScreen<T>> editable;
        private final Predicate<JsonConfigScreen<T>> differsFromDefault;
        private final Predicate<JsonConfigScreen<T>> differsFromSaved;
        private final Consumer<JsonConfigScreen<T>> resetAction;
        /**
         * Invoked on each button press to move the draft to its next state; the caller's lambda
         * defines the order of values.
         */
        private final Consumer<JsonConfigScreen<T>> cycleAction;
        private final boolean rebuildOnChange;
        private final int hierarchyLevel;

        /**
         * Only the nested builder calls this, after its null checks.
         */
        private CycleSetting(
                Predicate<JsonConfigScreen<T>> visible,
                Function<JsonConfigScreen<T>, Component> labelFactory,
                Function<JsonConfigScreen<T>, Component> tooltipFactory,
                Predicate<JsonConfigScreen<T>> editable,
                Predicate<JsonConfigScreen<T>> differsFromDefault,
                Predicate<JsonConfigScreen<T>> differsFromSaved,
                Consumer<JsonConfigScreen<T>> resetAction,
                Consumer<JsonConfigScreen<T>> cycleAction,
                boolean rebuildOnChange,
                int hierarchyLevel
        ) {
            this.visible = visible;
            this.labelFactory = labelFactory;
            this.tooltipFactory = tooltipFactory;
            this.editable = editable;
            this.differsFromDefault = differsFromDefault;
            this.differsFromSaved = differsFromSaved;
            this.resetAction = resetAction;
            this.cycleAction = cycleAction;
            this.rebuildOnChange = rebuildOnChange;
            this.hierarchyLevel = hierarchyLevel;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        @Override
        public boolean participatesInSectionState() {
            return true;
        }

        @Override
        public boolean editable(JsonConfigScreen<T> screen) {
            return editable.test(screen);
        }

        /**
         * Builds a value button sized to leave room for a trailing reset button or lock indicator,
         * then adds both as one control row.
         */
        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            // Read once and reused for the tooltip, the button's enabled state and the choice of
            // trailing marker, so all three agree within one render.
            boolean editable = this.editable.test(screen);
            Component label = labelFactory.apply(screen);
            // The host builds the tooltip from the text and the editable flag; unlike the boolean,
            // choice and slider settings, no default value text is appended here.
            Tooltip controlTooltip = host.tooltip(tooltipFactory.apply(screen), editable);
            // Width is the content width minus the reset button, the gap and the indent, never
            // below 1. Example: content 300, reset 20, gap 4, indent 16 gives 260; if the
            // subtractions reach 0 or less, the width is 1.
            Button button = new DradavioValueButton(
                    0,
                    0,
                    Math.max(1, host.contentWidth() - host.fieldResetButtonWidth() - host.fieldResetButtonGap() - host.hierarchyIndent(hierarchyLevel)),
                    20,
                    host.unsavedMarker(label, differsFromSaved.test(screen)),
                    ignored -> {
                        // The cycle action changes the draft first, then the screen is notified,
                        // and the rebuild flag is passed along with that notification.
                        cycleAction.accept(screen);
                        screen.onDraftChanged(rebuildOnChange);
                    },
                    editable
            );
            // The tooltip is attached after construction through the host rather than passed to
            // the button.
            host.applyTooltip(button, controlTooltip);
            // Editable rows get a reset button whose state comes from `differsFromDefault`; locked
            // rows show the host's lock indicator and therefore offer no reset.
            AbstractWidget trailingMarker = editable
                    ? host.fieldResetButton(
                    differsFromDefault.test(screen),
                    () -> host.applyReset(() -> resetAction.accept(screen))
            )
                    : host.lockIndicator();
            // The indent and gap passed here match the values subtracted in the width calculation,
            // so the button and marker fill the row width.
            settingsList.addControl(button, trailingMarker, host.hierarchyIndent(hierarchyLevel), host.fieldResetButtonGap());
        }

        /**
         * Builder for cycle settings.
         *
         * @param <T> screen-specific data type used by source suppliers
         */
        public static final class Builder<T> {
            private Predicate<JsonConfigScreen<T>> visible = screen -> true;
            private Function<JsonConfigScreen<T>, Component> labelFactory;
            private Function<JsonConfigScreen<T>, Component> tooltipFactory = screen -> Component.empty();
            private Predicate<JsonConfigScreen<T>> editable = screen -> true;
            private Predicate<JsonConfigScreen<T>> differsFromDefault;
            private Predicate<JsonConfigScreen<T>> differsFromSaved;
            private Consumer<JsonConfigScreen<T>> resetAction;
            private Consumer<JsonConfigScreen<T>> cycleAction;
            /**
             * Defaults to true because the label and unsaved marker are computed once per render,
             * so a rebuild is what brings the button text up to date after a cycle.
             */
            private boolean rebuildOnChange = true;
            private int hierarchyLevel = 0;

            public Builder<T> visible(Predicate<JsonConfigScreen<T>> visible) {
                this.visible = Objects.requireNonNull(visible);
                return this;
            }

            public Builder<T> label(Component label) {
                return label(screen -> label);
            }

            public Builder<T> label(Function<JsonConfigScreen<T>, Component> labelFactory) {
                this.labelFactory = Objects.requireNonNull(labelFactory);
                return this;
            }

            public Builder<T> tooltip(Component tooltip) {
                return tooltip(screen -> tooltip);
            }

            public Builder<T> tooltip(Function<JsonConfigScreen<T>, Component> tooltipFactory) {
                this.tooltipFactory = Objects.requireNonNull(tooltipFactory);
                return this;
            }

            public Builder<T> editable(Predicate<JsonConfigScreen<T>> editable) {
                this.editable = Objects.requireNonNull(editable);
                return this;
            }

            public Builder<T> differsFromDefault(Predicate<JsonConfigScreen<T>> differsFromDefault) {
                this.differsFromDefault = Objects.requireNonNull(differsFromDefault);
                return this;
            }

            public Builder<T> differsFromSaved(Predicate<JsonConfigScreen<T>> differsFromSaved) {
                this.differsFromSaved = Objects.requireNonNull(differsFromSaved);
                return this;
            }

            public Builder<T> resetAction(Consumer<JsonConfigScreen<T>> resetAction) {
                this.resetAction = Objects.requireNonNull(resetAction);
                return this;
            }

            public Builder<T> cycleAction(Consumer<JsonConfigScreen<T>> cycleAction) {
                this.cycleAction = Objects.requireNonNull(cycleAction);
                return this;
            }

            public Builder<T> rebuildOnChange(boolean rebuildOnChange) {
                this.rebuildOnChange = rebuildOnChange;
                return this;
            }

            public Builder<T> hierarchyLevel(int hierarchyLevel) {
                this.hierarchyLevel = hierarchyLevel;
                return this;
            }

            /**
             * Every state and action lambda is required; only visibility, tooltip, editable,
             * rebuild and level have defaults.
             */
            private CycleSetting<T> build() {
                return new CycleSetting<>(
                        visible,
                        Objects.requireNonNull(labelFactory),
                        tooltipFactory,
                        editable,
                        Objects.requireNonNull(differsFromDefault),
                        Objects.requireNonNull(differsFromSaved),
                        Objects.requireNonNull(resetAction),
                        Objects.requireNonNull(cycleAction),
                        rebuildOnChange,
                        hierarchyLevel
                );
            }
        }
    }

    /**
     * Declarative value-cycle setting for typed option collections.
     *
     * @param <T> screen-specific data type used by source suppliers
     * @param <V> option value type
     */
    public static final class ChoiceSetting<T, V> implements Entry<T> {
        /**
         * Unlike `CycleSetting`, this type derives the change markers and the reset from `V`
         * values, comparing them with `Objects.equals`.
         */
        private final Predicate<JsonConfigScreen<T>> visible;
        /**
         * Read again on each click, so the set of options may depend on the screen state at click
         * time.
         */
        private final Function<JsonConfigScreen<T>, List<V>> optionsFactory;
        private final Function<JsonConfigScreen<T>, V> currentValueFactory;
        private final Function<JsonConfigScreen<T>, V> defaultValueFactory;
        private final Function<JsonConfigScreen<T>, V> savedValueFactory;
        private final BiFunction<JsonConfigScreen<T>, V, Component> labelFactory;
        /**
         * Turns the default value into the text appended to the tooltip; it is required so that
         * the tooltip always shows a default.
         */
        private final BiFunction<JsonConfigScreen<T>, V, Component> defaultDisplayValueFactory;
        private final Function<JsonConfigScreen<T>, Component> tooltipFactory;
        private final Predicate<JsonConfigScreen<T>> editable;
        private final BiConsumer<JsonConfigScreen<T>, V> setter;
        private final boolean rebuildOnChange;
        private final int hierarchyLevel;

        private ChoiceSetting(
                Predicate<JsonConfigScreen<T>> visible,
                Function<JsonConfigScreen<T>, List<V>> optionsFactory,
                Function<JsonConfigScreen<T>, V> currentValueFactory,
                Function<JsonConfigScreen<T>, V> defaultValueFactory,
                Function<JsonConfigScreen<T>, V> savedValueFactory,
                BiFunction<JsonConfigScreen<T>, V, Component> labelFactory,
                BiFunction<JsonConfigScreen<T>, V, Component> defaultDisplayValueFactory,
                Function<JsonConfigScreen<T>, Component> tooltipFactory,
                Predicate<JsonConfigScreen<T>> editable,
                BiConsumer<JsonConfigScreen<T>, V> setter,
                boolean rebuildOnChange,
                int hierarchyLevel
        ) {
            this.visible = visible;
            this.optionsFactory = optionsFactory;
            this.currentValueFactory = currentValueFactory;
            this.defaultValueFactory = defaultValueFactory;
            this.savedValueFactory = savedValueFactory;
            this.labelFactory = labelFactory;
            this.defaultDisplayValueFactory = defaultDisplayValueFactory;
            this.tooltipFactory = tooltipFactory;
            this.editable = editable;
            this.setter = setter;
            this.rebuildOnChange = rebuildOnChange;
            this.hierarchyLevel = hierarchyLevel;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        @Override
        public boolean participatesInSectionState() {
            return true;
        }

        @Override
        public boolean editable(JsonConfigScreen<T> screen) {
            return editable.test(screen);
        }

        /**
         * Snapshots current, default and saved values once per render for the label and markers;
         * the click handler reads current again.
         */
        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            // Used for the label and both comparisons; null is allowed because the comparisons use
            // `Objects.equals`.
            V currentValue = currentValueFactory.apply(screen);
            V defaultValue = defaultValueFactory.apply(screen);
            V savedValue = savedValueFactory.apply(screen);
            boolean editable = this.editable.test(screen);
            Component label = labelFactory.apply(screen, currentValue);
            // The default value is rendered through `defaultDisplayValueFactory` and appended to
            // the caller's tooltip before the host applies the editable state.
            Tooltip controlTooltip = host.tooltip(tooltipWithDynamicDefault(tooltipFactory.apply(screen), defaultDisplayValueFactory.apply(screen, defaultValue)), editable);
            Button button = new DradavioValueButton(
                    0,
                    0,
                    Math.max(1, host.contentWidth() - host.fieldResetButtonWidth() - host.fieldResetButtonGap() - host.hierarchyIndent(hierarchyLevel)),
                    20,
                    host.unsavedMarker(label, !Objects.equals(currentValue, savedValue)),
                    ignored -> {
                        // Reads options and current value at click time instead of using the
                        // snapshot, so repeated clicks without a rebuild still advance from the
                        // latest value.
                        V nextValue = nextValue(optionsFactory.apply(screen), currentValueFactory.apply(screen));
                        setter.accept(screen, nextValue);
                        screen.onDraftChanged(rebuildOnChange);
                    },
                    editable
            );
            host.applyTooltip(button, controlTooltip);
            // Reset sets the default captured during this render; the button is in its changed
            // state when the snapshot current value differs from that default.
            AbstractWidget trailingMarker = editable
                    ? host.fieldResetButton(
                    !Objects.equals(currentValue, defaultValue),
                    () -> host.applyReset(() -> setter.accept(screen, defaultValue))
            )
                    : host.lockIndicator();
            settingsList.addControl(button, trailingMarker, host.hierarchyIndent(hierarchyLevel), host.fieldResetButtonGap());
        }

        /**
         * Returns the option after the current one, wrapping around. Example: options [A, B, C]
         * and current C give index 2, and (2 + 1) % 3 = 0, so A.
         */
        private V nextValue(List<V> options, V currentValue) {
            // A null or empty list leaves the value unchanged, so the setter receives the current
            // value again.
            if (options == null || options.isEmpty()) {
                return currentValue;
            }
            // -1 marks "not found"; the first equal option wins if the list contains duplicates,
            // so an option equal to an earlier one is never reached by cycling.
            int index = -1;
            for (int currentIndex = 0; currentIndex < options.size(); currentIndex++) {
                if (Objects.equals(options.get(currentIndex), currentValue)) {
                    index = currentIndex;
                    break;
                }
            }
            // A current value missing from the list moves to the first option, for example current
            // D with options [A, B, C] gives A.
            if (index < 0) {
                return options.get(0);
            }
            return options.get((index + 1) % options.size());
        }

        /**
         * Builder for typed value-cycling settings.
         *
         * @param <T> screen-specific data type used by source suppliers
         * @param <V> option value type
         */
        public static final class Builder<T, V> {
            private Predicate<JsonConfigScreen<T>> visible = screen -> true;
            private Function<JsonConfigScreen<T>, List<V>> optionsFactory;
            private Function<JsonConfigScreen<T>, V> currentValueFactory;
            private Function<JsonConfigScreen<T>, V> defaultValueFactory;
            private Function<JsonConfigScreen<T>, V> savedValueFactory;
            private BiFunction<JsonConfigScreen<T>, V, Component> labelFactory;
            private BiFunction<JsonConfigScreen<T>, V, Component> defaultDisplayValueFactory;
            private Function<JsonConfigScreen<T>, Component> tooltipFactory = screen -> Component.empty();
            private Predicate<JsonConfigScreen<T>> editable = screen -> true;
            private BiConsumer<JsonConfigScreen<T>, V> setter;
            /**
             * Defaults to true for the same reason as `CycleSetting`: the label is fixed at render
             * time.
             */
            private boolean rebuildOnChange = true;
            private int hierarchyLevel = 0;

            public Builder<T, V> visible(Predicate<JsonConfigScreen<T>> visible) {
                this.visible = Objects.requireNonNull(visible);
                return this;
            }

            /**
             * The same list instance is returned on every click, so later changes to that list are
             * seen when the next value is picked.
             */
            public Builder<T, V> options(List<V> options) {
                return options(screen -> options);
            }

            public Builder<T, V> options(Function<JsonConfigScreen<T>, List<V>> optionsFactory) {
                this.optionsFactory = Objects.requireNonNull(optionsFactory);
                return this;
            }

            public Builder<T, V> currentValue(Function<JsonConfigScreen<T>, V> currentValueFactory) {
                this.currentValueFactory = Objects.requireNonNull(currentValueFactory);
                return this;
            }

            public Builder<T, V> defaultValue(Function<JsonConfigScreen<T>, V> defaultValueFactory) {
                this.defaultValueFactory = Objects.requireNonNull(defaultValueFactory);
                return this;
            }

            public Builder<T, V> savedValue(Function<JsonConfigScreen<T>, V> savedValueFactory) {
                this.savedValueFactory = Objects.requireNonNull(savedValueFactory);
                return this;
            }

            public Builder<T, V> label(BiFunction<JsonConfigScreen<T>, V, Component> labelFactory) {
                this.labelFactory = Objects.requireNonNull(labelFactory);
                return this;
            }

            public Builder<T, V> defaultDisplayValue(BiFunction<JsonConfigScreen<T>, V, Component> defaultDisplayValueFactory) {
                this.defaultDisplayValueFactory = Objects.requireNonNull(defaultDisplayValueFactory);
                return this;
            }

            public Builder<T, V> tooltip(Component tooltip) {
                return tooltip(screen -> tooltip);
            }

            public Builder<T, V> tooltip(Function<JsonConfigScreen<T>, Component> tooltipFactory) {
                this.tooltipFactory = Objects.requireNonNull(tooltipFactory);
                return this;
            }

            public Builder<T, V> editable(Predicate<JsonConfigScreen<T>> editable) {
                this.editable = Objects.requireNonNull(editable);
                return this;
            }

            public Builder<T, V> setter(BiConsumer<JsonConfigScreen<T>, V> setter) {
                this.setter = Objects.requireNonNull(setter);
                return this;
            }

            public Builder<T, V> rebuildOnChange(boolean rebuildOnChange) {
                this.rebuildOnChange = rebuildOnChange;
                return this;
            }

            public Builder<T, V> hierarchyLevel(int hierarchyLevel) {
                this.hierarchyLevel = hierarchyLevel;
                return this;
            }

            /**
             * Everything except visibility, tooltip, editable, rebuild and level is required; the
             * default display factory's check carries the name `defaultDisplayValue` in its
             * message.
             */
            private ChoiceSetting<T, V> build() {
                return new ChoiceSetting<>(
                        visible,
                        Objects.requireNonNull(optionsFactory),
                        Objects.requireNonNull(currentValueFactory),
                        Objects.requireNonNull(defaultValueFactory),
                        Objects.requireNonNull(savedValueFactory),
                        Objects.requireNonNull(labelFactory),
                        Objects.requireNonNull(defaultDisplayValueFactory, "defaultDisplayValue"),
                        tooltipFactory,
                        editable,
                        Objects.requireNonNull(setter),
                        rebuildOnChange,
                        hierarchyLevel
                );
            }
        }
    }

    /**
     * Declarative integer slider setting.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class IntSliderSetting<T> implements Entry<T> {
        /**
         * All values are read through `ToIntFunction`s, so the bounds and default may depend on
         * screen state.
         */
        private final Predicate<JsonConfigScreen<T>> visible;
        private final BiFunction<JsonConfigScreen<T>, Integer, Component> valueLabelFactory;
        private final BiFunction<JsonConfigScreen<T>, Integer, Component> defaultDisplayValueFactory;
        private final Function<JsonConfigScreen<T>, Component> tooltipFactory;
        private final Predicate<JsonConfigScreen<T>> editable;
        /**
         * Read at render time for the initial position and label, and again inside the change
         * callback to decide the reset button's state.
         */
        private final ToIntFunction<JsonConfigScreen<T>> current;
        private final ToIntFunction<JsonConfigScreen<T>> defaultValue;
        private final ToIntFunction<JsonConfigScreen<T>> savedValue;
        /**
         * Both are read once per render and passed to the slider; nothing here checks that minimum
         * does not exceed maximum.
         */
        private final ToIntFunction<JsonConfigScreen<T>> minimum;
        private final ToIntFunction<JsonConfigScreen<T>> maximum;
        private final BiConsumer<JsonConfigScreen<T>, Integer> setter;
        private final boolean rebuildOnChange;
        private final int hierarchyLevel;

        private IntSliderSetting(
                Predicate<JsonConfigScreen<T>> visible,
                BiFunction<JsonConfigScreen<T>, Integer, Component> valueLabelFactory,
                BiFunction<JsonConfigScreen<T>, Integer, Component> defaultDisplayValueFactory,
                Function<JsonConfigScreen<T>, Component> tooltipFactory,
                Predicate<JsonConfigScreen<T>> editable,
                ToIntFunction<JsonConfigScreen<T>> current,
                ToIntFunction<JsonConfigScreen<T>> defaultValue,
                ToIntFunction<JsonConfigScreen<T>> savedValue,
                ToIntFunction<JsonConfigScreen<T>> minimum,
                ToIntFunction<JsonConfigScreen<T>> maximum,
                BiConsumer<JsonConfigScreen<T>, Integer> setter,
                boolean rebuildOnChange,
                int hierarchyLevel
        ) {
            this.visible = visible;
            this.valueLabelFactory = valueLabelFactory;
            this.defaultDisplayValueFactory = defaultDisplayValueFactory;
            this.tooltipFactory = tooltipFactory;
            this.editable = editable;
            this.current = current;
            this.defaultValue = defaultValue;
            this.savedValue = savedValue;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            this.rebuildOnChange = rebuildOnChange;
            this.hierarchyLevel = hierarchyLevel;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        @Override
        public boolean participatesInSectionState() {
            return true;
        }

        @Override
        public boolean editable(JsonConfigScreen<T> screen) {
            return editable.test(screen);
        }

        /**
         * Unlike the other settings, the slider updates its own label and the reset button in
         * place while dragging, instead of relying only on a rebuild.
         */
        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            boolean editable = this.editable.test(screen);
            // Captured once so the tooltip, the initial reset state and the reset action use the
            // same default.
            int defaultValue = this.defaultValue.applyAsInt(screen);
            Component label = valueLabelFactory.apply(screen, current.applyAsInt(screen));
            // One-element arrays act as mutable holders: the change callback is created before the
            // slider and reset button exist, and lambdas can only capture effectively final
            // locals.
            DradavioIconButton[] resetButtonRef = new DradavioIconButton[1];
            DradavioIntSlider[] sliderRef = new DradavioIntSlider[1];
            // The label function formats any value with the unsaved marker; the change callback
            // receives each new slider value.
            DradavioIntSlider slider = new DradavioIntSlider(
                    0,
                    0,
                    Math.max(1, host.contentWidth() - host.fieldResetButtonWidth() - host.fieldResetButtonGap() - host.hierarchyIndent(hierarchyLevel)),
                    20,
                    minimum.applyAsInt(screen),
                    maximum.applyAsInt(screen),
                    current.applyAsInt(screen),
                    value -> sliderLabel(host, screen, value),
                    value -> {
                        // The setter runs first so that the `current` supplier reads the new value
                        // in the reset check below.
                        setter.accept(screen, value);
                        // The holder is still empty if the slider reports a value during its own
                        // construction, before the assignment after the constructor call.
                        if (sliderRef[0] != null) {
                            sliderRef[0].setMessage(sliderLabel(host, screen, value));
                        }
                        // The reset button is assigned after the slider exists, so this guard
                        // covers callbacks fired before that point.
                        if (resetButtonRef[0] != null) {
                            // Compares the live current value with a fresh default read; for
                            // example with a default of 50, moving to 60 shows the reset button
                            // and moving back to 50 hides it.
                            boolean showReset = current.applyAsInt(screen) != this.defaultValue.applyAsInt(screen);
                            resetButtonRef[0].active = showReset;
                            resetButtonRef[0].visible = showReset;
                        }
                        // Called last, after the label and reset button are already updated, with
                        // the slider's rebuild flag.
                        screen.onDraftChanged(rebuildOnChange);
                    }
            );
            // Fills the holder so that later callbacks can refresh the slider's own message.
            sliderRef[0] = slider;
            // Editability is applied after construction because the slider constructor takes no
            // editable argument.
            slider.setEditable(editable);
            // Appends the formatted default to the caller's tooltip, then lets the host combine it
            // with the editable state.
            host.applyTooltip(slider, host.tooltip(tooltipWithDynamicDefault(tooltipFactory.apply(screen), defaultDisplayValueFactory.apply(screen, defaultValue)), editable));
            // The reset button starts in its changed state only when the row is editable and the
            // current value differs from the default captured above.
            DradavioIconButton resetButton = host.fieldResetButton(
                    editable && current.applyAsInt(screen) != defaultValue,
                    () -> host.applyReset(() -> setter.accept(screen, defaultValue))
            );
            resetButtonRef[0] = resetButton;
            // The reset button is always created and stored in its holder, but it is only placed
            // in the row when editable; locked rows get the lock indicator.
            AbstractWidget trailingMarker = editable ? resetButton : host.lockIndicator();
            settingsList.addControl(slider, trailingMarker, host.hierarchyIndent(hierarchyLevel), host.fieldResetButtonGap());
        }

        /**
         * Marks the label as unsaved whenever the displayed value differs from the saved value,
         * read fresh on each call; for example saved 10 and value 12 marks it.
         */
        private Component sliderLabel(JsonConfigLayoutHost<T> host, JsonConfigScreen<T> screen, int value) {
            return host.unsavedMarker(valueLabelFactory.apply(screen, value), value != savedValue.applyAsInt(screen));
        }

        /**
         * Builder for integer slider settings.
         *
         * @param <T> screen-specific data type used by source suppliers
         */
        public static final class Builder<T> {
            private Predicate<JsonConfigScreen<T>> visible = screen -> true;
            private BiFunction<JsonConfigScreen<T>, Integer, Component> valueLabelFactory;
            private BiFunction<JsonConfigScreen<T>, Integer, Component> defaultDisplayValueFactory;
            private Function<JsonConfigScreen<T>, Component> tooltipFactory = screen -> Component.empty();
            private Predicate<JsonConfigScreen<T>> editable = screen -> true;
            private ToIntFunction<JsonConfigScreen<T>> current;
            private ToIntFunction<JsonConfigScreen<T>> defaultValue;
            private ToIntFunction<JsonConfigScreen<T>> savedValue;
            /**
             * Fallback range 0 to 100 when the caller sets no bounds.
             */
            private ToIntFunction<JsonConfigScreen<T>> minimum = screen -> 0;
            private ToIntFunction<JsonConfigScreen<T>> maximum = screen -> 100;
            private BiConsumer<JsonConfigScreen<T>, Integer> setter;
            /**
             * Rebuild defaults to true even though the slider refreshes its own label; the flag
             * only affects what `onDraftChanged` receives.
             */
            private boolean rebuildOnChange = true;
            private int hierarchyLevel = 0;

            public Builder<T> visible(Predicate<JsonConfigScreen<T>> visible) {
                this.visible = Objects.requireNonNull(visible);
                return this;
            }

            public Builder<T> valueLabel(BiFunction<JsonConfigScreen<T>, Integer, Component> valueLabelFactory) {
                this.valueLabelFactory = Objects.requireNonNull(valueLabelFactory);
                return this;
            }

            public Builder<T> defaultDisplayValue(BiFunction<JsonConfigScreen<T>, Integer, Component> defaultDisplayValueFactory) {
                this.defaultDisplayValueFactory = Objects.requireNonNull(defaultDisplayValueFactory);
                return this;
            }

            public Builder<T> tooltip(Component tooltip) {
                return tooltip(screen -> tooltip);
            }

            public Builder<T> tooltip(Function<JsonConfigScreen<T>, Component> tooltipFactory) {
                this.tooltipFactory = Objects.requireNonNull(tooltipFactory);
                return this;
            }

            public Builder<T> editable(Predicate<JsonConfigScreen<T>> editable) {
                this.editable = Objects.requireNonNull(editable);
                return this;
            }

            public Builder<T> current(ToIntFunction<JsonConfigScreen<T>> current) {
                this.current = Objects.requireNonNull(current);
                return this;
            }

            public Builder<T> defaultValue(ToIntFunction<JsonConfigScreen<T>> defaultValue) {
                this.defaultValue = Objects.requireNonNull(defaultValue);
                return this;
            }

            public Builder<T> savedValue(ToIntFunction<JsonConfigScreen<T>> savedValue) {
                this.savedValue = Objects.requireNonNull(savedValue);
                return this;
            }

            public Builder<T> minimum(int minimum) {
                return minimum(screen -> minimum);
            }

            public Builder<T> minimum(ToIntFunction<JsonConfigScreen<T>> minimum) {
                this.minimum = Objects.requireNonNull(minimum);
                return this;
            }

            public Builder<T> maximum(int maximum) {
                return maximum(screen -> maximum);
            }

            public Builder<T> maximum(ToIntFunction<JsonConfigScreen<T>> maximum) {
                this.maximum = Objects.requireNonNull(maximum);
                return this;
            }

            public Builder<T> setter(BiConsumer<JsonConfigScreen<T>, Integer> setter) {
                this.setter = Objects.requireNonNull(setter);
                return this;
            }

            public Builder<T> rebuildOnChange(boolean rebuildOnChange) {
                this.rebuildOnChange = rebuildOnChange;
                return this;
            }

            public Builder<T> hierarchyLevel(int hierarchyLevel) {
                this.hierarchyLevel = hierarchyLevel;
                return this;
            }

            /**
             * Label, default display, current, default, saved and setter are required; the range
             * and other options have defaults.
             */
            private IntSliderSetting<T> build() {
                return new IntSliderSetting<>(
                        visible,
                        Objects.requireNonNull(valueLabelFactory),
                        Objects.requireNonNull(defaultDisplayValueFactory, "defaultDisplayValue"),
                        tooltipFactory,
                        editable,
                        Objects.requireNonNull(current),
                        Objects.requireNonNull(defaultValue),
                        Objects.requireNonNull(savedValue),
                        minimum,
                        maximum,
                        Objects.requireNonNull(setter),
                        rebuildOnChange,
                        hierarchyLevel
                );
            }
        }
    }

    /**
     * Declarative editable text-field setting.
     *
     * @param <T> screen-specific data type used by source suppliers
     */
    public static final class TextFieldSetting<T> implements Entry<T> {
        /**
         * Values are read as strings and turned into empty strings in `render` when null, so the
         * host never receives a null value.
         */
        private final Predicate<JsonConfigScreen<T>> visible;
        private final Function<JsonConfigScreen<T>, Component> labelFactory;
        private final Function<JsonConfigScreen<T>, Component> descriptionFactory;
        private final Function<JsonConfigScreen<T>, Component> tooltipFactory;
        private final Predicate<JsonConfigScreen<T>> editable;
        /**
         * Re-read on every render, so the limit can depend on the screen; the builder default is
         * 128.
         */
        private final ToIntFunction<JsonConfigScreen<T>> maxLengthFactory;
        private final Function<JsonConfigScreen<T>, String> currentValueFactory;
        private final Function<JsonConfigScreen<T>, String> defaultValueFactory;
        private final Function<JsonConfigScreen<T>, String> savedValueFactory;
        private final BiConsumer<JsonConfigScreen<T>, String> setter;
        /**
         * Optional; when null the validation function passed to the host yields null for every
         * value.
         */
        private final BiFunction<JsonConfigScreen<T>, String, JsonConfigTextValidation> validator;
        private final int hierarchyLevel;

        private TextFieldSetting(
                Predicate<JsonConfigScreen<T>> visible,
                Function<JsonConfigScreen<T>, Component> labelFactory,
                Function<JsonConfigScreen<T>, Component> descriptionFactory,
                Function<JsonConfigScreen<T>, Component> tooltipFactory,
                Predicate<JsonConfigScreen<T>> editable,
                ToIntFunction<JsonConfigScreen<T>> maxLengthFactory,
                Function<JsonConfigScreen<T>, String> currentValueFactory,
                Function<JsonConfigScreen<T>, String> defaultValueFactory,
                Function<JsonConfigScreen<T>, String> savedValueFactory,
                BiConsumer<JsonConfigScreen<T>, String> setter,
                BiFunction<JsonConfigScreen<T>, String, JsonConfigTextValidation> validator,
                int hierarchyLevel
        ) {
            this.visible = visible;
            this.labelFactory = labelFactory;
            this.descriptionFactory = descriptionFactory;
            this.tooltipFactory = tooltipFactory;
            this.editable = editable;
            this.maxLengthFactory = maxLengthFactory;
            this.currentValueFactory = currentValueFactory;
            this.defaultValueFactory = defaultValueFactory;
            this.savedValueFactory = savedValueFactory;
            this.setter = setter;
            this.validator = validator;
            this.hierarchyLevel = hierarchyLevel;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        @Override
        public boolean participatesInSectionState() {
            return true;
        }

        @Override
        public boolean editable(JsonConfigScreen<T> screen) {
            return editable.test(screen);
        }

        /**
         * The host builds the text row, so this method only gathers values, texts and callbacks.
         */
        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            // All three values pass through `orEmpty`, so a null from any supplier is treated as
            // an empty string in comparisons and reset.
            String currentValue = orEmpty(currentValueFactory.apply(screen));
            String defaultValue = orEmpty(defaultValueFactory.apply(screen));
            String savedValue = orEmpty(savedValueFactory.apply(screen));
            Component label = labelFactory.apply(screen);
            // The setter lambda passes text straight through without notifying the screen, and
            // reset applies the default captured in this render.
            host.addTextControl(
                    settingsList,
                    label,
                    tooltipWithDynamicDefault(tooltipFactory.apply(screen), textDefaultComponent(defaultValue)),
                    currentValue,
                    editable.test(screen),
                    maxLengthFactory.applyAsInt(screen),
                    value -> setter.accept(screen, value),
                    defaultValue,
                    savedValue,
                    () -> host.applyReset(() -> setter.accept(screen, defaultValue)),
                    hierarchyLevel,
                    descriptionFactory.apply(screen),
                    value -> validator == null ? null : validator.apply(screen, value)
            );
        }

        /**
         * Maps null to an empty string and returns any other value unchanged.
         */
        private static String orEmpty(String value) {
            return value == null ? "" : value;
        }

        /**
         * Builder for text-field settings.
         *
         * @param <T> screen-specific data type used by source suppliers
         */
        public static final class Builder<T> {
            private Predicate<JsonConfigScreen<T>> visible = screen -> true;
            private Function<JsonConfigScreen<T>, Component> labelFactory;
            private Function<JsonConfigScreen<T>, Component> descriptionFactory = screen -> Component.empty();
            private Function<JsonConfigScreen<T>, Component> tooltipFactory = screen -> Component.empty();
            private Predicate<JsonConfigScreen<T>> editable = screen -> true;
            /**
             * Used when neither `maxLength` overload is called.
             */
            private ToIntFunction<JsonConfigScreen<T>> maxLengthFactory = screen -> 128;
            private Function<JsonConfigScreen<T>, String> currentValueFactory;
            private Function<JsonConfigScreen<T>, String> defaultValueFactory;
            private Function<JsonConfigScreen<T>, String> savedValueFactory;
            private BiConsumer<JsonConfigScreen<T>, String> setter;
            /**
             * Left null unless `validator(...)` is called; null here is a valid state, not an
             * error.
             */
            private BiFunction<JsonConfigScreen<T>, String, JsonConfigTextValidation> validator;
            private int hierarchyLevel = 0;

            public Builder<T> visible(Predicate<JsonConfigScreen<T>> visible) {
                this.visible = Objects.requireNonNull(visible);
                return this;
            }

            public Builder<T> label(Component label) {
                return label(screen -> label);
            }

            public Builder<T> label(Function<JsonConfigScreen<T>, Component> labelFactory) {
                this.labelFactory = Objects.requireNonNull(labelFactory);
                return this;
            }

            public Builder<T> description(Component description) {
                return description(screen -> description);
            }

            public Builder<T> description(Function<JsonConfigScreen<T>, Component> descriptionFactory) {
                this.descriptionFactory = Objects.requireNonNull(descriptionFactory);
                return this;
            }

            public Builder<T> tooltip(Component tooltip) {
                return tooltip(screen -> tooltip);
            }

            public Builder<T> tooltip(Function<JsonConfigScreen<T>, Component> tooltipFactory) {
                this.tooltipFactory = Objects.requireNonNull(tooltipFactory);
                return this;
            }

            public Builder<T> editable(Predicate<JsonConfigScreen<T>> editable) {
                this.editable = Objects.requireNonNull(editable);
                return this;
            }

            public Builder<T> maxLength(int maxLength) {
                return maxLength(screen -> maxLength);
            }

            public Builder<T> maxLength(ToIntFunction<JsonConfigScreen<T>> maxLengthFactory) {
                this.maxLengthFactory = Objects.requireNonNull(maxLengthFactory);
                return this;
            }

            public Builder<T> currentValue(Function<JsonConfigScreen<T>, String> currentValueFactory) {
                this.currentValueFactory = Objects.requireNonNull(currentValueFactory);
                return this;
            }

            public Builder<T> defaultValue(Function<JsonConfigScreen<T>, String> defaultValueFactory) {
                this.defaultValueFactory = Objects.requireNonNull(defaultValueFactory);
                return this;
            }

            public Builder<T> savedValue(Function<JsonConfigScreen<T>, String> savedValueFactory) {
                this.savedValueFactory = Objects.requireNonNull(savedValueFactory);
                return this;
            }

            public Builder<T> setter(BiConsumer<JsonConfigScreen<T>, String> setter) {
                this.setter = Objects.requireNonNull(setter);
                return this;
            }

            /**
             * The only setter here without a null check, so passing null clears an earlier
             * validator.
             */
            public Builder<T> validator(BiFunction<JsonConfigScreen<T>, String, JsonConfigTextValidation> validator) {
                this.validator = validator;
                return this;
            }

            public Builder<T> hierarchyLevel(int hierarchyLevel) {
                this.hierarchyLevel = hierarchyLevel;
                return this;
            }

            /**
             * The validator passes through as given, possibly null; label, current, default, saved
             * and setter are required.
             */
            private TextFieldSetting<T> build() {
                return new TextFieldSetting<>(
                        visible,
                        Objects.requireNonNull(labelFactory),
                        descriptionFactory,
                        tooltipFactory,
                        editable,
                        maxLengthFactory,
                        Objects.requireNonNull(currentValueFactory),
                        Objects.requireNonNull(defaultValueFactory),
                        Objects.requireNonNull(savedValueFactory),
                        Objects.requireNonNull(setter),
                        validator,
                        hierarchyLevel
                );
            }
        }
    }

    /**
     * Common shape of section children; `Section.render` uses the first three methods to decide
     * visibility and editable state before calling `render`.
     */
    private interface Entry<T> {
        boolean visible(JsonConfigScreen<T> screen);

        /**
         * By default an entry does not count toward section state, which is how spacers and custom
         * entries stay out of it.
         */
        default boolean participatesInSectionState() {
            return false;
        }

        /**
         * Only read for entries that also participate in section state.
         */
        default boolean editable(JsonConfigScreen<T> screen) {
            return false;
        }

        void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList);
    }

    /**
     * Immutable result of one `SectionBuilder`; decides its own editable look and renders its
     * header, intro and entries in order.
     */
    private static final class Section<T> {
        private final Function<JsonConfigScreen<T>, Component> titleFactory;
        private final Predicate<JsonConfigScreen<T>> visible;
        private final Function<JsonConfigScreen<T>, Component> introFactory;
        private final Predicate<JsonConfigScreen<T>> introEditable;
        private final int introHierarchyLevel;
        private final List<Entry<T>> entries;

        private Section(
                Function<JsonConfigScreen<T>, Component> titleFactory,
                Predicate<JsonConfigScreen<T>> visible,
                Function<JsonConfigScreen<T>, Component> introFactory,
                Predicate<JsonConfigScreen<T>> introEditable,
                int introHierarchyLevel,
                List<Entry<T>> entries
        ) {
            this.titleFactory = titleFactory;
            this.visible = visible;
            this.introFactory = introFactory;
            this.introEditable = introEditable;
            this.introHierarchyLevel = introHierarchyLevel;
            // Copied so later changes to the builder's entry list do not reach an already finished
            // section.
            this.entries = List.copyOf(entries);
        }

        /**
         * Assumes the layout has already checked the section's visibility; this method does not
         * test it again.
         */
        private void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            JsonConfigScreen<T> screen = host.screen();
            boolean hasVisibleStatefulEntries = false;
            boolean hasVisibleEditableEntries = false;
            for (Entry<T> entry : entries) {
                // Hidden entries and entries that keep the default state flag are ignored when
                // deciding editability.
                if (!entry.visible(screen) || !entry.participatesInSectionState()) {
                    continue;
                }
                hasVisibleStatefulEntries = true;
                if (entry.editable(screen)) {
                    hasVisibleEditableEntries = true;
                    // One visible editable entry is enough, so the scan stops early; later entries
                    // are not evaluated.
                    break;
                }
            }
            // With stateful entries, the section is editable when any visible one is. Without
            // them, it is editable when there is no intro or the intro predicate passes. Example:
            // only a locked boolean gives false; only spacers and no intro gives true.
            boolean sectionEditable = hasVisibleStatefulEntries
                    ? hasVisibleEditableEntries
                    : introFactory == null || introEditable.test(screen);
            // The header is added before any entry so it always sits at the top of the section's
            // rows.
            host.addSectionHeader(settingsList, titleFactory.apply(screen), sectionEditable);
            if (introFactory != null) {
                // Shares the section's editable flag with the header, so both are styled the same
                // way.
                host.addSectionIntro(settingsList, introFactory.apply(screen), sectionEditable, introHierarchyLevel);
            }
            // Visibility is tested again here, so each entry's predicate may run twice per render.
            for (Entry<T> entry : entries) {
                if (!entry.visible(screen)) {
                    continue;
                }
                entry.render(host, settingsList);
            }
        }
    }

    /**
     * Adds fixed vertical space; it has no visibility predicate and no state.
     */
    private static final class SpacerEntry<T> implements Entry<T> {
        private final int height;

        private SpacerEntry(int height) {
            this.height = height;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            // Spacers cannot be hidden individually; they disappear only with their whole section.
            return true;
        }

        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            // The height is forwarded as given.
            settingsList.addSpacer(height);
        }
    }

    /**
     * Hands rendering to caller code for rows that the typed settings do not cover.
     */
    private static final class CustomEntry<T> implements Entry<T> {
        private final Predicate<JsonConfigScreen<T>> visible;
        private final BiConsumer<JsonConfigScreen<T>, DradavioSettingsList> renderer;

        private CustomEntry(
                Predicate<JsonConfigScreen<T>> visible,
                BiConsumer<JsonConfigScreen<T>, DradavioSettingsList> renderer
        ) {
            this.visible = visible;
            this.renderer = renderer;
        }

        @Override
        public boolean visible(JsonConfigScreen<T> screen) {
            return visible.test(screen);
        }

        @Override
        public void render(JsonConfigLayoutHost<T> host, DradavioSettingsList settingsList) {
            // The renderer only sees the screen and the list, so it must build its own widgets and
            // cannot use the host helpers.
            JsonConfigScreen<T> screen = host.screen();
            renderer.accept(screen, settingsList);
        }
    }

    /**
     * Single place where default-value text is combined with a tooltip for the boolean, choice,
     * slider and text settings.
     */
    private static Component tooltipWithDynamicDefault(Component tooltip, Component defaultValue) {
        return DradavioConfigText.tooltipWithDefaultValue(tooltip, defaultValue);
    }

    /**
     * Produces the literal text `true` or `false`.
     */
    private static Component defaultBooleanComponent(boolean value) {
        return Component.literal(Boolean.toString(value));
    }

    /**
     * A null, empty or all-whitespace default is shown as two double quotes so the tooltip still
     * shows something; any other value is shown as-is, for example `abc` stays `abc`.
     */
    private static Component textDefaultComponent(String value) {
        return Component.literal(value == null || value.isBlank() ? "\"\"" : value);
    }
}

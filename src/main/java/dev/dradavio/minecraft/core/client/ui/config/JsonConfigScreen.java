/*
 * Abstract Minecraft config screen that edits a JsonConfigDocument through two drafts, a local
 * draft for client scope and a server draft for server scope. Each draft is compared with a saved
 * copy to drive unsaved markers, reset buttons and footer button states. Saving writes the local
 * file directly. In remote multiplayer it also sends server-scope changes as a network payload and
 * blocks further edits until a result arrives or a tick counter runs out. tick re-resolves the
 * scope session and, when it differs, reloads saved values and rebuilds the widgets. Static
 * decision helpers compute each state transition from plain inputs, and the instance methods apply
 * their results to the fields.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.client.config.JsonConfigsClient;
import dev.dradavio.minecraft.core.client.ui.DradavioCheckbox;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigScreen;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.client.ui.DradavioIconButton;
import dev.dradavio.minecraft.core.client.ui.DradavioLinkButton;
import dev.dradavio.minecraft.core.client.ui.DradavioSettingsList;
import dev.dradavio.minecraft.core.client.ui.DradavioStatusChip;
import dev.dradavio.minecraft.core.client.ui.DradavioValueButton;
import dev.dradavio.minecraft.core.config.ConfigScope;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

/**
 * Acts as the JsonConfigLayoutHost for its own layout, so rendered settings call back into this
 * screen for controls, tooltips, resets and rebuilds. Subclasses fill in the description, the
 * layout builders and the feature toggle hooks.
 */
public abstract class JsonConfigScreen<T> extends DradavioConfigScreen implements JsonConfigLayoutHost<T> {
    /**
     * Horizontal gap between inline scope chips. For example, two chips of width 90 need 90 * 2 +
     * 16 = 196 pixels of content width to sit on one row.
     */
    private static final int SCOPE_GROUP_GAP = 16;

    /**
     * Chooses which scope's settings the list shows. It is separate from ConfigScope, and
     * ensureScopeView keeps it consistent with which views the subclass offers.
     */
    private enum ScopeView {
        CLIENT,
        SERVER
    }

    /**
     * Texts for the three placeholder sections shown in the server view during remote multiplayer:
     * waiting for the server config, incompatible server config, and unavailable server config.
     */
    public record RemoteServerSectionCopy(
            Component title,
            Component pendingDescription,
            Component unavailableDescription,
            Component incompatibleDescription
    ) {
    }

    /**
     * Result of alignLocalSessionDrafts: the two drafts after their scopes have been copied
     * across.
     */
    record LocalSessionDraftPair<T>(T localDraft, T serverDraft) {
    }

    /**
     * Produced by resolveScopeRefreshDecision. It tells a session refresh which drafts keep their
     * edits and whether an in-flight server update survives.
     */
    record ScopeRefreshDecision(
            boolean preserveClientEdits,
            boolean preserveServerEdits,
            boolean keepPendingServerUpdate
    ) {
    }

    /**
     * Produced by resolveServerUpdateTimeout. When timedOut is true the caller shows the timeout
     * status and rebuilds the widgets.
     */
    record ServerUpdateTimeoutDecision(
            boolean pendingServerUpdate,
            int pendingServerUpdateTicks,
            boolean timedOut
    ) {
    }

    /**
     * NOT_NEEDED means no server payload was due. PENDING means a payload was sent and a result is
     * awaited. REJECTED means a precondition failed or sending threw.
     */
    enum ServerSaveOutcome {
        NOT_NEEDED,
        PENDING,
        REJECTED
    }

    /**
     * Outcome of a close request: close at once, ask to discard unsaved edits, or refuse while a
     * server update is in flight.
     */
    enum CloseRequestDecision {
        CLOSE,
        CONFIRM_DISCARD,
        WAIT_FOR_SERVER_UPDATE
    }

    /**
     * IGNORED is returned for results that arrive when no update is pending. Every other value
     * maps one result code from the server payload.
     */
    enum ServerUpdateResultOutcome {
        IGNORED,
        SAVED,
        MISSING_PERMISSION,
        INCOMPATIBLE,
        UNAVAILABLE,
        FAILED
    }

    /**
     * The pending flag and tick counter to store after a server result, the outcome to show, and
     * whether to rebuild.
     */
    record ServerUpdateResultDecision(
            boolean pendingServerUpdate,
            int pendingServerUpdateTicks,
            ServerUpdateResultOutcome outcome,
            boolean rebuildWidgets
    ) {
    }

    /**
     * Tells saveCurrentSettings which follow-up steps to run after a save attempt. Each flag is
     * derived in resolveSaveCompletion.
     */
    record SaveCompletionDecision(
            boolean syncSavedValues,
            boolean preserveServerDraft,
            boolean rebuildWidgets,
            boolean showLocalSaveSuccess,
            boolean clearStatus
    ) {
    }

    /**
     * Three-state client features mode, used instead of a plain on/off toggle when
     * client-to-server settings inheritance is supported. It is derived from the features flag and
     * the inherit flag in clientFeaturesMode.
     */
    private enum ClientFeaturesMode {
        ENABLED,
        INHERIT_SERVER_CONFIG,
        DISABLED
    }

    /**
     * Background, border and text colors passed to a scope selector chip.
     */
    private record StatusChipPalette(int backgroundColor, int borderColor, int textColor) {
    }

    /**
     * Palette for the chip of the scope view currently shown.
     */
    private static final StatusChipPalette SCOPE_CHIP_PALETTE =
            new StatusChipPalette(0xCC102C39, 0xFF58D1FF, 0xFFE8FAFF);

    /**
     * Palette for the chip of the scope view not currently shown.
     */
    private static final StatusChipPalette SCOPE_CHIP_UNSELECTED_PALETTE =
            new StatusChipPalette(0xCC20262B, 0xFF6F7D88, 0xFFCCD4DB);

    /**
     * The on and off pips reflect the scope's feature toggle. The unavailable pip wins over both
     * when the remote server config state is UNAVAILABLE.
     */
    private static final int SCOPE_PIP_ON_COLOR = 0xFF54C254;
    private static final int SCOPE_PIP_OFF_COLOR = 0xFF727A80;
    private static final int SCOPE_PIP_UNAVAILABLE_COLOR = 0xFFE04B4B;
    /**
     * Dimmed text color for a chip whose scope is unavailable or whose feature toggle is off.
     */
    private static final int SCOPE_CHIP_OFF_TEXT_COLOR = 0xFF9AA4AB;

    /**
     * A pending server update is abandoned once the counter reaches this value. The counter
     * advances once per tick in resolveServerUpdateTimeout.
     */
    static final int SERVER_UPDATE_TIMEOUT_TICKS = 100;

    private final JsonConfigDocument<T> document;
    private final Screen parent;
    /**
     * Baseline from document.currentLocalValue(). It is used for client unsaved checks, and
     * outside remote multiplayer also as the baseline for server-scope unsaved checks.
     */
    private T savedLocalValue;
    /**
     * Baseline for server-scope values. It comes from resolveSavedServerValue, which can keep the
     * previous value while a remote server config is unavailable.
     */
    private T savedServerValue;
    /**
     * Working copies edited by the controls. Every write goes through replaceDrafts, so outside
     * remote multiplayer both drafts stay aligned.
     */
    private T localDraft;
    private T serverDraft;
    private MultiLineTextWidget unsavedChangesWidget;
    private Button saveButton;
    private Button defaultsButton;
    private Button doneButton;
    /**
     * True from a successful payload send until a result, a timeout, or a refresh out of remote
     * multiplayer clears it. While true, save, defaults and done are disabled, closing is refused
     * and server controls are locked.
     */
    private boolean pendingServerUpdate;
    /**
     * Ticks counted since the pending update was sent. It is reset to 0 whenever the pending state
     * starts or ends.
     */
    private int pendingServerUpdateTicks;
    /**
     * Cached layout for the current scope view. init sets it to null so the next configLayout()
     * call rebuilds it for the view now shown.
     */
    private JsonConfigLayout<T> configLayout;
    /**
     * Keys captured from both layout builders. It holds overlap data for inheritance checks and
     * tooltip annotations, and is built lazily and cleared in init.
     */
    private ConfigEntryKeys.ScopeKeyRegistry configEntryKeyRegistry;
    private final JsonConfigRemoteSessionController remoteSessionController = new JsonConfigRemoteSessionController();
    private ScopeView scopeView;
    /**
     * Placeholder session until init or tick resolves a real one: main menu mode with an
     * unresolved remote view.
     */
    private JsonConfigScopeSession scopeSession =
            new JsonConfigScopeSession(
                    JsonConfigScreenMode.MAIN_MENU,
                    false,
                    JsonConfigDocument.RemoteServerConfigView.unresolvedView()
            );

    /**
     * Loads the saved baselines first, then starts both drafts from them. replaceDrafts aligns the
     * drafts when not in remote multiplayer. A null document throws at once.
     */
    protected JsonConfigScreen(JsonConfigDocument<T> document, Screen parent, Component title) {
        super(title);
        this.document = Objects.requireNonNull(document);
        this.parent = parent;
        syncSavedValuesFromDocument();
        replaceDrafts(savedLocalValue, savedServerValue);
    }

    public final JsonConfigDocument<T> document() {
        return document;
    }

    /**
     * Translated label for a config entry, keyed by the normalized property name.
     */
    protected final Component configEntryText(String rawPropertyKey) {
        return Component.translatable(configEntryKey(rawPropertyKey));
    }

    /**
     * A ".tooltip" suffix also gets the entry's scope and key metadata attached, through
     * sharedConfigTooltip.
     */
    protected final Component configEntryText(String rawPropertyKey, String suffix, Object... arguments) {
        Component text = Component.translatable(configEntryKey(rawPropertyKey, suffix), arguments);
        if (".tooltip".equals(suffix)) {
            return sharedConfigTooltip(rawPropertyKey, text);
        }
        return text;
    }

    /**
     * Derives the scope from the raw key's client_/server_ prefix, or from the current view,
     * before the key is normalized for the metadata.
     */
    protected final Component sharedConfigTooltip(String rawPropertyKey, Component text) {
        return DradavioConfigText.tooltipWithConfigKeyMetadata(
                text,
                configScope(rawPropertyKey),
                normalizeConfigEntryKey(rawPropertyKey)
        );
    }

    protected final String configEntryKey(String rawPropertyKey) {
        return configEntryKey(rawPropertyKey, "");
    }

    /**
     * Builds modId + ".config." + normalized key + suffix. For example, modId "mymod", raw key
     * "client_speed" and suffix ".tooltip" give "mymod.config.speed.tooltip". A null or empty
     * suffix yields the bare key.
     */
    protected final String configEntryKey(String rawPropertyKey, String suffix) {
        String normalizedKey = normalizeConfigEntryKey(rawPropertyKey);
        if (suffix == null || suffix.isEmpty()) {
            return document.modId() + ".config." + normalizedKey;
        }
        return document.modId() + ".config." + normalizedKey + suffix;
    }

    @Override
    public void tick() {
        super.tick();
        JsonConfigScopeSession resolvedScopeSession = resolveScopeSession();
        if (!resolvedScopeSession.equals(scopeSession)) {
            refreshFromResolvedScopeSession(resolvedScopeSession);
            return;
        }

        // The timeout is advanced before any remote refresh so an expired update is cleared first.
        // The refresh controller is then told whether an update is still pending.
        tickPendingServerUpdateTimeout();
        maybeRequestRemoteServerConfig();
        remoteSessionController.tickRemoteServerRefresh(
                resolvedScopeSession,
                pendingServerUpdate,
                supportsRemoteServerConfig(),
                () -> JsonConfigsClient.refreshServerConfig(document)
        );
    }

    @Override
    protected void init() {
        // Sends any needed remote config request before resolving the session that the rest of
        // init lays out against.
        maybeRequestRemoteServerConfig();
        scopeSession = resolveScopeSession();
        ensureScopeView();
        // A remote server with an incompatible config and no client view leaves nothing to edit,
        // so the screen is replaced by the details screen and layout stops.
        if (shouldRedirectToIncompatibleDetailsScreen()) {
            openIncompatibleDetailsScreen(parent);
            return;
        }
        // Both caches are cleared so the layout and key registry are rebuilt for the scope view
        // chosen above.
        configLayout = null;
        configEntryKeyRegistry = null;
        int left = contentLeft();
        int width = contentWidth();
        // The unsaved marker is measured here so the header title is narrowed to leave room for it
        // on the right.
        Component unsavedChanges = hasUnsavedChanges()
                ? DradavioConfigText.unsavedChanges().copy().withStyle(ChatFormatting.GRAY)
                : Component.empty();
        addHeaderTitle(left, headerTitleAvailableWidth(width, font.width(unsavedChanges)));
        // Created at x 0 and moved right-aligned by positionUnsavedChangesWidget, which also runs
        // whenever the message changes.
        unsavedChangesWidget = addText(0, 9, unsavedChanges, width, false, 1);
        positionUnsavedChangesWidget(left, width);

        MultiLineTextWidget descriptionWidget = addText(
                left,
                24,
                screenDescription().copy().withStyle(ChatFormatting.GRAY),
                width,
                false,
                3
        );
        // Scope chips start 6 pixels below the description, which may wrap over up to three lines.
        // The settings list then starts below whatever addTopControls placed.
        int chipTop = descriptionWidget.getY() + descriptionWidget.getHeight() + 6;
        int listTop = addTopControls(left, width, chipTop);

        // Three footer slots: defaults at index 0, save at 1, done at 2.
        FooterLayout footer = footerLayout(3);
        DradavioSettingsList settingsList = addSettingsListAboveFooterWithStatus(footer, listTop);
        addScopeEnableRow(settingsList);
        // Sections are skipped when the shown scope's feature toggle is off. The enable row added
        // just above stays visible.
        if (shouldRenderCurrentScopeSections()) {
            configLayout().render(this, settingsList);
        }

        defaultsButton = footer.button(DradavioConfigText.defaults(), button -> resetToDefaults(), 0).build();
        applyTooltip(defaultsButton, Tooltip.create(DradavioConfigText.defaultsTooltip()));
        addRenderableWidget(defaultsButton);
        saveButton = footer.button(DradavioConfigText.save(), button -> requestSave(), 1).build();
        applyTooltip(saveButton, Tooltip.create(DradavioConfigText.saveTooltip()));
        addRenderableWidget(saveButton);
        doneButton = footer.button(DradavioConfigText.done(), button -> requestClose(), 2).build();
        addRenderableWidget(doneButton);
        addStatusText(footer);
        // Runs last because the footer buttons it updates only now exist.
        updateButtonStates();
    }

    @Override
    public void onClose() {
        requestClose();
    }

    /**
     * Public entry that applies a freshly resolved session immediately instead of waiting for the
     * next tick.
     */
    public final void refreshFromRemoteServerConfig() {
        refreshFromResolvedScopeSession(resolveScopeSession());
    }

    private void refreshFromResolvedScopeSession(JsonConfigScopeSession resolvedScopeSession) {
        // The decision is taken before syncSavedValuesFromDocument because the unsaved checks
        // compare drafts with the old baselines. Syncing first would count edits against new
        // values.
        ScopeRefreshDecision refreshDecision =
                resolveScopeRefreshDecision(
                        hasUnsavedClientChanges(),
                        hasUnsavedServerChanges(),
                        pendingServerUpdate,
                        resolvedScopeSession
                );
        syncSavedValuesFromDocument();
        pendingServerUpdate = refreshDecision.keepPendingServerUpdate();
        if (!pendingServerUpdate) {
            pendingServerUpdateTicks = 0;
        }
        remoteSessionController.syncAfterSessionRefresh(resolvedScopeSession);
        // Kept drafts retain the user's edits and the others reset to the new baselines. For
        // example, leaving remote multiplayer keeps client edits but drops server edits and any
        // pending update.
        replaceDrafts(
                refreshDecision.preserveClientEdits() ? localDraft : savedLocalValue,
                refreshDecision.preserveServerEdits() ? serverDraft : savedServerValue
        );
        // The session is stored before ensureScopeView and the redirect check, which both read it.
        scopeSession = resolvedScopeSession;
        ensureScopeView();
        if (shouldRedirectToIncompatibleDetailsScreen()) {
            openIncompatibleDetailsScreen(parent);
            return;
        }
        rebuildWidgetsKeepingSettingsScroll();
    }

    public final void handleServerConfigUpdateResult(JsonConfigs.ServerConfigUpdateResultPayload payload) {
        // A result with no pending update, such as one arriving after a timeout, is only logged
        // and leaves all state unchanged.
        ServerUpdateResultDecision decision =
                resolveServerUpdateResult(pendingServerUpdate, pendingServerUpdateTicks, payload.result());
        if (decision.outcome() == ServerUpdateResultOutcome.IGNORED) {
            JsonConfigs.LOGGER.debug(
                    "Ignored unsolicited or expired server config update result for {}.",
                    document.modName()
            );
            return;
        }

        pendingServerUpdate = decision.pendingServerUpdate();
        pendingServerUpdateTicks = decision.pendingServerUpdateTicks();
        switch (decision.outcome()) {
            // Unreachable, because IGNORED has already returned above.
            case IGNORED -> throw new IllegalStateException("Ignored results must return before applying UI state.");
            case SAVED -> {
                // On success the new server values become the baseline and the server draft.
                // Unsaved client edits in the local draft are kept.
                syncSavedValuesFromDocument();
                replaceDrafts(localDraft, savedServerValue);
                setTransientSuccessStatus(DradavioConfigText.serverUpdateSaved());
            }
            case MISSING_PERMISSION ->
                    setStatus(DradavioConfigText.serverUpdateRejectedPermission(), ChatFormatting.RED);
            case INCOMPATIBLE -> setStatus(DradavioConfigText.serverUpdateIncompatible(), ChatFormatting.RED);
            case UNAVAILABLE -> setStatus(DradavioConfigText.serverUpdateUnavailable(), ChatFormatting.RED);
            case FAILED -> setStatus(DradavioConfigText.serverUpdateFailed(), ChatFormatting.RED);
            default -> {
            }
        }
        // resolveServerUpdateResult sets this for every non-ignored outcome, so the locked server
        // controls come back.
        if (decision.rebuildWidgets()) {
            rebuildWidgetsKeepingSettingsScroll();
        }
    }

    /**
     * Shown in gray under the header and allowed to wrap to three lines.
     */
    protected abstract Component screenDescription();

    protected Component headerTitleMain() {
        return title;
    }

    protected Component headerTitleSuffix() {
        return Component.empty();
    }

    /**
     * Only when this is true and headerTitleUrl() is not blank is the main title drawn as a link
     * that asks before opening the URL.
     */
    protected boolean headerTitleClickable() {
        return false;
    }

    protected String headerTitleUrl() {
        return "";
    }

    protected int headerTitleLinkColor() {
        return 0xFF7FDBFF;
    }

    protected int headerTitleLinkHoverColor() {
        return 0xFFBFEFFF;
    }

    /**
     * Called for the client view's layout and also when capturing config entry keys, so it must be
     * safe to run against a throwaway builder.
     */
    protected void buildCommonConfigLayout(JsonConfigLayout.Builder<T> builder) {
    }

    protected boolean hasManagedServerSettingsSections() {
        return false;
    }

    protected boolean hasClientConfigView() {
        return false;
    }

    /**
     * A server view exists when there are managed server sections or a server features toggle.
     */
    protected boolean hasServerConfigView() {
        return hasManagedServerSettingsSections() || hasServerFeaturesToggle();
    }

    /**
     * Controls whether remote config requests, refreshes and session resolution include the server
     * scope. By default it follows the server view.
     */
    protected boolean supportsRemoteServerConfig() {
        return hasServerConfigView();
    }

    /**
     * Default texts for the remote availability placeholders, worded with the mod name and the
     * document's incompatibility details.
     */
    protected RemoteServerSectionCopy remoteServerSectionCopy() {
        return new RemoteServerSectionCopy(
                DradavioConfigText.sharedServerSettingsSection(),
                DradavioConfigText.sharedServerSettingsPending(document.modName()),
                DradavioConfigText.sharedServerSettingsUnavailable(document.modName()),
                DradavioConfigText.sharedServerSettingsIncompatible(
                        document.modName(),
                        document.incompatibleVersionDetails()
                )
        );
    }

    /**
     * Called only when hasManagedServerSettingsSections() is true, both for the server view and
     * for key capture.
     */
    protected void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<T> builder) {
    }

    /**
     * Checked before saving, before switching views, and when setting the save button and its
     * tooltip.
     */
    protected boolean hasInvalidEditableFields() {
        return hasInvalidTextControls();
    }

    /**
     * The feature hooks below default to no toggle, a disabled reading and an unchanged value. A
     * subclass that enables a toggle must override the matching reader and writer.
     */
    protected boolean hasClientFeaturesToggle() {
        return false;
    }

    protected boolean hasServerFeaturesToggle() {
        return false;
    }

    protected Component clientFeaturesLabel() {
        return DradavioConfigText.featuresEnabled();
    }

    /**
     * The tooltip describes the three-way mode cycle when inheritance is supported, and the plain
     * on/off toggle otherwise.
     */
    protected Component clientFeaturesTooltip() {
        if (supportsClientServerSettingsInheritance()) {
            return DradavioConfigText.clientFeaturesModeTooltip();
        }
        return DradavioConfigText.clientFeaturesTooltip(document.modName());
    }

    protected Component serverFeaturesLabel() {
        return DradavioConfigText.featuresEnabled();
    }

    protected Component serverFeaturesTooltip() {
        return DradavioConfigText.serverFeaturesTooltip(document.modName());
    }

    protected boolean clientFeaturesEnabled(T value) {
        return false;
    }

    protected boolean serverFeaturesEnabled(T value) {
        return false;
    }

    protected T withClientFeaturesEnabled(T value, boolean enabled) {
        return value;
    }

    protected T withServerFeaturesEnabled(T value, boolean enabled) {
        return value;
    }

    protected final T defaultValue() {
        return document.defaultValue();
    }

    protected final T localDraft() {
        return localDraft;
    }

    protected final T serverDraft() {
        return serverDraft;
    }

    protected final T savedLocalValue() {
        return savedLocalValue;
    }

    protected final T savedServerValue() {
        return savedServerValue;
    }

    /**
     * Client values as they take effect, combining the local and server drafts according to
     * whether server settings are available.
     */
    protected final T displayedClientDraft() {
        return document.effectiveClientValue(localDraft, serverDraft, scopeSession.serverSettingsAvailable());
    }

    protected final T displayedSavedClientValue() {
        return document.effectiveClientValue(savedLocalValue, savedServerValue, scopeSession.serverSettingsAvailable());
    }

    /**
     * Passes the defaults as both inputs, so the result is the effective client value a fresh
     * config would have.
     */
    protected final T displayedDefaultClientValue() {
        T defaults = defaultValue();
        return document.effectiveClientValue(defaults, defaults, scopeSession.serverSettingsAvailable());
    }

    protected final JsonConfigScopeSession scopeSession() {
        return scopeSession;
    }

    protected final JsonConfigScreenMode screenMode() {
        return scopeSession.mode();
    }

    /**
     * Any scope other than CLIENT maps to the server draft.
     */
    protected final T valueForScope(ConfigScope scope) {
        return scope == ConfigScope.CLIENT ? localDraft : serverDraft;
    }

    /**
     * Replaces only the draft of the given scope. Because replaceDrafts aligns drafts outside
     * remote multiplayer, an edit can show up in both drafts.
     */
    protected final void updateScope(ConfigScope scope, UnaryOperator<T> updater) {
        if (scope == ConfigScope.CLIENT) {
            replaceDrafts(updater.apply(localDraft), serverDraft);
            return;
        }
        replaceDrafts(localDraft, updater.apply(serverDraft));
    }

    protected final void updateLocal(UnaryOperator<T> updater) {
        replaceDrafts(updater.apply(localDraft), serverDraft);
    }

    protected final void updateServer(UnaryOperator<T> updater) {
        replaceDrafts(localDraft, updater.apply(serverDraft));
    }

    /**
     * Client scope is always editable. Server scope is editable outside remote multiplayer, or
     * when the remote config allows editing and no update is pending.
     */
    protected final boolean scopeEditable(ConfigScope scope) {
        return scope == ConfigScope.CLIENT || !isRemoteMultiplayer() || serverControlsEditable();
    }

    protected final boolean clientSettingInheritedFromServer(String rawPropertyKey) {
        // The registry may be null before the first capture. hasOverlappingClientServerSettings
        // runs first and captures it, so by the null check it is normally set.
        return clientOverlappingSettingsInherited()
                && hasOverlappingClientServerSettings()
                && configEntryKeyRegistry != null
                && configEntryKeyRegistry.overlaps(normalizeConfigEntryKey(rawPropertyKey));
    }

    /**
     * Reads remoteMultiplayer from the resolved session rather than from the live client state
     * that isRemoteMultiplayer uses.
     */
    protected final boolean serverScopeEditable() {
        return !scopeSession.remoteMultiplayer() || scopeSession.remoteServerConfigEditable();
    }

    private boolean serverControlsEditable() {
        // Adds the pending-update lock on top of the session's edit permission.
        return serverControlsEditable(serverScopeEditable(), pendingServerUpdate);
    }

    protected final boolean serverSettingsAvailable() {
        return scopeSession.serverSettingsAvailable();
    }

    protected final boolean isRemoteMultiplayer() {
        // True only when a world is loaded and no integrated server runs. It is false in the main
        // menu, in singleplayer, and whenever minecraft is null.
        return minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer();
    }

    /**
     * Each view shows only when the subclass offers it and the current scope view selects it.
     */
    protected final boolean showingClientConfigView() {
        return hasClientConfigView() && currentScopeView() == ScopeView.CLIENT;
    }

    protected final boolean showingServerConfigView() {
        return hasServerConfigView() && currentScopeView() == ScopeView.SERVER;
    }

    protected final int configuredServerPlayerLimit() {
        return scopeSession.remoteServerPlayerLimit();
    }

    protected final boolean hasRemoteServerConfig() {
        return scopeSession.remoteServerConfigAvailable();
    }

    protected final boolean awaitingRemoteServerConfig() {
        return scopeSession.awaitingRemoteServerConfig();
    }

    protected final boolean serverSettingsIncompatible() {
        return scopeSession.remoteServerConfigIncompatible();
    }

    /**
     * Adds three sections with the same title that cover the remote config states. The third shows
     * only when the server is not awaited, not incompatible, and its settings are unavailable.
     */
    protected final void addRemoteServerAvailabilitySections(
            JsonConfigLayout.Builder<T> builder,
            Component title,
            Component pendingDescription,
            Component unavailableDescription,
            Component incompatibleDescription
    ) {
        builder.section(title)
                .visible(screen -> awaitingRemoteServerConfig())
                .intro(pendingDescription, screen -> false)
                .done()
                .section(title)
                .visible(screen -> serverSettingsIncompatible())
                .intro(incompatibleDescription, screen -> false)
                .done()
                .section(title)
                .visible(
                        screen -> !awaitingRemoteServerConfig()
                                && !serverSettingsIncompatible()
                                && !serverSettingsAvailable()
                )
                .intro(unavailableDescription, screen -> false)
                .done();
    }

    /**
     * The status is kept while an update is pending so the pending message is not wiped by an
     * edit. Rebuilding also refreshes the button states through init.
     */
    protected final void onDraftChanged(boolean rebuildWidgets) {
        if (shouldClearStatusOnControlChange(pendingServerUpdate)) {
            clearStatus();
        }
        if (rebuildWidgets) {
            rebuildWidgetsKeepingSettingsScroll();
            return;
        }
        updateButtonStates();
    }

    /**
     * Wraps addBooleanSetting with the label and tooltip derived from the property key. The
     * ".tooltip" suffix gives the tooltip its scope metadata.
     */
    protected final void addConfigBooleanSetting(
            JsonConfigLayout.SectionBuilder<T> section,
            String rawPropertyKey,
            Predicate<JsonConfigScreen<T>> visible,
            Predicate<JsonConfigScreen<T>> editable,
            Predicate<JsonConfigScreen<T>> current,
            Predicate<JsonConfigScreen<T>> defaultValue,
            Predicate<JsonConfigScreen<T>> savedValue,
            BiConsumer<JsonConfigScreen<T>, Boolean> setter,
            boolean rebuildOnChange,
            int hierarchyLevel
    ) {
        addBooleanSetting(
                section,
                visible,
                screen -> configEntryText(rawPropertyKey),
                screen -> configEntryText(rawPropertyKey, ".tooltip"),
                editable,
                current,
                defaultValue,
                savedValue,
                setter,
                rebuildOnChange,
                hierarchyLevel
        );
    }

    protected final void addBooleanSetting(
            JsonConfigLayout.SectionBuilder<T> section,
            Predicate<JsonConfigScreen<T>> visible,
            Function<JsonConfigScreen<T>, Component> labelFactory,
            Function<JsonConfigScreen<T>, Component> tooltipFactory,
            Predicate<JsonConfigScreen<T>> editable,
            Predicate<JsonConfigScreen<T>> current,
            Predicate<JsonConfigScreen<T>> defaultValue,
            Predicate<JsonConfigScreen<T>> savedValue,
            BiConsumer<JsonConfigScreen<T>, Boolean> setter,
            boolean rebuildOnChange,
            int hierarchyLevel
    ) {
        // Registers the setting on the section. The predicates and setter are evaluated later,
        // each time the layout renders or a value changes.
        section.booleanSetting(setting -> setting
                .visible(visible)
                .label(labelFactory)
                .tooltip(tooltipFactory)
                .editable(editable)
                .current(current)
                .defaultValue(defaultValue)
                .savedValue(savedValue)
                .setter(setter)
                .rebuildOnChange(rebuildOnChange)
                .hierarchyLevel(hierarchyLevel));
    }

    @Override
    public final JsonConfigScreen<T> screen() {
        return this;
    }

    /**
     * The JsonConfigLayoutHost methods below pass through to the DradavioConfigScreen base, so
     * layout code can reach protected helpers through the interface.
     */
    @Override
    public final DradavioCheckbox addBooleanControl(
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
        return addResettableBooleanControl(
                settingsList,
                label,
                visibleDescription,
                featureTooltip,
                selected,
                editable,
                setter,
                differsFromDefault,
                differsFromSaved,
                resetAction,
                extraTrailingWidgets,
                hierarchyLevel
        );
    }

    @Override
    public final EditBox addTextControl(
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
    ) {
        // Adapts the layout's validator to the base screen's validation type. A null validator or
        // a null result counts as valid.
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
                value -> toLegacyTextValidation(validator == null ? null : validator.apply(value))
        );
    }

    @Override
    public final void applyReset(Runnable resetAction) {
        resetField(resetAction);
    }

    @Override
    public final Component unsavedMarker(Component label, boolean unsaved) {
        return withUnsavedMarker(label, unsaved);
    }

    @Override
    public final int contentWidth() {
        return super.contentWidth();
    }

    @Override
    public final int hierarchyIndent(int hierarchyLevel) {
        return super.hierarchyIndent(hierarchyLevel);
    }

    @Override
    public final int fieldResetButtonWidth() {
        return FIELD_RESET_BUTTON_WIDTH;
    }

    @Override
    public final int fieldResetButtonGap() {
        return FIELD_RESET_BUTTON_GAP;
    }

    @Override
    public final DradavioIconButton fieldResetButton(boolean active, Runnable resetAction) {
        return super.fieldResetButton(active, resetAction);
    }

    @Override
    public final DradavioIconButton lockIndicator() {
        return super.lockIndicator();
    }

    @Override
    public final void rebuildKeepingScroll() {
        rebuildWidgetsKeepingSettingsScroll();
    }

    @Override
    public final void addSectionHeader(DradavioSettingsList settingsList, Component title, boolean emphasized) {
        super.addSectionHeader(settingsList, title, emphasized);
    }

    @Override
    public final void addSectionIntro(
            DradavioSettingsList settingsList,
            Component description,
            boolean editable,
            int hierarchyLevel
    ) {
        super.addSectionIntro(settingsList, description, editable, hierarchyLevel);
    }

    /**
     * Only an explicitly invalid result produces invalid text with its message. A null result or a
     * valid one gives validText().
     */
    private DradavioConfigScreen.TextValidation toLegacyTextValidation(JsonConfigTextValidation validation) {
        if (validation != null && !validation.valid()) {
            return invalidText(validation.message());
        }
        return validText();
    }

    /**
     * Chooses tooltip text in priority order: inherited-from-server, then client-overrides-server,
     * then a lock reason for non-editable controls in remote multiplayer, then the plain
     * normalized tooltip.
     */
    @Override
    public final Tooltip tooltip(Component featureTooltip, boolean editable) {
        Component effectiveTooltip = autoAnnotatedTooltip(featureTooltip);
        if (shouldShowClientInheritedFromServerTooltip(effectiveTooltip)) {
            return Tooltip.create(clientInheritedTooltip(effectiveTooltip));
        }
        if (shouldShowClientOverridesServerTooltip(effectiveTooltip)) {
            return Tooltip.create(clientOverridesTooltip(effectiveTooltip));
        }
        // Non-editable client controls get no lock reason. For server controls the reason follows
        // the session: pending, incompatible, no remote config, and otherwise missing permission.
        if (!editable && isRemoteMultiplayer()) {
            if (showingClientConfigView()) {
                return Tooltip.create(DradavioConfigText.normalizedTooltip(effectiveTooltip));
            }
            if (awaitingRemoteServerConfig()) {
                return Tooltip.create(DradavioConfigText.serverConfigPendingLockedTooltip(effectiveTooltip));
            }
            if (serverSettingsIncompatible()) {
                return Tooltip.create(
                        DradavioConfigText.serverConfigIncompatibleLockedTooltip(
                                effectiveTooltip,
                                document.incompatibleVersionDetails()
                        )
                );
            }
            if (!hasRemoteServerConfig()) {
                return Tooltip.create(DradavioConfigText.serverConfigUnavailableLockedTooltip(effectiveTooltip));
            }
            return Tooltip.create(DradavioConfigText.serverConfigPermissionLockedTooltip(effectiveTooltip));
        }
        return Tooltip.create(DradavioConfigText.normalizedTooltip(effectiveTooltip));
    }

    @Override
    protected void onControlChanged() {
        if (shouldClearStatusOnControlChange(pendingServerUpdate)) {
            clearStatus();
        }
        updateButtonStates();
    }

    /**
     * Returns the y where the settings list starts. With no scopes it returns startY unchanged,
     * and otherwise it places the chips on one row if they fit or stacks them.
     */
    private int addTopControls(int left, int contentWidth, int startY) {
        List<ConfigScope> scopes = topControlScopes();
        if (scopes.isEmpty()) {
            return startY;
        }
        if (canRenderInlineScopeHeaderControls(scopes, contentWidth)) {
            return addInlineScopeHeaderControls(left, contentWidth, startY, scopes);
        }
        return addStackedScopeHeaderControls(left, contentWidth, startY, scopes);
    }

    private void requestSave() {
        // Invalid fields are reported before the unsaved check, so pressing save with invalid
        // input always explains why nothing happened.
        if (hasInvalidEditableFields()) {
            setStatus(DradavioConfigText.fixInvalidFields(), ChatFormatting.RED);
            return;
        }
        if (!hasUnsavedChanges()) {
            return;
        }
        saveCurrentSettings();
    }

    private void requestClose() {
        // A pending update blocks closing even when there are unsaved edits.
        switch (resolveCloseRequest(hasUnsavedChanges(), pendingServerUpdate)) {
            case CLOSE -> closeToParent();
            case CONFIRM_DISCARD -> confirmDiscardChanges(this::closeToParent);
            case WAIT_FOR_SERVER_UPDATE -> setStatus(DradavioConfigText.serverUpdatePending(), ChatFormatting.YELLOW);
        }
    }

    /**
     * Saves the local file first, then sends any server update, and applies the combined decision.
     * For example, a local save with a pending server send syncs the baselines but keeps the
     * server draft and rebuilds without a success message.
     */
    private boolean saveCurrentSettings() {
        try {
            boolean localSaved = saveLocalIfNeeded();
            ServerSaveOutcome serverSaveOutcome = saveServerIfNeeded();
            SaveCompletionDecision completion = resolveSaveCompletion(localSaved, serverSaveOutcome);
            if (completion.syncSavedValues()) {
                // Captured before the sync because the preserved draft must be the one sent, not
                // one rebuilt from the new baselines.
                T serverDraftBeforeSync = serverDraft;
                syncSavedValuesFromDocument();
                replaceDrafts(
                        savedLocalValue,
                        completion.preserveServerDraft() ? serverDraftBeforeSync : savedServerValue
                );
            }
            if (completion.showLocalSaveSuccess()) {
                setTransientSuccessStatus(localSaveSuccessStatus());
            } else if (completion.clearStatus()) {
                clearStatus();
            }
            if (completion.rebuildWidgets()) {
                rebuildWidgetsKeepingSettingsScroll();
            }
            // Reports true when something was written or sent.
            return localSaved || serverSaveOutcome == ServerSaveOutcome.PENDING;
        } catch (IOException exception) {
            setStatus(DradavioConfigText.saveFailed(), ChatFormatting.RED);
            JsonConfigs.LOGGER.warn("Could not save local JSON config for {}.", document.modName(), exception);
            return false;
        } catch (RuntimeException exception) {
            setStatus(DradavioConfigText.saveFailed(), ChatFormatting.RED);
            JsonConfigs.LOGGER.warn("Could not prepare or save JSON config for {}.", document.modName(), exception);
            return false;
        }
    }

    private boolean saveLocalIfNeeded() throws IOException {
        // In remote multiplayer only client edits reach the local file. Otherwise server-scope
        // edits are saved locally too, because the local file holds both scopes.
        if (!hasUnsavedClientChanges() && (isRemoteMultiplayer() || !hasUnsavedServerChanges())) {
            return false;
        }
        T next = localDraft;
        // Outside remote multiplayer the server draft's server scope is merged into the value
        // written.
        if (!isRemoteMultiplayer()) {
            next = document.copyScope(next, serverDraft, ConfigScope.SERVER);
        }
        // Skips the write when the merged value already equals what the document holds. For
        // example, edits that were undone give false even though the drafts changed.
        if (!next.equals(document.currentLocalValue())) {
            // Passes the integrated server when one runs, otherwise null.
            document.saveLocal(next, activeLocalServer());
            return true;
        }
        return false;
    }

    private Component localSaveSuccessStatus() {
        if (showingClientConfigView()) {
            return DradavioConfigText.clientConfigSaved();
        }
        if (showingServerConfigView()) {
            return DradavioConfigText.serverUpdateSaved();
        }
        return DradavioConfigText.configSaved();
    }

    /**
     * Checks run in order: config availability, then permission, then whether the update channel
     * can send. Each rejection sets its own status and refreshes the buttons.
     */
    private ServerSaveOutcome saveServerIfNeeded() {
        if (!isRemoteMultiplayer() || !hasUnsavedServerChanges()) {
            return ServerSaveOutcome.NOT_NEEDED;
        }
        if (!hasRemoteServerConfig()) {
            setStatus(DradavioConfigText.serverUpdateUnavailable(), ChatFormatting.RED);
            updateButtonStates();
            return ServerSaveOutcome.REJECTED;
        }
        if (!serverScopeEditable()) {
            setStatus(DradavioConfigText.serverUpdateRejectedPermission(), ChatFormatting.RED);
            updateButtonStates();
            return ServerSaveOutcome.REJECTED;
        }
        try {
            if (!ClientPlayNetworking.canSend(JsonConfigs.updateType(document.modId()))) {
                setStatus(DradavioConfigText.serverUpdateUnavailable(), ChatFormatting.RED);
                updateButtonStates();
                return ServerSaveOutcome.REJECTED;
            }
            // The payload carries only the server scope of the draft, encoded as a string, plus
            // the network protocol and schema versions.
            ClientPlayNetworking.send(new JsonConfigs.ServerConfigUpdatePayload(
                    document.modId(),
                    document.encodeScopeToString(serverDraft, ConfigScope.SERVER),
                    JsonConfigs.NETWORK_PROTOCOL_VERSION,
                    document.schemaVersion()
            ));
        } catch (RuntimeException exception) {
            setStatus(DradavioConfigText.serverUpdateSendFailed(), ChatFormatting.RED);
            JsonConfigs.LOGGER.warn("Could not send a server config update for {}.", document.modName(), exception);
            updateButtonStates();
            return ServerSaveOutcome.REJECTED;
        }
        // The pending state starts only after a successful send, so a failed send leaves the
        // controls unlocked.
        pendingServerUpdate = true;
        pendingServerUpdateTicks = 0;
        setStatus(DradavioConfigText.serverUpdatePending(), ChatFormatting.YELLOW);
        updateButtonStates();
        return ServerSaveOutcome.PENDING;
    }

    /**
     * Resets only the scope currently shown. In the client view only client values reset. In the
     * server view outside remote multiplayer both drafts reset their server scope. In remote
     * multiplayer the server scope resets only when editable and available.
     */
    private void resetToDefaults() {
        T defaults = defaultValue();
        T nextLocalDraft = localDraft;
        T nextServerDraft = serverDraft;
        if (showingClientConfigView()) {
            nextLocalDraft = document.copyScope(nextLocalDraft, defaults, ConfigScope.CLIENT);
        }
        if (showingServerConfigView() && !isRemoteMultiplayer()) {
            nextLocalDraft = document.copyScope(nextLocalDraft, defaults, ConfigScope.SERVER);
            nextServerDraft = document.copyScope(nextServerDraft, defaults, ConfigScope.SERVER);
        } else if (showingServerConfigView() && serverControlsEditable() && hasRemoteServerConfig()) {
            nextServerDraft = document.copyScope(nextServerDraft, defaults, ConfigScope.SERVER);
        }
        // Replacing the drafts also re-aligns them outside remote multiplayer, and the rebuild
        // refreshes every control.
        replaceDrafts(nextLocalDraft, nextServerDraft);
        clearStatus();
        rebuildWidgetsKeepingSettingsScroll();
    }

    private void updateButtonStates() {
        if (unsavedChangesWidget != null) {
            // The marker text is recomputed and re-aligned each time because its width changes
            // between empty and the unsaved label.
            unsavedChangesWidget.setMessage(hasUnsavedChanges()
                    ? DradavioConfigText.unsavedChanges().copy().withStyle(ChatFormatting.GRAY)
                    : Component.empty());
            positionUnsavedChangesWidget(contentLeft(), contentWidth());
        }

        if (saveButton != null) {
            boolean invalidEditableFields = hasInvalidEditableFields();
            // Save needs unsaved edits, no pending update and no invalid fields. Its tooltip
            // explains when invalid fields are the reason it is off.
            saveButton.active = hasUnsavedChanges() && !pendingServerUpdate && !invalidEditableFields;
            saveButton.setTooltip(Tooltip.create(invalidEditableFields
                    ? DradavioConfigText.saveTooltipFixInvalidFields()
                    : DradavioConfigText.saveTooltip()));
        }
        if (defaultsButton != null) {
            // Defaults is offered only when the shown scope has editable values away from their
            // defaults.
            defaultsButton.active = hasNonDefaultEditableValues() && !pendingServerUpdate;
        }
        if (doneButton != null) {
            doneButton.active = !pendingServerUpdate;
        }
    }

    private boolean hasUnsavedChanges() {
        return hasUnsavedClientChanges() || hasUnsavedServerChanges();
    }

    private boolean hasUnsavedClientChanges() {
        // Compares the whole local draft, so server-scope differences in it also count outside
        // remote multiplayer.
        return !localDraft.equals(savedLocalValue);
    }

    private boolean hasUnsavedServerChanges() {
        // Outside remote multiplayer the server scope's baseline is the local file's value. Only a
        // remote session compares against the server baseline. Only server-scope fields are
        // compared.
        T baseline = scopeSession.remoteMultiplayer() ? savedServerValue : savedLocalValue;
        return !document.scopeEquals(serverDraft, baseline, ConfigScope.SERVER);
    }

    private boolean hasNonDefaultEditableValues() {
        T defaults = defaultValue();
        if (showingClientConfigView() && !document.scopeEquals(localDraft, defaults, ConfigScope.CLIENT)) {
            return true;
        }
        // Server-scope defaults count only when those values can be changed here: outside remote
        // multiplayer, or with an available and editable remote config.
        if (showingServerConfigView()
                && (!isRemoteMultiplayer() || hasRemoteServerConfig() && serverControlsEditable())) {
            return !document.scopeEquals(serverDraft, defaults, ConfigScope.SERVER);
        }
        return false;
    }

    private void tickPendingServerUpdateTimeout() {
        // Applies the counter step every tick. A timeout clears the pending state, reports it, and
        // rebuilds so locked controls reopen.
        ServerUpdateTimeoutDecision decision =
                resolveServerUpdateTimeout(pendingServerUpdate, pendingServerUpdateTicks);
        pendingServerUpdate = decision.pendingServerUpdate();
        pendingServerUpdateTicks = decision.pendingServerUpdateTicks();
        if (!decision.timedOut()) {
            return;
        }
        setStatus(DradavioConfigText.serverUpdateTimedOut(), ChatFormatting.RED);
        rebuildWidgetsKeepingSettingsScroll();
    }

    private void syncSavedValuesFromDocument() {
        savedLocalValue = document.currentLocalValue();
        // Depending on resolveSavedServerValue, the previous server baseline can be kept while
        // connected remotely without an available config.
        savedServerValue = resolveSavedServerValue(
                savedServerValue,
                document.currentServerValueForClient(),
                isRemoteMultiplayer(),
                document.hasRemoteServerConfig()
        );
    }

    private void closeToParent() {
        // Does nothing when minecraft is null.
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    /**
     * Forces a lone available view, moves a remote client-only session from the server view to the
     * client view, picks an initial view, and moves off a view that disappeared.
     */
    private void ensureScopeView() {
        boolean hasClientView = hasClientConfigView();
        boolean hasServerView = hasServerConfigView();
        if (!hasServerView && hasClientView) {
            scopeView = ScopeView.CLIENT;
            return;
        }
        if (!hasClientView && hasServerView) {
            scopeView = ScopeView.SERVER;
            return;
        }
        if (hasClientView
                && isRemoteMultiplayer()
                && scopeSession.clientOnlyMultiplayer()
                && scopeView == ScopeView.SERVER) {
            scopeView = ScopeView.CLIENT;
            return;
        }
        // With neither view offered this selects SERVER. Both showing* checks then fail, so no
        // scope sections render.
        if (scopeView == null) {
            scopeView = hasClientView ? ScopeView.CLIENT : ScopeView.SERVER;
            return;
        }
        if (scopeView == ScopeView.CLIENT && !hasClientView) {
            scopeView = hasServerView ? ScopeView.SERVER : ScopeView.CLIENT;
            return;
        }
        if (scopeView == ScopeView.SERVER && !hasServerView) {
            scopeView = hasClientView ? ScopeView.CLIENT : ScopeView.SERVER;
        }
    }

    private ScopeView currentScopeView() {
        // Re-checks the view before each read, so a change in what the subclass offers is picked
        // up. A null view reads as CLIENT.
        ensureScopeView();
        return scopeView == null ? ScopeView.CLIENT : scopeView;
    }

    private void switchScopeView(ScopeView scopeView) {
        ensureScopeView();
        if (this.scopeView == scopeView) {
            return;
        }
        // Switching is blocked while any field is invalid, because the rebuild would discard the
        // invalid text.
        if (hasInvalidEditableFields()) {
            setStatus(DradavioConfigText.fixInvalidFields(), ChatFormatting.RED);
            return;
        }
        this.scopeView = scopeView;
        rebuildWidgetsKeepingSettingsScroll();
    }

    /**
     * Captures the key registry before the first build so layout callbacks can query overlaps. The
     * client view gets the common layout. The server view gets availability placeholders in remote
     * multiplayer, then the managed sections.
     */
    private JsonConfigLayout<T> configLayout() {
        if (configLayout == null) {
            ensureConfigEntryKeyRegistry();
            JsonConfigLayout.Builder<T> builder = JsonConfigLayout.builder();
            if (showingClientConfigView()) {
                buildCommonConfigLayout(builder);
            }
            if (hasManagedServerSettingsSections() && showingServerConfigView()) {
                RemoteServerSectionCopy remoteCopy = remoteServerSectionCopy();
                if (isRemoteMultiplayer()) {
                    addRemoteServerAvailabilitySections(
                            builder,
                            remoteCopy.title(),
                            remoteCopy.pendingDescription(),
                            remoteCopy.unavailableDescription(),
                            remoteCopy.incompatibleDescription()
                    );
                }
                buildManagedServerConfigLayout(builder.serverSections());
            }
            configLayout = builder.build();
        }
        return configLayout;
    }

    private MinecraftServer activeLocalServer() {
        if (minecraft != null && minecraft.hasSingleplayerServer()) {
            return minecraft.getSingleplayerServer();
        }
        return null;
    }

    /**
     * Right-aligns the marker inside the content area. For example, left 10, width 300 and message
     * 60 give x 250. A message wider than the content is pinned to left.
     */
    private void positionUnsavedChangesWidget(int left, int contentWidth) {
        if (unsavedChangesWidget == null) {
            return;
        }
        int messageWidth = font.width(unsavedChangesWidget.getMessage());
        unsavedChangesWidget.setX(Math.max(left, left + contentWidth - messageWidth));
    }

    /**
     * Strips, in order, the modId + ".config." prefix, one of client_ or server_, then modId +
     * "_". For example, with modId "mymod", "mymod.config.server_mymod_limit" becomes "limit". A
     * null key throws.
     */
    private String normalizeConfigEntryKey(String rawPropertyKey) {
        String key = Objects.requireNonNull(rawPropertyKey).trim();
        String directPrefix = document.modId() + ".config.";
        if (key.startsWith(directPrefix)) {
            key = key.substring(directPrefix.length());
        }
        if (key.startsWith("client_")) {
            key = key.substring("client_".length());
        } else if (key.startsWith("server_")) {
            key = key.substring("server_".length());
        }
        String modScopePrefix = document.modId() + "_";
        if (key.startsWith(modScopePrefix)) {
            key = key.substring(modScopePrefix.length());
        }
        return key;
    }

    private ConfigScope configScope(String rawPropertyKey) {
        // The scope comes from the raw key's prefix, falling back to the shown view.
        return resolveConfigScope(rawPropertyKey, showingServerConfigView());
    }

    /**
     * Every chip uses the same width, bounded to the content width, plus gaps between neighbors.
     * For example, two 90-pixel chips need 196 pixels.
     */
    private boolean canRenderInlineScopeHeaderControls(List<ConfigScope> scopes, int contentWidth) {
        int selectorChipWidth = boundedToContentWidth(scopeSelectorChipWidth(), contentWidth);
        int totalWidth = selectorChipWidth * scopes.size()
                + Math.max(0, scopes.size() - 1) * SCOPE_GROUP_GAP;
        return totalWidth <= contentWidth;
    }

    private int addInlineScopeHeaderControls(int left, int contentWidth, int y, List<ConfigScope> scopes) {
        int selectorChipWidth = boundedToContentWidth(scopeSelectorChipWidth(), contentWidth);
        int nextX = left;
        for (ConfigScope scope : scopes) {
            renderScopeHeaderSegment(scope, nextX, y, selectorChipWidth);
            nextX += selectorChipWidth + SCOPE_GROUP_GAP;
        }
        // All chips share one row at y, and the list starts 20 plus 10 pixels lower.
        return y + 20 + 10;
    }

    private int addStackedScopeHeaderControls(int left, int contentWidth, int startY, List<ConfigScope> scopes) {
        int selectorChipWidth = boundedToContentWidth(scopeSelectorChipWidth(), contentWidth);
        int currentY = startY;
        for (ConfigScope scope : scopes) {
            renderScopeHeaderSegment(scope, left, currentY, selectorChipWidth);
            // Each stacked chip takes 24 pixels, and 6 more are added after the last one.
            currentY += 24;
        }
        return currentY + 6;
    }

    private void renderScopeHeaderSegment(ConfigScope scope, int x, int y, int selectorChipWidth) {
        addScopeSelectorChip(scope, x, y, selectorChipWidth);
    }

    /**
     * Adds the features header, intro and mode row only when the shown scope has a feature toggle.
     * Server scope also needs its settings available.
     */
    private void addScopeEnableRow(DradavioSettingsList settingsList) {
        ConfigScope scope = currentShownScope();
        if (scope == null) {
            return;
        }
        if (!hasTopControlFeatureToggle(scope)) {
            return;
        }
        if (scope == ConfigScope.SERVER && !serverSettingsAvailable()) {
            return;
        }

        boolean editable = scopeEditable(scope);
        addSectionHeader(settingsList, scopeFeaturesSectionTitle(scope), editable);
        addSectionIntro(settingsList, scopeFeaturesSectionDescription(scope), editable, 0);
        // Client scope uses the three-way mode row when inheritance is supported, and otherwise
        // the same on/off row as the server.
        if (scope == ConfigScope.CLIENT && usesClientFeaturesModeCycle()) {
            addClientFeaturesModeRow(settingsList, editable);
            settingsList.addSpacer(6);
            return;
        }
        addBinaryFeaturesModeRow(settingsList, scope, editable);
        settingsList.addSpacer(6);
    }

    private void addBinaryFeaturesModeRow(DradavioSettingsList settingsList, ConfigScope scope, boolean editable) {
        // The label is dimmed when not editable. The tooltip names the default state, reusing the
        // client mode labels for either scope.
        boolean currentEnabled = currentFeatureEnabled(scope);
        addFeaturesModeButtonRow(
                settingsList,
                editable
                        ? featureToggleModeLabel(currentEnabled)
                        : featureToggleModeLabel(currentEnabled).copy().withStyle(ChatFormatting.DARK_GRAY),
                featureDiffersFromSaved(scope),
                featureDiffersFromDefault(scope),
                DradavioConfigText
                        .tooltipWithDefaultValue(scopeFeatureTooltip(scope), featureToggleModeLabel(defaultFeatureEnabled(scope))),
                editable,
                () -> {
                    // Reads the current state at click time, then rebuilds so the row shows the
                    // new state.
                    setFeatureEnabled(scope, !currentFeatureEnabled(scope));
                    onDraftChanged(true);
                },
                () -> {
                    setFeatureEnabled(scope, defaultFeatureEnabled(scope));
                    onDraftChanged(true);
                }
        );
    }

    private void addClientFeaturesModeRow(DradavioSettingsList settingsList, boolean editable) {
        ClientFeaturesMode currentMode = currentClientFeaturesMode();
        addFeaturesModeButtonRow(
                settingsList,
                editable
                        ? clientFeaturesModeLabel(currentMode)
                        : clientFeaturesModeLabel(currentMode).copy().withStyle(ChatFormatting.DARK_GRAY),
                featureModeDiffersFromSaved(),
                featureModeDiffersFromDefault(),
                DradavioConfigText.clientFeaturesModeTooltip(
                        clientFeaturesModeLabel(defaultClientFeaturesMode())
                ),
                editable,
                () -> {
                    // currentMode is captured when the row is built. The rebuild after each click
                    // recreates the row, so the next click reads the updated mode.
                    updateLocal(value -> withClientFeaturesMode(value, nextClientFeaturesMode(currentMode)));
                    onDraftChanged(true);
                },
                () -> {
                    updateLocal(value -> withClientFeaturesMode(value, defaultClientFeaturesMode()));
                    onDraftChanged(true);
                }
        );
    }

    /**
     * Builds one full-width value button that cycles on click. Its trailing slot holds a reset
     * button when editable and a lock indicator otherwise.
     */
    private void addFeaturesModeButtonRow(
            DradavioSettingsList settingsList,
            Component label,
            boolean differsFromSaved,
            boolean differsFromDefault,
            Component featureTooltip,
            boolean editable,
            Runnable cycleAction,
            Runnable resetAction
    ) {
        // The button width leaves room for the trailing reset control and gap, and is at least 1
        // pixel.
        Button button = new DradavioValueButton(
                0,
                0,
                Math.max(1, contentWidth() - fieldResetButtonWidth() - fieldResetButtonGap()),
                20,
                withUnsavedMarker(label, differsFromSaved),
                ignored -> cycleAction.run(),
                editable
        );
        applyTooltip(button, tooltip(featureTooltip, editable));
        AbstractWidget trailingMarker = editable ? fieldResetButton(differsFromDefault, resetAction) : lockIndicator();
        settingsList.addControl(button, trailingMarker, 0, fieldResetButtonGap());
    }

    /**
     * Client chip first, then server, each only when the subclass offers that view.
     */
    private List<ConfigScope> topControlScopes() {
        List<ConfigScope> scopes = new ArrayList<>(2);
        if (hasClientConfigView()) {
            scopes.add(ConfigScope.CLIENT);
        }
        if (hasServerConfigView()) {
            scopes.add(ConfigScope.SERVER);
        }
        return scopes;
    }

    private boolean hasTopControlFeatureToggle(ConfigScope scope) {
        return scope == ConfigScope.CLIENT ? hasClientFeaturesToggle() : hasServerFeaturesToggle();
    }

    /**
     * Builds one scope chip. Its palette follows selection. Its text dims when the scope is
     * unavailable or its toggle is off, and its pip shows the unavailable state or the toggle
     * state.
     */
    private void addScopeSelectorChip(ConfigScope scope, int x, int y, int minWidth) {
        boolean switchable = scopeSelectorSwitchable(scope);
        boolean selected = scopeViewSelected(scope);
        boolean hasToggle = hasTopControlFeatureToggle(scope);
        boolean unavailable = scopeSelectorShowsRemoteUnavailableStatus(scope);
        boolean enabled = hasToggle && currentFeatureEnabled(scope);
        StatusChipPalette palette = selected ? SCOPE_CHIP_PALETTE : SCOPE_CHIP_UNSELECTED_PALETTE;
        // Without a toggle the text stays normal unless the remote config is unavailable.
        int textColor = !unavailable && (!hasToggle || enabled) ? palette.textColor() : SCOPE_CHIP_OFF_TEXT_COLOR;

        DradavioStatusChip chip =
                new DradavioStatusChip(
                        font,
                        x,
                        y,
                        scopeSelectorLabel(scope),
                        palette.backgroundColor(),
                        palette.borderColor(),
                        textColor,
                        ignored -> {
                            // An incompatible server's chip opens the details its tooltip points to.
                            if (scope == ConfigScope.SERVER && incompatibleAccessChipInteractive()) {
                                openIncompatibleDetailsScreen(this);
                            } else {
                                // Other chips switch the view, which may be refused when fields
                                // are invalid.
                                switchScopeView(scope == ConfigScope.CLIENT ? ScopeView.CLIENT : ScopeView.SERVER);
                            }
                        },
                        DradavioStatusChip.options()
                                .interactive(switchable)
                                .minWidth(minWidth)
                                .build()
                );
        if (scopeSelectorShowsReadOnlyLock(scope)) {
            chip.setLockMarker(true);
        }
        if (unavailable) {
            chip.setStatusPip(SCOPE_PIP_UNAVAILABLE_COLOR);
        } else if (hasToggle) {
            chip.setStatusPip(enabled ? SCOPE_PIP_ON_COLOR : SCOPE_PIP_OFF_COLOR);
        }
        // Cap the chip at the shared selector width.
        chip.setMaximumWidth(minWidth);
        // The tooltip receives the same toggle state used for the pip and text color.
        applyTooltip(chip, scopeSelectorTooltip(scope, hasToggle, enabled));
        addRenderableWidget(chip);
    }

    private boolean scopeViewSelected(ConfigScope scope) {
        return scope == ConfigScope.CLIENT ? showingClientConfigView() : showingServerConfigView();
    }

    private Component scopeSelectorLabel(ConfigScope scope) {
        return scope == ConfigScope.CLIENT
                ? DradavioConfigText.clientConfig()
                : DradavioConfigText.serverConfig();
    }

    /**
     * A null status gives just the base text. Otherwise a status line is appended, plus a
     * permission note when the chip carries the read-only lock.
     */
    private Tooltip scopeSelectorTooltip(ConfigScope scope, boolean hasToggle, boolean enabled) {
        Component base = scopeSelectorBaseTooltip(scope);
        Component state = scopeSelectorStatus(scope, hasToggle, enabled);
        if (state == null) {
            return Tooltip.create(base);
        }

        MutableComponent combined = base.copy()
                .append(Component.literal("\n\n"))
                .append(DradavioConfigText.statusLabel().copy().withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" ").withStyle(ChatFormatting.GRAY))
                .append(state);
        if (scopeSelectorShowsReadOnlyLock(scope)) {
            combined.append(Component.literal("\n\n"));
            combined.append(DradavioConfigText.lockedTooltipPermissionNote());
        }
        return Tooltip.create(combined);
    }

    /**
     * The server tooltip depends on context: main menu or singleplayer when not remote, then
     * pending, incompatible, unavailable, and finally the normal server tooltip.
     */
    private Component scopeSelectorBaseTooltip(ConfigScope scope) {
        if (scope == ConfigScope.CLIENT) {
            return DradavioConfigText.clientConfigTooltip();
        }
        if (!isRemoteMultiplayer()) {
            return minecraft != null && minecraft.level != null
                    ? DradavioConfigText.serverConfigTooltipSingleplayer()
                    : DradavioConfigText.serverConfigTooltipMainMenu();
        }
        if (awaitingRemoteServerConfig()) {
            return DradavioConfigText.accessTooltipChecking();
        }
        if (serverSettingsIncompatible()) {
            return DradavioConfigText.accessTooltipIncompatible(document.incompatibleVersionDetails());
        }
        if (isRemoteMultiplayer() && !hasRemoteServerConfig()) {
            return DradavioConfigText.serverConfigUnavailableTooltip(document.modName());
        }
        return DradavioConfigText.serverConfigTooltip();
    }

    /**
     * Sized from the wider of the two labels plus room for both a pip and a lock marker, so both
     * chips match whatever decorations they carry.
     */
    private int scopeSelectorChipWidth() {
        return DradavioStatusChip.maxWidth(
                font,
                DradavioConfigText.clientConfig(),
                DradavioConfigText.serverConfig()
        ) + DradavioStatusChip.statusPipAllowance() + DradavioStatusChip.lockMarkerAllowance();
    }

    private JsonConfigScopeSession resolveScopeSession() {
        return remoteSessionController.resolveSession(minecraft, document, supportsRemoteServerConfig());
    }

    private boolean incompatibleAccessChipInteractive() {
        // A chip opens the details screen only when the server config is incompatible and details
        // exist to show.
        return scopeSession.remoteServerConfigIncompatible() && document.incompatibleVersionDetails() != null;
    }

    private void openIncompatibleDetailsScreen(Screen returnToScreen) {
        // Guarded the same way as the chip, so init and refresh redirect only when details exist.
        if (!incompatibleAccessChipInteractive() || minecraft == null) {
            return;
        }
        minecraft.gui.setScreen(new JsonConfigIncompatibleDetailsScreen(returnToScreen, document));
    }

    private boolean shouldRedirectToIncompatibleDetailsScreen() {
        // The redirect needs remote multiplayer, an incompatible server config, and no client view
        // to fall back on.
        return isRemoteMultiplayer()
                && scopeSession.remoteServerConfigIncompatible()
                && !hasClientConfigView();
    }

    /**
     * Lays out the main title, as a link or as white text, then the suffix on the same line. nextX
     * and remainingWidth track the space used, with 2 pixels between parts.
     */
    private void addHeaderTitle(int left, int width) {
        Component mainTitle = headerTitleMain();
        Component suffixTitle = headerTitleSuffix();
        int nextX = left;
        int remainingWidth = Math.max(1, width);

        if (headerTitleClickable() && !headerTitleUrl().isBlank()) {
            DradavioLinkButton titleButton = new DradavioLinkButton(
                    font,
                    nextX,
                    TITLE_Y,
                    mainTitle,
                    ignored -> ConfirmLinkScreen.confirmLinkNow(this, headerTitleUrl()),
                    headerTitleLinkColor(),
                    headerTitleLinkHoverColor(),
                    true,
                    0
            ).setMaximumWidth(remainingWidth);
            applyTooltip(titleButton, Tooltip.create(DradavioConfigText.openProjectPageTooltip()));
            addRenderableWidget(titleButton);
            nextX += titleButton.getWidth() + 2;
            remainingWidth = Math.max(0, width - (nextX - left));
        } else if (!mainTitle.getString().isBlank()) {
            int mainTitleWidth = Math.min(font.width(mainTitle), remainingWidth);
            addText(
                    nextX,
                    TITLE_Y,
                    mainTitle.copy().withStyle(ChatFormatting.WHITE),
                    mainTitleWidth,
                    false,
                    1
            );
            nextX += mainTitleWidth + 2;
            remainingWidth = Math.max(0, width - (nextX - left));
        }

        if (!suffixTitle.getString().isBlank() && remainingWidth > 0) {
            // Only suffix parts without their own color are grayed, so colors set by a subclass
            // survive.
            Component dimmedSuffix = suffixTitle.copy().withStyle(style -> style.getColor() == null
                    ? style.withColor(ChatFormatting.GRAY)
                    : style);
            addText(
                    nextX,
                    TITLE_Y,
                    dimmedSuffix,
                    remainingWidth,
                    false,
                    1
            );
        }
    }

    /**
     * Width left for the title after reserving the unsaved marker plus an 8-pixel gap. For
     * example, 200 and 50 give 200 - 58 = 142. Content 5 with marker 50 reserves only 4, leaving
     * 1.
     */
    static int headerTitleAvailableWidth(int contentWidth, int unsavedIndicatorWidth) {
        int boundedContentWidth = Math.max(1, contentWidth);
        if (unsavedIndicatorWidth <= 0) {
            return boundedContentWidth;
        }

        // Reserve room for the right-aligned unsaved marker plus a gap, while leaving
        // the title at least one pixel.
        int reservedWidth = Math.min(
                boundedContentWidth - 1,
                unsavedIndicatorWidth + 8
        );
        return Math.max(1, boundedContentWidth - reservedWidth);
    }

    /**
     * Clamps the desired width into 1..contentWidth, treating either input below 1 as 1. For
     * example, desired 120 with content 100 gives 100, and desired 0 gives 1.
     */
    static int boundedToContentWidth(int desiredWidth, int contentWidth) {
        return Math.max(1, Math.min(Math.max(1, desiredWidth), Math.max(1, contentWidth)));
    }

    /**
     * True when the shown scope's feature toggle is off. The client tooltip logic uses it to treat
     * such settings as inherited.
     */
    final boolean currentScopeFeaturesDimmed() {
        if (showingClientConfigView() && hasClientFeaturesToggle()) {
            return !currentFeatureEnabled(ConfigScope.CLIENT);
        }
        if (showingServerConfigView() && hasServerFeaturesToggle()) {
            return !currentFeatureEnabled(ConfigScope.SERVER);
        }
        return false;
    }

    /**
     * Scopes without a toggle always render. An unavailable server scope also renders, so its
     * availability placeholder sections appear.
     */
    private boolean shouldRenderCurrentScopeSections() {
        ConfigScope scope = currentShownScope();
        if (scope == null || !hasTopControlFeatureToggle(scope)) {
            return true;
        }
        if (scope == ConfigScope.SERVER && !serverSettingsAvailable()) {
            return true;
        }
        return currentFeatureEnabled(scope);
    }

    private Component scopeFeatureTooltip(ConfigScope scope) {
        return scope == ConfigScope.CLIENT ? clientFeaturesTooltip() : serverFeaturesTooltip();
    }

    private Component scopeFeaturesSectionDescription(ConfigScope scope) {
        return scope == ConfigScope.CLIENT
                ? DradavioConfigText.clientFeaturesDescription(document.modName())
                : DradavioConfigText.serverFeaturesDescription(document.modName());
    }

    private Component scopeFeaturesSectionTitle(ConfigScope scope) {
        return scope == ConfigScope.CLIENT
                ? DradavioConfigText.clientFeaturesSection()
                : DradavioConfigText.serverFeaturesSection();
    }

    /**
     * Null when neither view is shown.
     */
    private ConfigScope currentShownScope() {
        if (showingClientConfigView()) {
            return ConfigScope.CLIENT;
        }
        if (showingServerConfigView()) {
            return ConfigScope.SERVER;
        }
        return null;
    }

    /**
     * Captured once per init from both builders, whatever the view, so overlap checks see client
     * and server keys together.
     */
    private void ensureConfigEntryKeyRegistry() {
        if (configEntryKeyRegistry != null) {
            return;
        }
        configEntryKeyRegistry = captureConfigEntryKeyRegistry(
                this::buildCommonConfigLayout,
                hasManagedServerSettingsSections() ? this::buildManagedServerConfigLayout : null
        );
    }

    private Component autoAnnotatedTooltip(Component featureTooltip) {
        return JsonConfigTooltipAnnotations.autoAnnotatedTooltip(this, featureTooltip, configEntryKeyRegistry);
    }

    private boolean shouldShowClientInheritedFromServerTooltip(Component featureTooltip) {
        return JsonConfigTooltipAnnotations.shouldShowClientInheritedFromServerTooltip(
                this,
                featureTooltip,
                configEntryKeyRegistry
        );
    }

    private boolean shouldShowClientOverridesServerTooltip(Component featureTooltip) {
        return JsonConfigTooltipAnnotations.shouldShowClientOverridesServerTooltip(
                this,
                featureTooltip,
                configEntryKeyRegistry
        );
    }

    /**
     * Outside remote multiplayer the local server is named. Otherwise the wording follows the
     * remote config state, with an incompatible config treated like an available one.
     */
    private Component clientInheritedTooltip(Component featureTooltip) {
        if (!isRemoteMultiplayer()) {
            return DradavioConfigText.clientInheritedFromLocalServerTooltip(featureTooltip);
        }
        return switch (scopeSession.remoteServerConfigState()) {
            case AVAILABLE, INCOMPATIBLE -> DradavioConfigText.clientInheritedFromServerTooltip(featureTooltip);
            case UNAVAILABLE -> DradavioConfigText.clientInheritedFromVanillaTooltip(featureTooltip, document.modName());
            case UNRESOLVED -> DradavioConfigText.clientInheritedFromUnknownServerTooltip(featureTooltip);
        };
    }

    /**
     * Inheritance needs both views, document support, and at least one key shared between client
     * and server layouts.
     */
    private boolean supportsClientServerSettingsInheritance() {
        return hasClientConfigView()
                && hasServerConfigView()
                && document.supportsClientServerSettingsInheritance()
                && hasOverlappingClientServerSettings();
    }

    private boolean hasOverlappingClientServerSettings() {
        // Makes sure the registry exists before reading it. Without it, callers before the first
        // layout build would always see no overlaps.
        ensureConfigEntryKeyRegistry();
        return configEntryKeyRegistry != null && configEntryKeyRegistry.hasOverlaps();
    }

    final boolean clientOverlappingSettingsInherited() {
        // Inheritance applies only when it is supported, the local draft asks for it, and server
        // settings are available.
        return supportsClientServerSettingsInheritance()
                && document.clientInheritsServerSettings(localDraft)
                && scopeSession.serverSettingsAvailable();
    }

    final boolean clientTooltipInheritedFromServer() {
        return currentScopeFeaturesDimmed() || clientOverlappingSettingsInherited();
    }

    /**
     * The three-way cycle replaces the on/off toggle only when there is a client toggle and
     * inheritance is supported.
     */
    private boolean usesClientFeaturesModeCycle() {
        return hasClientFeaturesToggle() && supportsClientServerSettingsInheritance();
    }

    private ClientFeaturesMode currentClientFeaturesMode() {
        return clientFeaturesMode(localDraft);
    }

    private ClientFeaturesMode savedClientFeaturesMode() {
        return clientFeaturesMode(savedLocalValue);
    }

    private ClientFeaturesMode defaultClientFeaturesMode() {
        return clientFeaturesMode(defaultValue());
    }

    /**
     * A disabled client wins over the inherit flag. For example, features off with inherit on
     * still reads as DISABLED.
     */
    private ClientFeaturesMode clientFeaturesMode(T value) {
        if (!clientFeaturesEnabled(value)) {
            return ClientFeaturesMode.DISABLED;
        }
        if (document.clientInheritsServerSettings(value)) {
            return ClientFeaturesMode.INHERIT_SERVER_CONFIG;
        }
        return ClientFeaturesMode.ENABLED;
    }

    /**
     * Sets both flags from the mode. DISABLED and ENABLED both clear the inherit flag.
     */
    private T withClientFeaturesMode(T value, ClientFeaturesMode mode) {
        T next = withClientFeaturesEnabled(value, mode != ClientFeaturesMode.DISABLED);
        return document.withClientInheritServerSettings(
                next,
                mode == ClientFeaturesMode.INHERIT_SERVER_CONFIG
        );
    }

    /**
     * Cycles ENABLED, then INHERIT_SERVER_CONFIG, then DISABLED, then back to ENABLED.
     */
    private ClientFeaturesMode nextClientFeaturesMode(ClientFeaturesMode currentMode) {
        return switch (currentMode) {
            case ENABLED -> ClientFeaturesMode.INHERIT_SERVER_CONFIG;
            case INHERIT_SERVER_CONFIG -> ClientFeaturesMode.DISABLED;
            case DISABLED -> ClientFeaturesMode.ENABLED;
        };
    }

    private boolean featureModeDiffersFromSaved() {
        return currentClientFeaturesMode() != savedClientFeaturesMode();
    }

    private boolean featureModeDiffersFromDefault() {
        return currentClientFeaturesMode() != defaultClientFeaturesMode();
    }

    private Component clientFeaturesModeLabel(ClientFeaturesMode mode) {
        return switch (mode) {
            case ENABLED -> DradavioConfigText.clientFeaturesModeEnabled();
            case INHERIT_SERVER_CONFIG -> DradavioConfigText.clientFeaturesModeInheritServerConfig();
            case DISABLED -> DradavioConfigText.clientFeaturesModeDisabled();
        };
    }

    /**
     * Shared by both scopes' on/off rows, which reuse the client mode labels.
     */
    private Component featureToggleModeLabel(boolean enabled) {
        return enabled
                ? DradavioConfigText.clientFeaturesModeEnabled()
                : DradavioConfigText.clientFeaturesModeDisabled();
    }

    private Component clientFeaturesModeStatus(ClientFeaturesMode mode) {
        return switch (mode) {
            case ENABLED -> DradavioConfigText.scopeStatusEnabled();
            case INHERIT_SERVER_CONFIG -> DradavioConfigText.scopeStatusInheritServerConfig();
            case DISABLED -> DradavioConfigText.scopeStatusDisabled();
        };
    }

    private Component clientOverridesTooltip(Component featureTooltip) {
        if (!isRemoteMultiplayer()) {
            return DradavioConfigText.clientOverridesLocalServerTooltip(featureTooltip);
        }
        return DradavioConfigText.clientOverridesServerTooltip(featureTooltip);
    }

    /**
     * False in remote multiplayer when the remote config state is unavailable or unresolved.
     * Outside remote multiplayer it is always true.
     */
    final boolean clientOverridesServerContextKnown() {
        if (!isRemoteMultiplayer()) {
            return true;
        }
        return switch (scopeSession.remoteServerConfigState()) {
            case AVAILABLE, INCOMPATIBLE -> true;
            case UNAVAILABLE, UNRESOLVED -> false;
        };
    }

    /**
     * Chips switch only when both views exist. The server chip also stops switching when the
     * remote config is unavailable.
     */
    private boolean scopeSelectorSwitchable(ConfigScope scope) {
        if (!hasClientConfigView() || !hasServerConfigView()) {
            return false;
        }
        return scope != ConfigScope.SERVER || !scopeSelectorShowsRemoteUnavailableStatus(scope);
    }

    private boolean scopeSelectorShowsRemoteUnavailableStatus(ConfigScope scope) {
        return scope == ConfigScope.SERVER
                && isRemoteMultiplayer()
                && scopeSession.remoteServerConfigState()
                == JsonConfigDocument.RemoteServerConfigState.UNAVAILABLE;
    }

    /**
     * The lock shows only for a remote config that exists but is not editable, not while it is
     * missing.
     */
    private boolean scopeSelectorShowsReadOnlyLock(ConfigScope scope) {
        return scope == ConfigScope.SERVER
                && isRemoteMultiplayer()
                && hasRemoteServerConfig()
                && !serverScopeEditable();
    }

    /**
     * For a remote server the order is checking, update required, not installed, then the
     * read-only form when locked. The client uses the mode status when cycling. A null return
     * means no status line.
     */
    private Component scopeSelectorStatus(ConfigScope scope, boolean hasToggle, boolean enabled) {
        if (scope == ConfigScope.SERVER && isRemoteMultiplayer()) {
            if (awaitingRemoteServerConfig()) {
                return DradavioConfigText.scopeStatusChecking();
            }
            if (serverSettingsIncompatible()) {
                return DradavioConfigText.scopeStatusUpdateRequired();
            }
            if (scopeSelectorShowsRemoteUnavailableStatus(scope)) {
                return DradavioConfigText.scopeStatusNotInstalled();
            }
            if (!hasToggle) {
                return null;
            }
            if (scopeSelectorShowsReadOnlyLock(scope)) {
                return DradavioConfigText.scopeStatusWithReadOnly(enabled);
            }
        } else {
            if (scope == ConfigScope.CLIENT && usesClientFeaturesModeCycle()) {
                return clientFeaturesModeStatus(currentClientFeaturesMode());
            }
            if (!hasToggle) {
                return null;
            }
        }
        return enabled ? DradavioConfigText.scopeStatusEnabled() : DradavioConfigText.scopeStatusDisabled();
    }

    /**
     * Writes only the draft of the given scope, through the subclass's feature setters.
     */
    private void setFeatureEnabled(ConfigScope scope, boolean enabled) {
        if (scope == ConfigScope.CLIENT) {
            updateLocal(value -> withClientFeaturesEnabled(value, enabled));
            return;
        }
        updateServer(value -> withServerFeaturesEnabled(value, enabled));
    }

    private boolean currentFeatureEnabled(ConfigScope scope) {
        return featureEnabled(scope, valueForScope(scope));
    }

    private boolean defaultFeatureEnabled(ConfigScope scope) {
        return featureEnabled(scope, defaultValue());
    }

    /**
     * Client state is read from the local baseline and server state from the server baseline.
     */
    private boolean savedFeatureEnabled(ConfigScope scope) {
        return featureEnabled(scope, scope == ConfigScope.CLIENT ? savedLocalValue : savedServerValue);
    }

    private boolean featureEnabled(ConfigScope scope, T value) {
        return scope == ConfigScope.CLIENT ? clientFeaturesEnabled(value) : serverFeaturesEnabled(value);
    }

    private boolean featureDiffersFromSaved(ConfigScope scope) {
        return currentFeatureEnabled(scope) != savedFeatureEnabled(scope);
    }

    private boolean featureDiffersFromDefault(ConfigScope scope) {
        return currentFeatureEnabled(scope) != defaultFeatureEnabled(scope);
    }

    /**
     * Outside remote multiplayer both drafts must end up equal. If alignment still leaves them
     * different, a warning is logged and the local draft is used for both.
     */
    private void syncLocalSessionDrafts() {
        if (isRemoteMultiplayer()) {
            return;
        }
        LocalSessionDraftPair<T> syncedDrafts = alignLocalSessionDrafts(document, localDraft, serverDraft);
        localDraft = syncedDrafts.localDraft();
        serverDraft = syncedDrafts.serverDraft();
        if (!Objects.equals(localDraft, serverDraft)) {
            JsonConfigs.LOGGER.warn(
                    "{} local session drafts diverged after alignment. Keeping the merged local draft on both sides.",
                    document.modName()
            );
            serverDraft = localDraft;
        }
    }

    /**
     * Sole write path for the drafts. Every update passes through the local-session alignment.
     */
    private void replaceDrafts(T localDraft, T serverDraft) {
        this.localDraft = localDraft;
        this.serverDraft = serverDraft;
        syncLocalSessionDrafts();
    }

    private void maybeRequestRemoteServerConfig() {
        remoteSessionController.maybeRequestRemoteServerConfig(
                minecraft,
                document,
                supportsRemoteServerConfig(),
                () -> JsonConfigsClient.requestServerConfig(document)
        );
    }

    /**
     * Reads the prefix from the trimmed raw key without stripping the modId + ".config." prefix.
     * For example, "server_limit" gives SERVER, while "mymod.config.server_limit" falls back to
     * the shown view.
     */
    static ConfigScope resolveConfigScope(String rawPropertyKey, boolean serverViewSelected) {
        String normalizedKey = Objects.requireNonNull(rawPropertyKey).trim();
        if (normalizedKey.startsWith("server_")) {
            return ConfigScope.SERVER;
        }
        if (normalizedKey.startsWith("client_")) {
            return ConfigScope.CLIENT;
        }
        return serverViewSelected ? ConfigScope.SERVER : ConfigScope.CLIENT;
    }

    /**
     * Runs the given builders against a throwaway builder inside ConfigEntryKeys.capture, so their
     * key lookups are recorded without touching the real layout. A null builder is skipped.
     */
    static <T> ConfigEntryKeys.ScopeKeyRegistry captureConfigEntryKeyRegistry(
            Consumer<JsonConfigLayout.Builder<T>> commonLayoutBuilder,
            Consumer<JsonConfigLayout.ServerSectionsBuilder<T>> serverLayoutBuilder
    ) {
        return ConfigEntryKeys.capture(() -> {
            JsonConfigLayout.Builder<T> captureBuilder = JsonConfigLayout.builder();
            if (commonLayoutBuilder != null) {
                commonLayoutBuilder.accept(captureBuilder);
            }
            if (serverLayoutBuilder != null) {
                serverLayoutBuilder.accept(captureBuilder.serverSections());
            }
        });
    }

    /**
     * The server scope flows from the server draft into the local draft, then the client scope of
     * that result flows into the server draft. Both then hold client values from local and server
     * values from server.
     */
    static <T> LocalSessionDraftPair<T> alignLocalSessionDrafts(
            JsonConfigDocument<T> document,
            T localDraft,
            T serverDraft
    ) {
        T syncedLocalDraft = document.copyScope(localDraft, serverDraft, ConfigScope.SERVER);
        T syncedServerDraft = document.copyScope(serverDraft, syncedLocalDraft, ConfigScope.CLIENT);
        return new LocalSessionDraftPair<>(syncedLocalDraft, syncedServerDraft);
    }

    static ScopeRefreshDecision resolveScopeRefreshDecision(
            boolean hasUnsavedClientChanges,
            boolean hasUnsavedServerChanges,
            boolean pendingServerUpdate,
            JsonConfigScopeSession resolvedScopeSession
    ) {
        // Client edits always survive a refresh. Server edits and a pending update survive only if
        // the new session is still remote multiplayer.
        boolean preserveServerEdits = resolvedScopeSession.remoteMultiplayer() && hasUnsavedServerChanges;
        boolean keepPendingServerUpdate = pendingServerUpdate && resolvedScopeSession.remoteMultiplayer();
        return new ScopeRefreshDecision(
                hasUnsavedClientChanges,
                preserveServerEdits,
                keepPendingServerUpdate
        );
    }

    /**
     * Keeps the previous baseline only when one exists and the session is remote with no config
     * available. The constructor's first call passes null, so it takes the document value.
     */
    static <T> T resolveSavedServerValue(
            T previousSavedServerValue,
            T currentDocumentServerValue,
            boolean remoteMultiplayer,
            boolean remoteServerConfigAvailable
    ) {
        if (previousSavedServerValue != null && remoteMultiplayer && !remoteServerConfigAvailable) {
            return previousSavedServerValue;
        }
        return currentDocumentServerValue;
    }

    static boolean shouldClearStatusOnControlChange(boolean pendingServerUpdate) {
        return !pendingServerUpdate;
    }

    /**
     * Local saved with no server send: sync, rebuild, show success. Nothing saved or sent: sync,
     * rebuild, clear status. Pending: sync only if saved locally, keep server draft, rebuild.
     * Rejected alone: nothing synced or rebuilt.
     */
    static SaveCompletionDecision resolveSaveCompletion(
            boolean localSaved,
            ServerSaveOutcome serverSaveOutcome
    ) {
        Objects.requireNonNull(serverSaveOutcome);
        boolean serverSavePendingOrRejected = serverSaveOutcome != ServerSaveOutcome.NOT_NEEDED;
        boolean syncSavedValues = localSaved || !serverSavePendingOrRejected;
        return new SaveCompletionDecision(
                syncSavedValues,
                serverSavePendingOrRejected,
                localSaved || serverSaveOutcome != ServerSaveOutcome.REJECTED,
                localSaved && serverSaveOutcome == ServerSaveOutcome.NOT_NEEDED,
                !localSaved && serverSaveOutcome == ServerSaveOutcome.NOT_NEEDED
        );
    }

    /**
     * A negative counter is treated as 0. For example, 98 becomes 99 and stays pending, while 99
     * becomes 100 and times out, clearing the pending state.
     */
    static ServerUpdateTimeoutDecision resolveServerUpdateTimeout(
            boolean pendingServerUpdate,
            int pendingServerUpdateTicks
    ) {
        if (!pendingServerUpdate) {
            return new ServerUpdateTimeoutDecision(false, 0, false);
        }

        int nextPendingServerUpdateTicks = Math.max(0, pendingServerUpdateTicks) + 1;
        if (nextPendingServerUpdateTicks >= SERVER_UPDATE_TIMEOUT_TICKS) {
            return new ServerUpdateTimeoutDecision(false, 0, true);
        }
        return new ServerUpdateTimeoutDecision(true, nextPendingServerUpdateTicks, false);
    }

    static CloseRequestDecision resolveCloseRequest(
            boolean hasUnsavedChanges,
            boolean pendingServerUpdate
    ) {
        if (pendingServerUpdate) {
            return CloseRequestDecision.WAIT_FOR_SERVER_UPDATE;
        }
        return hasUnsavedChanges
                ? CloseRequestDecision.CONFIRM_DISCARD
                : CloseRequestDecision.CLOSE;
    }

    static boolean serverControlsEditable(boolean serverScopeEditable, boolean pendingServerUpdate) {
        return serverScopeEditable && !pendingServerUpdate;
    }

    /**
     * Unknown result codes count as FAILED. Every handled result clears the pending state and
     * requests a rebuild.
     */
    static ServerUpdateResultDecision resolveServerUpdateResult(
            boolean pendingServerUpdate,
            int pendingServerUpdateTicks,
            int result
    ) {
        if (!pendingServerUpdate) {
            return new ServerUpdateResultDecision(
                    false,
                    Math.max(0, pendingServerUpdateTicks),
                    ServerUpdateResultOutcome.IGNORED,
                    false
            );
        }

        ServerUpdateResultOutcome outcome = switch (result) {
            case JsonConfigs.ServerConfigUpdateResultPayload.SAVED -> ServerUpdateResultOutcome.SAVED;
            case JsonConfigs.ServerConfigUpdateResultPayload.MISSING_PERMISSION -> ServerUpdateResultOutcome.MISSING_PERMISSION;
            case JsonConfigs.ServerConfigUpdateResultPayload.UNAVAILABLE -> ServerUpdateResultOutcome.UNAVAILABLE;
            case JsonConfigs.ServerConfigUpdateResultPayload.INCOMPATIBLE -> ServerUpdateResultOutcome.INCOMPATIBLE;
            default -> ServerUpdateResultOutcome.FAILED;
        };
        return new ServerUpdateResultDecision(false, 0, outcome, true);
    }
}

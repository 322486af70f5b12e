/*
 * Builds the mod's in-game configuration screen on the shared scoped JSON config screen. It
 * supplies two layouts: a client-local one (the death screen location line and the respawn action
 * bar) and a managed server one (the respawn action bar, death and respawn broadcasts, and tab
 * list dead markers). Each boolean entry reads its draft, default and saved values through small
 * accessor methods. Each entry writes by passing a root-rewriting function to updateLocal or
 * updateServer, which rebuilds the affected branch through one of the with... helpers at the
 * bottom. Whether an entry is editable combines the base class's per-scope check with the
 * section's own enabled flag and, for client entries, whether that key is inherited from the
 * server.
 */
package dev.dradavio.deathrespawnnotifier.client;

import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfig;
import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfigRoot;
import dev.dradavio.minecraft.core.VersionInfo;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.client.ui.config.ConfigEntryKeys;
import dev.dradavio.minecraft.core.client.ui.config.JsonConfigLayout;
import dev.dradavio.minecraft.core.client.ui.config.ScopedJsonConfigScreen;
import dev.dradavio.minecraft.core.config.ConfigScope;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client configuration screen for DeathRespawnNotifier, built on the shared Dradavio core config screen.
 */
public final class DeathRespawnNotifierConfigScreen
        extends ScopedJsonConfigScreen<DeathRespawnNotifierConfigRoot, DeathRespawnNotifierConfigRoot.Server, DeathRespawnNotifierConfigRoot.Client> {
    /**
     * Translation key in the Mod Menu description convention. It is reused as the screen
     * description so the mod list and this screen show the same text.
     */
    private static final String MOD_DESCRIPTION_KEY = "modmenu.descriptionTranslation.death_respawn_notifier";

    /**
     * The parent screen and the shared CONFIG instance go straight to the base class. That class
     * owns the drafts, saved values and defaults that the accessors below read.
     */
    public DeathRespawnNotifierConfigScreen(Screen parent) {
        super(DeathRespawnNotifierConfig.CONFIG, parent, Component.literal("Death Respawn Notifier"));
    }

    /**
     * Description shown by the base screen, resolved from MOD_DESCRIPTION_KEY at render time
     * rather than held as literal text.
     */
    @Override
    protected Component screenDescription() {
        return Component.translatable(MOD_DESCRIPTION_KEY);
    }

    /**
     * Main part of the header title. It repeats the constructor's literal title, so renaming the
     * mod means changing both strings.
     */
    @Override
    protected Component headerTitleMain() {
        return Component.literal("Death Respawn Notifier");
    }

    /**
     * The version is looked up by mod id and prefixed with " v", so a version of 1.2.0 renders as
     * " v1.2.0" in gray after the main title. The leading space separates it from headerTitleMain.
     */
    @Override
    protected Component headerTitleSuffix() {
        return Component.literal(" v" + VersionInfo.version("death_respawn_notifier")).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Makes the header title a link. Its target comes from headerTitleUrl and its colours from the
     * two colour methods below.
     */
    @Override
    protected boolean headerTitleClickable() {
        return true;
    }

    /**
     * The link target is taken from the loaded config document rather than hard-coded, so it
     * follows whatever that document reports.
     */
    @Override
    protected String headerTitleUrl() {
        return document().localDownloadUrl();
    }

    /**
     * 0xFFFFFFFF is opaque white in ARGB. Because the hover colour below is the same value, the
     * link does not visibly change on hover.
     */
    @Override
    protected int headerTitleLinkColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Kept equal to headerTitleLinkColor. Changing only one of the two makes the title shift
     * colour when the pointer passes over it.
     */
    @Override
    protected int headerTitleLinkHoverColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Returning true turns on the managed server sections. Their content is defined entirely by
     * buildManagedServerConfigLayout below.
     */
    @Override
    protected boolean hasManagedServerSettingsSections() {
        return true;
    }

    /**
     * Two client sections, each with an enabled toggle and two child toggles at hierarchy level 1.
     * The children are shown only while that toggle is on in the displayed client draft. Every
     * client entry passes its own full key to clientSectionEditable, so server inheritance can
     * lock entries one key at a time. Setters go through updateLocal and touch only the client
     * branch of the root. The intro predicates here always return true, unlike the server
     * sections.
     */
    @Override
    protected void buildCommonConfigLayout(JsonConfigLayout.Builder<DeathRespawnNotifierConfigRoot> builder) {
        // Client-local death screen location details.
        JsonConfigLayout.SectionBuilder<DeathRespawnNotifierConfigRoot> deathScreenSection = builder.section(
                        Component.translatable("death_respawn_notifier.config.section.death_screen"))
                .intro(Component.translatable("death_respawn_notifier.config.section.death_screen.description"), screen -> true);
        // The enabled toggle is added through the base class helper rather than the fluent
        // builder. Its setter copies the current on-death details and replaces only the enabled
        // flag. For example, switching off (true, true, false) yields (false, true, false). The
        // dimension and coordinate choices are therefore kept while hidden and come back unchanged
        // when the toggle is switched on again.
        addConfigBooleanSetting(deathScreenSection, clientDeathScreenOnDeathKey("enabled"), screen -> true, screen -> clientSectionEditable(clientDeathScreenOnDeathKey("enabled")),
                screen -> clientConfig().deathScreen().onDeath().enabled(), screen -> defaultClient().deathScreen().onDeath().enabled(),
                screen -> savedClient().deathScreen().onDeath().enabled(),
                (screen, value) -> updateLocal(root -> withClientDeathScreen(root, details -> new DeathRespawnNotifierConfigRoot.LocationDetails(
                        value, details.includeDimension(), details.includeCoordinates()))), true, 0);

        // Child entries are visible only while the displayed draft's on-death enabled flag is
        // true. Each setter replaces exactly one component of LocationDetails, keeping the
        // constructor order (enabled, includeDimension, includeCoordinates). Swapping arguments
        // here would silently write to the wrong flag. The action bar section that follows repeats
        // the same three-entry pattern against client actionBar().onRespawn(). Its enabled toggle
        // sets rebuildOnChange(true) so the children's visibility is re-evaluated after it
        // changes.
        deathScreenSection.booleanSetting(setting -> setting.visible(screen -> clientConfig().deathScreen().onDeath().enabled())
                .label(DradavioConfigText.addDimensionLabel())
                .tooltip(sharedConfigTooltip(clientDeathScreenOnDeathKey("include_dimension"), DradavioConfigText.addDimensionTooltip(Component.literal("death location line"))))
                .editable(screen -> clientSectionEditable(clientDeathScreenOnDeathKey("include_dimension")))
                .current(screen -> clientConfig().deathScreen().onDeath().includeDimension())
                .defaultValue(screen -> defaultClient().deathScreen().onDeath().includeDimension())
                .savedValue(screen -> savedClient().deathScreen().onDeath().includeDimension())
                .setter((screen, value) -> updateLocal(root -> withClientDeathScreen(root,
                        details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), value, details.includeCoordinates()))))
                .hierarchyLevel(1))
                .booleanSetting(setting -> setting.visible(screen -> clientConfig().deathScreen().onDeath().enabled())
                .label(DradavioConfigText.addCoordinatesLabel())
                .tooltip(sharedConfigTooltip(clientDeathScreenOnDeathKey("include_coordinates"), DradavioConfigText.addCoordinatesTooltip(Component.literal("death location line"))))
                .editable(screen -> clientSectionEditable(clientDeathScreenOnDeathKey("include_coordinates")))
                .current(screen -> clientConfig().deathScreen().onDeath().includeCoordinates())
                .defaultValue(screen -> defaultClient().deathScreen().onDeath().includeCoordinates())
                .savedValue(screen -> savedClient().deathScreen().onDeath().includeCoordinates())
                .setter((screen, value) -> updateLocal(root -> withClientDeathScreen(root,
                        details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), details.includeDimension(), value))))
                .hierarchyLevel(1)).done()

                // Client-local respawn action bar output.
                .section(DradavioConfigText.actionBarSection())
                .intro(Component.translatable("death_respawn_notifier.config.section.action_bar.description"), screen -> true)
                .booleanSetting(setting -> setting.label(configEntryText(clientActionBarOnRespawnKey("enabled")))
                        .tooltip(configEntryText(clientActionBarOnRespawnKey("enabled"), ".tooltip"))
                        .editable(screen -> clientSectionEditable(clientActionBarOnRespawnKey("enabled")))
                        .current(screen -> clientConfig().actionBar().onRespawn().enabled())
                        .defaultValue(screen -> defaultClient().actionBar().onRespawn().enabled())
                        .savedValue(screen -> savedClient().actionBar().onRespawn().enabled())
                        .setter((screen, value) -> updateLocal(root -> withClientRespawnActionBar(root, details -> new DeathRespawnNotifierConfigRoot.LocationDetails(
                                value, details.includeDimension(), details.includeCoordinates())))).rebuildOnChange(true))
                .booleanSetting(setting -> setting.visible(screen -> clientConfig().actionBar().onRespawn().enabled())
                        .label(DradavioConfigText.addDimensionLabel())
                        .tooltip(sharedConfigTooltip(clientActionBarOnRespawnKey("include_dimension"), DradavioConfigText.addDimensionTooltip(Component.literal("action bar"))))
                        .editable(screen -> clientSectionEditable(clientActionBarOnRespawnKey("include_dimension")))
                        .current(screen -> clientConfig().actionBar().onRespawn().includeDimension())
                        .defaultValue(screen -> defaultClient().actionBar().onRespawn().includeDimension())
                        .savedValue(screen -> savedClient().actionBar().onRespawn().includeDimension())
                        .setter((screen, value) -> updateLocal(root -> withClientRespawnActionBar(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), value, details.includeCoordinates()))))
                        .hierarchyLevel(1))
                .booleanSetting(setting -> setting.visible(screen -> clientConfig().actionBar().onRespawn().enabled())
                        .label(DradavioConfigText.addCoordinatesLabel())
                        .tooltip(sharedConfigTooltip(clientActionBarOnRespawnKey("include_coordinates"), DradavioConfigText.addCoordinatesTooltip(Component.literal("action bar"))))
                        .editable(screen -> clientSectionEditable(clientActionBarOnRespawnKey("include_coordinates")))
                        .current(screen -> clientConfig().actionBar().onRespawn().includeCoordinates())
                        .defaultValue(screen -> defaultClient().actionBar().onRespawn().includeCoordinates())
                        .savedValue(screen -> savedClient().actionBar().onRespawn().includeCoordinates())
                        .setter((screen, value) -> updateLocal(root -> withClientRespawnActionBar(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), details.includeDimension(), value))))
                        .hierarchyLevel(1)).done();
    }

    /**
     * Server sections mirror the client pattern but read serverConfig, defaultServer and
     * savedServer, and write through updateServer. Every server entry uses serverSectionEditable
     * with no per-key inheritance check, so the whole server side is editable or locked together.
     * Intro predicates here follow serverSectionEditable instead of always returning true. The tab
     * list setter rebuilds Server inline because TabList carries a single flag, copying enabled,
     * actionBar and broadcasts in the Server constructor order.
     */
    @Override
    protected void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<DeathRespawnNotifierConfigRoot> builder) {
        // Same heading and intro keys as the client action bar section, but these entries read and
        // write server().actionBar() rather than client().actionBar(). The two action bar settings
        // are stored separately even though they look alike on screen. The broadcast sections
        // below follow the same enabled-plus-two-children shape over broadcasts().onDeath() and
        // broadcasts().onRespawn().
        builder.section(DradavioConfigText.actionBarSection())
                .intro(Component.translatable("death_respawn_notifier.config.section.action_bar.description"), screen -> serverSectionEditable())
                .booleanSetting(setting -> setting.label(configEntryText(serverActionBarOnRespawnKey("enabled")))
                        .tooltip(configEntryText(serverActionBarOnRespawnKey("enabled"), ".tooltip"))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().actionBar().onRespawn().enabled())
                        .defaultValue(screen -> defaultServer().actionBar().onRespawn().enabled())
                        .savedValue(screen -> savedServer().actionBar().onRespawn().enabled())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnActionBar(root, details -> new DeathRespawnNotifierConfigRoot.LocationDetails(
                                value, details.includeDimension(), details.includeCoordinates())))).rebuildOnChange(true))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().actionBar().onRespawn().enabled())
                        .label(DradavioConfigText.addDimensionLabel())
                        .tooltip(sharedConfigTooltip(serverActionBarOnRespawnKey("include_dimension"), DradavioConfigText.addDimensionTooltip(Component.literal("action bar"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().actionBar().onRespawn().includeDimension())
                        .defaultValue(screen -> defaultServer().actionBar().onRespawn().includeDimension())
                        .savedValue(screen -> savedServer().actionBar().onRespawn().includeDimension())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnActionBar(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), value, details.includeCoordinates()))))
                        .hierarchyLevel(1))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().actionBar().onRespawn().enabled())
                        .label(DradavioConfigText.addCoordinatesLabel())
                        .tooltip(sharedConfigTooltip(serverActionBarOnRespawnKey("include_coordinates"), DradavioConfigText.addCoordinatesTooltip(Component.literal("action bar"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().actionBar().onRespawn().includeCoordinates())
                        .defaultValue(screen -> defaultServer().actionBar().onRespawn().includeCoordinates())
                        .savedValue(screen -> savedServer().actionBar().onRespawn().includeCoordinates())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnActionBar(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), details.includeDimension(), value))))
                        .hierarchyLevel(1)).done()

                // Server-owned death and respawn broadcasts.
                .section(Component.translatable("death_respawn_notifier.config.section.death_broadcasts"))
                .intro(Component.translatable("death_respawn_notifier.config.section.death_broadcasts.description"), screen -> serverSectionEditable())
                .booleanSetting(setting -> setting.label(configEntryText(serverBroadcastsOnDeathKey("enabled")))
                        .tooltip(configEntryText(serverBroadcastsOnDeathKey("enabled"), ".tooltip"))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onDeath().enabled())
                        .defaultValue(screen -> defaultServer().broadcasts().onDeath().enabled())
                        .savedValue(screen -> savedServer().broadcasts().onDeath().enabled())
                        .setter((screen, value) -> updateServer(root -> withServerDeathMessages(root, details -> new DeathRespawnNotifierConfigRoot.LocationDetails(
                                value, details.includeDimension(), details.includeCoordinates())))).rebuildOnChange(true))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().broadcasts().onDeath().enabled())
                        .label(DradavioConfigText.addDimensionLabel())
                        .tooltip(sharedConfigTooltip(serverBroadcastsOnDeathKey("include_dimension"), DradavioConfigText.addDimensionTooltip(Component.literal("death broadcast"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onDeath().includeDimension())
                        .defaultValue(screen -> defaultServer().broadcasts().onDeath().includeDimension())
                        .savedValue(screen -> savedServer().broadcasts().onDeath().includeDimension())
                        .setter((screen, value) -> updateServer(root -> withServerDeathMessages(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), value, details.includeCoordinates()))))
                        .hierarchyLevel(1))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().broadcasts().onDeath().enabled())
                        .label(DradavioConfigText.addCoordinatesLabel())
                        .tooltip(sharedConfigTooltip(serverBroadcastsOnDeathKey("include_coordinates"), DradavioConfigText.addCoordinatesTooltip(Component.literal("death broadcast"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onDeath().includeCoordinates())
                        .defaultValue(screen -> defaultServer().broadcasts().onDeath().includeCoordinates())
                        .savedValue(screen -> savedServer().broadcasts().onDeath().includeCoordinates())
                        .setter((screen, value) -> updateServer(root -> withServerDeathMessages(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), details.includeDimension(), value))))
                        .hierarchyLevel(1)).done()
                .section(Component.translatable("death_respawn_notifier.config.section.respawn_broadcasts"))
                .intro(Component.translatable("death_respawn_notifier.config.section.respawn_broadcasts.description"), screen -> serverSectionEditable())
                .booleanSetting(setting -> setting.label(configEntryText(serverBroadcastsOnRespawnKey("enabled")))
                        .tooltip(configEntryText(serverBroadcastsOnRespawnKey("enabled"), ".tooltip"))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onRespawn().enabled())
                        .defaultValue(screen -> defaultServer().broadcasts().onRespawn().enabled())
                        .savedValue(screen -> savedServer().broadcasts().onRespawn().enabled())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnMessages(root, details -> new DeathRespawnNotifierConfigRoot.LocationDetails(
                                value, details.includeDimension(), details.includeCoordinates())))).rebuildOnChange(true))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().broadcasts().onRespawn().enabled())
                        .label(DradavioConfigText.addDimensionLabel())
                        .tooltip(sharedConfigTooltip(serverBroadcastsOnRespawnKey("include_dimension"), DradavioConfigText.addDimensionTooltip(Component.literal("respawn broadcast"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onRespawn().includeDimension())
                        .defaultValue(screen -> defaultServer().broadcasts().onRespawn().includeDimension())
                        .savedValue(screen -> savedServer().broadcasts().onRespawn().includeDimension())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnMessages(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), value, details.includeCoordinates()))))
                        .hierarchyLevel(1))
                .booleanSetting(setting -> setting.visible(screen -> serverConfig().broadcasts().onRespawn().enabled())
                        .label(DradavioConfigText.addCoordinatesLabel())
                        .tooltip(sharedConfigTooltip(serverBroadcastsOnRespawnKey("include_coordinates"), DradavioConfigText.addCoordinatesTooltip(Component.literal("respawn broadcast"))))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().broadcasts().onRespawn().includeCoordinates())
                        .defaultValue(screen -> defaultServer().broadcasts().onRespawn().includeCoordinates())
                        .savedValue(screen -> savedServer().broadcasts().onRespawn().includeCoordinates())
                        .setter((screen, value) -> updateServer(root -> withServerRespawnMessages(root,
                                details -> new DeathRespawnNotifierConfigRoot.LocationDetails(details.enabled(), details.includeDimension(), value))))
                        .hierarchyLevel(1)).done()
                .section(Component.translatable("death_respawn_notifier.config.section.tab_list"))
                .intro(Component.translatable("death_respawn_notifier.config.section.tab_list.description"), screen -> serverSectionEditable())
                .booleanSetting(setting -> setting.label(configEntryText(serverTabListDeadMarkersKey("enabled")))
                        .tooltip(configEntryText(serverTabListDeadMarkersKey("enabled"), ".tooltip"))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().tabList().deadMarkersEnabled())
                        .defaultValue(screen -> defaultServer().tabList().deadMarkersEnabled())
                        .savedValue(screen -> savedServer().tabList().deadMarkersEnabled())
                        .setter((screen, value) -> updateServer(root -> root.withServer(new DeathRespawnNotifierConfigRoot.Server(
                                root.server().enabled(),
                                root.server().actionBar(),
                                root.server().broadcasts(),
                                new DeathRespawnNotifierConfigRoot.TabList(value)
                        )))))
                .done();
    }

    /**
     * Current client values come from the displayed client draft. This is the source for every
     * client entry's current value and for the children's visibility.
     */
    private DeathRespawnNotifierConfigRoot.Client clientConfig() {
        return displayedClientDraft().client();
    }

    /**
     * Saved client values, compared by the base class against the current value for each entry.
     */
    private DeathRespawnNotifierConfigRoot.Client savedClient() {
        return displayedSavedClientValue().client();
    }

    /**
     * Default client values used as each entry's defaultValue.
     */
    private DeathRespawnNotifierConfigRoot.Client defaultClient() {
        return displayedDefaultClientValue().client();
    }

    /**
     * Current server values come from the server draft. They drive server entry values, child
     * visibility and serverSectionEditable.
     */
    private DeathRespawnNotifierConfigRoot.Server serverConfig() {
        return serverDraft().server();
    }

    /**
     * Last saved server values, paired with serverConfig for each server entry.
     */
    private DeathRespawnNotifierConfigRoot.Server savedServer() {
        return savedServerValue().server();
    }

    /**
     * Server defaults, taken from the base class's default root.
     */
    private DeathRespawnNotifierConfigRoot.Server defaultServer() {
        return defaultValue().server();
    }

    /**
     * All three checks must pass. The client scope must be editable, the local draft's client
     * enabled flag must be on, and this exact key must not be inherited from the server. For
     * example, with the scope editable and the client enabled, an entry whose key is inherited
     * still returns false. Note that the enabled check reads localDraft, while the values shown
     * read displayedClientDraft.
     */
    private boolean clientSectionEditable(String rawPropertyKey) {
        return scopeEditable(ConfigScope.CLIENT)
                && localDraft().client().enabled()
                && !clientSettingInheritedFromServer(rawPropertyKey);
    }

    /**
     * Unlike the client check, this has no per-key inheritance step. Turning off the server
     * draft's enabled flag locks every server entry and changes every server intro predicate at
     * once.
     */
    private boolean serverSectionEditable() {
        return scopeEditable(ConfigScope.SERVER)
                && serverConfig().enabled();
    }

    /**
     * Builds the full property key from mod id, group, event and setting name. For example,
     * "enabled" becomes the client key for death_respawn_notifier / death_screen / on_death /
     * enabled. The same string feeds editability, inheritance and tooltips, so all of them must
     * agree on it.
     */
    private static String clientDeathScreenOnDeathKey(String setting) {
        return ConfigEntryKeys.client("death_respawn_notifier", "death_screen", "on_death", setting);
    }

    /**
     * Client key for the respawn action bar. It differs from serverActionBarOnRespawnKey only by
     * scope, which keeps client and server entries distinct despite the shared path.
     */
    private static String clientActionBarOnRespawnKey(String setting) {
        return ConfigEntryKeys.client("death_respawn_notifier", "action_bar", "on_respawn", setting);
    }

    /**
     * Server-scoped counterpart of clientActionBarOnRespawnKey, used for labels, tooltips and
     * inheritance lookups of the server action bar entries.
     */
    private static String serverActionBarOnRespawnKey(String setting) {
        return ConfigEntryKeys.server("death_respawn_notifier", "action_bar", "on_respawn", setting);
    }

    /**
     * Server key path for death broadcasts. Labels and tooltips for the section's enabled entry
     * are derived from it through configEntryText.
     */
    private static String serverBroadcastsOnDeathKey(String setting) {
        return ConfigEntryKeys.server("death_respawn_notifier", "broadcasts", "on_death", setting);
    }

    /**
     * Server key path for respawn broadcasts, built the same way as the death broadcast key.
     */
    private static String serverBroadcastsOnRespawnKey(String setting) {
        return ConfigEntryKeys.server("death_respawn_notifier", "broadcasts", "on_respawn", setting);
    }

    /**
     * Tab list key path. Only "enabled" is requested with it, for the single dead-marker toggle.
     */
    private static String serverTabListDeadMarkersKey(String setting) {
        return ConfigEntryKeys.server("death_respawn_notifier", "tab_list", "dead_markers", setting);
    }

    /**
     * Returns a new root in which only the client death screen's on-death details are replaced by
     * the updater's result. Every other client field is copied from the incoming root. Because the
     * updater receives the current details, each setter can change one flag and keep the rest.
     */
    private static DeathRespawnNotifierConfigRoot withClientDeathScreen(
            DeathRespawnNotifierConfigRoot root,
            UnaryOperator<DeathRespawnNotifierConfigRoot.LocationDetails> updater
    ) {
        // Read once so that all copied fields come from the same client snapshot.
        DeathRespawnNotifierConfigRoot.Client client = root.client();
        // Client is rebuilt positionally as (enabled, inheritServerSettings, deathScreen,
        // actionBar). Adding a field to Client means updating this call and the one in
        // withClientRespawnActionBar, or the new value is lost on every toggle.
        return root.withClient(new DeathRespawnNotifierConfigRoot.Client(
                client.enabled(),
                client.inheritServerSettings(),
                new DeathRespawnNotifierConfigRoot.DeathScreen(updater.apply(client.deathScreen().onDeath())),
                client.actionBar()
        ));
    }

    /**
     * Counterpart of withClientDeathScreen for the client action bar. It applies the updater to
     * actionBar().onRespawn() and leaves the death screen untouched.
     */
    private static DeathRespawnNotifierConfigRoot withClientRespawnActionBar(
            DeathRespawnNotifierConfigRoot root,
            UnaryOperator<DeathRespawnNotifierConfigRoot.LocationDetails> updater
    ) {
        // Single snapshot of the client branch, copied into the rebuilt Client below.
        DeathRespawnNotifierConfigRoot.Client client = root.client();
        // Same constructor order as in withClientDeathScreen, with only the fourth argument
        // replaced by a new ActionBar wrapping the updated on-respawn details.
        return root.withClient(new DeathRespawnNotifierConfigRoot.Client(
                client.enabled(),
                client.inheritServerSettings(),
                client.deathScreen(),
                new DeathRespawnNotifierConfigRoot.ActionBar(updater.apply(client.actionBar().onRespawn()))
        ));
    }

    /**
     * Rewrites only the server action bar's on-respawn details. The server enabled flag,
     * broadcasts and tab list pass through unchanged, so toggling here cannot reset another server
     * section.
     */
    private static DeathRespawnNotifierConfigRoot withServerRespawnActionBar(
            DeathRespawnNotifierConfigRoot root,
            UnaryOperator<DeathRespawnNotifierConfigRoot.LocationDetails> updater
    ) {
        // Snapshot of the server branch from the root being rewritten. All copied fields come from
        // this value.
        DeathRespawnNotifierConfigRoot.Server server = root.server();
        // Server is rebuilt positionally as (enabled, actionBar, broadcasts, tabList). This order
        // is shared by the three server helpers and the inline tab list setter, which must all
        // change together if Server gains a field.
        return root.withServer(new DeathRespawnNotifierConfigRoot.Server(
                server.enabled(),
                new DeathRespawnNotifierConfigRoot.ActionBar(updater.apply(server.actionBar().onRespawn())),
                server.broadcasts(),
                server.tabList()
        ));
    }

    /**
     * Replaces only the on-death half of Broadcasts. On-respawn details are carried over, so death
     * broadcast edits never change respawn broadcast settings.
     */
    private static DeathRespawnNotifierConfigRoot withServerDeathMessages(
            DeathRespawnNotifierConfigRoot root,
            UnaryOperator<DeathRespawnNotifierConfigRoot.LocationDetails> updater
    ) {
        // Snapshot of the server branch, read once for every copied field.
        DeathRespawnNotifierConfigRoot.Server server = root.server();
        // Broadcasts takes (onDeath, onRespawn). Here the updater's result goes first and the
        // existing on-respawn details second.
        return root.withServer(new DeathRespawnNotifierConfigRoot.Server(
                server.enabled(),
                server.actionBar(),
                new DeathRespawnNotifierConfigRoot.Broadcasts(updater.apply(server.broadcasts().onDeath()), server.broadcasts().onRespawn()),
                server.tabList()
        ));
    }

    /**
     * Mirror of withServerDeathMessages. Only the on-respawn half of Broadcasts is replaced, and
     * on-death details are copied unchanged.
     */
    private static DeathRespawnNotifierConfigRoot withServerRespawnMessages(
            DeathRespawnNotifierConfigRoot root,
            UnaryOperator<DeathRespawnNotifierConfigRoot.LocationDetails> updater
    ) {
        // Snapshot of the server branch, read once for every copied field.
        DeathRespawnNotifierConfigRoot.Server server = root.server();
        // Keeps the (onDeath, onRespawn) order, with the existing death details first and the
        // updater's result second. Reversing them would move respawn settings into the death slot.
        return root.withServer(new DeathRespawnNotifierConfigRoot.Server(
                server.enabled(),
                server.actionBar(),
                new DeathRespawnNotifierConfigRoot.Broadcasts(server.broadcasts().onDeath(), updater.apply(server.broadcasts().onRespawn())),
                server.tabList()
        ));
    }
}

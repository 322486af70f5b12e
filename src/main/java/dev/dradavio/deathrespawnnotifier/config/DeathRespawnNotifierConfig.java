/*
 * Holds the notifier's single JSON config document, built from the adapter with handleSaved as its
 * save callback, and offers shortcuts to the current local root and its server and client
 * sections. initialize passes the mod logger to the document.
 */
package dev.dradavio.deathrespawnnotifier.config;

import dev.dradavio.deathrespawnnotifier.DeathRespawnNotifierMod;
import dev.dradavio.deathrespawnnotifier.notification.PlayerDeathRespawnTracker;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigSaveContext;

public final class DeathRespawnNotifierConfig {
    public static final JsonConfigDocument<DeathRespawnNotifierConfigRoot> CONFIG = new JsonConfigDocument<>("death_respawn_notifier", "Death Respawn Notifier", new DeathRespawnNotifierConfigAdapter(), DeathRespawnNotifierConfig::handleSaved);

    private DeathRespawnNotifierConfig() {
    }

    public static void initialize() {
        CONFIG.initialize(DeathRespawnNotifierMod.LOGGER);
    }

    public static DeathRespawnNotifierConfigRoot root() {
        return CONFIG.currentLocalValue();
    }

    public static DeathRespawnNotifierConfigRoot.Server server() {
        return root().server();
    }

    public static DeathRespawnNotifierConfigRoot.Client client() {
        return root().client();
    }

    /**
     * Resyncs the tab list entries only when three things hold: a save changed the server scope, a
     * server is live, and the dead-marker render state differs between the old and new server
     * sections. Other edits skip the resync.
     */
    private static void handleSaved(JsonConfigSaveContext<DeathRespawnNotifierConfigRoot> context) {
        if (context.serverScopeChanged() && context.hasLiveServer()
                && PlayerDeathRespawnTracker.DEAD_MARKERS_TAB_LIST.renderStateChanged(context.previousValue().server(), context.currentValue().server())) {
            PlayerDeathRespawnTracker.syncAllTabListEntries(context.server());
        }
    }
}

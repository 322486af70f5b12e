/*
 * Tracks which players are dead on the server and reacts to joins, deaths, respawns, disconnects
 * and server stops. A concurrent UUID set holds the state. Tab-list refreshes are requested only
 * when that set actually changes and the dead-marker feature is active. The registered tab-list
 * decorator reads the set to add a dead marker. After a respawn, the tracker sends the respawn
 * action bar: the custom payload, or an overlay fallback. It may also broadcast a respawn message,
 * and it can add dimension and coordinates to the vanilla death message.
 */
package dev.dradavio.deathrespawnnotifier.notification;

import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfig;
import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfigRoot;
import dev.dradavio.deathrespawnnotifier.networking.DeathRespawnNotifierNetworking;
import dev.dradavio.minecraft.core.actionbar.ServerActionBarFeature;
import dev.dradavio.minecraft.core.actionbar.ServerOwnedLocationActionBar;
import dev.dradavio.minecraft.core.dimension.DimensionDisplay;
import dev.dradavio.minecraft.core.tablist.TabListDisplayNames;
import dev.dradavio.minecraft.core.tablist.TabListFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerDeathRespawnTracker {
    /**
     * Holds UUIDs of players currently dead. Entries are removed on respawn or disconnect, and the
     * whole set is cleared when the server stops.
     */
    private static final Set<UUID> DEAD_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Active only when the mod is enabled and tab-list dead markers are turned on.
     */
    public static final TabListFeature<DeathRespawnNotifierConfigRoot.Server> DEAD_MARKERS_TAB_LIST =
            TabListFeature.toggleOnly(config -> config.enabled() && config.tabList().deadMarkersEnabled());
    private static final ServerActionBarFeature<DeathRespawnNotifierConfigRoot.Server> RESPAWN_ACTION_BAR =
            new ServerActionBarFeature<>(
                    DeathRespawnNotifierConfigRoot.Server::enabled,
                    config -> config.actionBar().onRespawn()
            );
    private static volatile TestHooks testHooks;

    private PlayerDeathRespawnTracker() {
    }

    /**
     * Registers tabListDisplayName as a decorator that runs only while dead markers are active.
     */
    public static void initialize() {
        TabListDisplayNames.registerDecorator("death_respawn_notifier:dead_markers",
                100,
                player -> DEAD_MARKERS_TAB_LIST.isActive(DeathRespawnNotifierConfig.server()),
                PlayerDeathRespawnTracker::tabListDisplayName);
    }

    /**
     * Sets the stored state to the joining player's real dead state. A refresh is requested only
     * if that changed the set.
     */
    public static void onJoin(ServerPlayer player) {
        DeathRespawnNotifierConfigRoot.Server config = DeathRespawnNotifierConfig.server();
        if (setDeadState(DEAD_PLAYERS, player.getUUID(), player.isDeadOrDying()) &&
                DEAD_MARKERS_TAB_LIST.isActive(config)) {
            syncTabList(player);
        }
    }

    public static void onAfterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean oldPlayerStillAlive) {
        // Respawns where the old player is still alive are not deaths, so they are ignored.
        if (oldPlayerStillAlive) {
            return;
        }

        // Runs before the enabled check, so the dead state is cleared even when the mod is
        // disabled.
        markAlive(newPlayer);
        DeathRespawnNotifierConfigRoot.Server config = DeathRespawnNotifierConfig.server();
        if (!config.enabled()) {
            return;
        }

        DimensionDisplay dimension = dimension(newPlayer);
        BlockPos position = position(newPlayer);
        // Uses the custom payload when the client can receive it. Otherwise it sends the literal
        // fallback as an overlay, depending on the configured visibility.
        ServerOwnedLocationActionBar.sendOrFallback(
                RESPAWN_ACTION_BAR.visibility(config),
                dimension.id(),
                dimension,
                position,
                DeathRespawnNotifierNetworking.clientCanReceiveRespawnActionBar(newPlayer),
                (dimensionId, coordinates) -> DeathRespawnNotifierNetworking.sendRespawnActionBar(newPlayer, dimensionId, coordinates),
                message -> sendRespawnFallbackOverlay(newPlayer, message),
                DeathRespawnNotifierMessages::fallbackRespawnActionBar
        );

        if (!config.broadcasts().onRespawn().enabled()) {
            return;
        }
        // Dimension and coordinates are each included only if their broadcast option is on. A null
        // drops that part from the message.
        broadcastRespawnMessage(newPlayer, DeathRespawnNotifierMessages.respawnBroadcast(
                newPlayer.getDisplayName(),
                config.broadcasts().onRespawn().includeDimension() ? dimension : null,
                config.broadcasts().onRespawn().includeCoordinates() ? position : null
        ));
    }

    public static void onDeath(ServerPlayer player) {
        markDead(player);
    }

    /**
     * Returns true only if the player was recorded as dead.
     */
    public static boolean onDisconnect(ServerPlayer player) {
        return forgetDeadPlayer(DEAD_PLAYERS, player.getUUID());
    }

    public static void onServerStopped(MinecraftServer ignoredServer) {
        DEAD_PLAYERS.clear();
    }

    public static void syncAllTabListEntries(MinecraftServer server) {
        if (server == null) {
            return;
        }

        TabListDisplayNames.requestFullRefresh(server);
    }

    /**
     * Returns the vanilla message unchanged unless the mod and death broadcasts are both enabled.
     */
    public static Component replacementDeathMessage(ServerPlayer player, Component vanillaDeathMessage) {
        DeathRespawnNotifierConfigRoot.Server config = DeathRespawnNotifierConfig.server();
        if (!config.enabled()) {
            return vanillaDeathMessage;
        }
        if (!config.broadcasts().onDeath().enabled()) {
            return vanillaDeathMessage;
        }
        return DeathRespawnNotifierMessages.deathBroadcast(
                vanillaDeathMessage,
                config.broadcasts().onDeath().includeDimension() ? dimension(player) : null,
                config.broadcasts().onDeath().includeCoordinates() ? position(player) : null
        );
    }

    public static Component tabListDisplayName(ServerPlayer player, Component playerName) {
        DeathRespawnNotifierConfigRoot.Server config = DeathRespawnNotifierConfig.server();
        if (DEAD_MARKERS_TAB_LIST.isActive(config) && DEAD_PLAYERS.contains(player.getUUID())) {
            // Falls back to the player's display name when no name was passed in.
            Component baseName = playerName == null ? player.getDisplayName() : playerName;
            return DeathRespawnNotifierMessages.tabListDisplayName(baseName);
        }
        return playerName;
    }

    public static void setTestHooks(TestHooks hooks) {
        testHooks = hooks;
    }

    public static void clearTestHooks() {
        testHooks = null;
    }

    /**
     * A no-op unless test hooks are installed.
     */
    public static void recordDeathBroadcastRoute(String path, Component message) {
        TestHooks hooks = testHooks;
        if (hooks != null) {
            hooks.recordDeathBroadcastRoute(path, message);
        }
    }

    private static void markDead(ServerPlayer player) {
        if (setDeadState(DEAD_PLAYERS, player.getUUID(), true) && DEAD_MARKERS_TAB_LIST.isActive(DeathRespawnNotifierConfig.server())) {
            syncTabList(player);
        }
    }

    private static void markAlive(ServerPlayer player) {
        if (setDeadState(DEAD_PLAYERS, player.getUUID(), false) && DEAD_MARKERS_TAB_LIST.isActive(DeathRespawnNotifierConfig.server())) {
            syncTabList(player);
        }
    }

    private static void syncTabList(ServerPlayer player) {
        TabListDisplayNames.requestRefresh(player);
    }

    /**
     * Hooks only observe here. The overlay is still sent.
     */
    private static void sendRespawnFallbackOverlay(ServerPlayer player, Component message) {
        TestHooks hooks = testHooks;
        if (hooks != null) {
            hooks.recordRespawnFallbackOverlay(player, message);
        }
        player.sendOverlayMessage(message);
    }

    private static void broadcastRespawnMessage(ServerPlayer player, Component message) {
        TestHooks hooks = testHooks;
        if (hooks != null) {
            // Takes a snapshot of online player ids as the expected recipients, before the real
            // broadcast.
            List<UUID> recipientPlayerIds = new ArrayList<>();
            for (ServerPlayer onlinePlayer : player.level().getServer().getPlayerList().getPlayers()) {
                recipientPlayerIds.add(onlinePlayer.getUUID());
            }
            hooks.recordRespawnBroadcast(player, message, List.copyOf(recipientPlayerIds));
        }
        player.level().getServer().getPlayerList().broadcastSystemMessage(message, false);
    }

    static boolean rememberDeadPlayer(Set<UUID> deadPlayers, UUID playerId) {
        return deadPlayers.add(playerId);
    }

    /**
     * Returns true only when the set changed, whether by adding or removing. Repeated deaths or
     * respawns return false, so they trigger no refresh.
     */
    static boolean setDeadState(Set<UUID> deadPlayers, UUID playerId, boolean dead) {
        return dead
                ? rememberDeadPlayer(deadPlayers, playerId)
                : forgetDeadPlayer(deadPlayers, playerId);
    }

    static boolean forgetDeadPlayer(Set<UUID> deadPlayers, UUID playerId) {
        return deadPlayers.remove(playerId);
    }

    /**
     * Wraps the player's current dimension for display. At respawn, this is the dimension the
     * player appears in.
     */
    private static DimensionDisplay dimension(ServerPlayer player) {
        return DimensionDisplay.from(player.level().dimension().identifier());
    }

    private static BlockPos position(ServerPlayer player) {
        return player.blockPosition();
    }

    public interface TestHooks {
        void recordRespawnFallbackOverlay(ServerPlayer player, Component message);

        void recordRespawnBroadcast(ServerPlayer player, Component message, List<UUID> recipientPlayerIds);

        void recordDeathBroadcastRoute(String path, Component message);
    }
}

/*
 * Client-side logic that watches the local player's death state once per tick, remembers where the
 * death happened for the death screen, and shows a respawn action-bar message. Local respawn
 * alerts go through ServerOwnedLocationActionBar's fallback resolution, while alerts sent by the
 * server arrive as payloads and are held until the remote server config is known. All state lives
 * in static fields shared by the tick handler and the payload handler. It is cleared on disconnect
 * and on any tick without a level or player.
 */
package dev.dradavio.deathrespawnnotifier.client;

import dev.dradavio.deathrespawnnotifier.DeathRespawnNotifierMod;
import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfig;
import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfigRoot;
import dev.dradavio.deathrespawnnotifier.networking.DeathRespawnNotifierNetworking;
import dev.dradavio.deathrespawnnotifier.notification.DeathRespawnNotifierMessages;
import dev.dradavio.minecraft.core.actionbar.ServerActionBarFeature;
import dev.dradavio.minecraft.core.actionbar.ServerOwnedLocationActionBar;
import dev.dradavio.minecraft.core.client.config.JsonConfigsClient;
import dev.dradavio.minecraft.core.dimension.DimensionDisplay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class DeathRespawnNotifierClient implements ClientModInitializer {
    /**
     * Death state seen on the previous tick, compared with the current one to detect the death and
     * respawn transitions.
     */
    private static boolean wasDead;
    /**
     * Dimension and block position captured on the tick the player died; it is cleared on respawn.
     */
    private static DeathContext deathContext;
    private static RespawnAlert pendingRespawnAlert;
    /**
     * The most recent server respawn payload, held while the remote server config is still
     * awaited.
     */
    private static PendingRemoteRespawnAlert pendingRemoteRespawnAlert;
    /**
     * The respawn action bar is shown only when the client config is enabled and its
     * actionBar().onRespawn() setting allows it.
     */
    private static final ServerActionBarFeature<DeathRespawnNotifierConfigRoot.Client> RESPAWN_ACTION_BAR =
            new ServerActionBarFeature<>(
                    DeathRespawnNotifierConfigRoot.Client::enabled,
                    config -> config.actionBar().onRespawn()
            );

    @Override
    public void onInitializeClient() {
        JsonConfigsClient.initializeForMod(DeathRespawnNotifierMod.MOD_ID);

        ClientPlayNetworking.registerGlobalReceiver(
                DeathRespawnNotifierNetworking.RespawnActionBarPayload.TYPE,
                (payload, context) -> {
                    Minecraft client = context.client();
                    // The payload is handled through client.execute, so it runs as a task on the
                    // client's executor instead of directly inside the receiver callback.
                    client.execute(() -> showServerRespawnAlert(client, payload));
                }
        );

        // Clearing every field here keeps a death location or queued alert from one server from
        // showing on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            wasDead = false;
            deathContext = null;
            pendingRespawnAlert = null;
            pendingRemoteRespawnAlert = null;
        });

        ClientTickEvents.END_CLIENT_TICK.register(DeathRespawnNotifierClient::onEndClientTick);
    }

    private static void onEndClientTick(Minecraft client) {
        // Covers states such as the title screen, where there is no world to read a position from;
        // all state is dropped so nothing stale survives.
        if (client.level == null || client.player == null) {
            wasDead = false;
            deathContext = null;
            pendingRespawnAlert = null;
            pendingRemoteRespawnAlert = null;
            return;
        }

        boolean dead = client.player.isDeadOrDying();
        // Only the alive-to-dead edge captures the context, so the position is recorded once at
        // death and not overwritten on later dead ticks.
        if (!wasDead && dead) {
            captureDeathContext(client);
        }
        if (wasDead && !dead) {
            deathContext = null;
        }

        // A new RespawnAlert is built every tick from the current dimension and position. The
        // fallback decision comes from whether a singleplayer server is running and the remote
        // config state.
        RespawnAlertTickResult tickResult = nextRespawnAlertTick(
                wasDead,
                dead,
                pendingRespawnAlert,
                ServerOwnedLocationActionBar.pendingLocalFallbackDecision(
                        ServerOwnedLocationActionBar.authorityState(
                                client.hasSingleplayerServer(),
                                DeathRespawnNotifierConfig.CONFIG.remoteServerConfigState()
                        )
                ),
                new RespawnAlert(currentDimension(client), currentPosition(client))
        );
        pendingRespawnAlert = tickResult.pendingRespawnAlert();
        if (tickResult.alertToShow() != null) {
            showLocalRespawnAlert(client, tickResult.alertToShow());
        }
        flushPendingRemoteRespawnAlert(client);

        // This is updated last so that every comparison above sees the previous tick's value.
        wasDead = dead;
    }

    /**
     * Pure function of its arguments that touches no static state. It passes the respawn edge (was
     * dead, now alive) and an alive flag to the shared fallback resolver. For example,
     * wasDead=true and dead=false give true, true, while two dead ticks in a row give false,
     * false.
     */
    static RespawnAlertTickResult nextRespawnAlertTick(
            boolean wasDead,
            boolean dead,
            RespawnAlert pendingRespawnAlert,
            ServerOwnedLocationActionBar.PendingLocalFallbackDecision fallbackDecision,
            RespawnAlert currentRespawnAlert
    ) {
        ServerOwnedLocationActionBar.PendingFallbackResult<RespawnAlert> fallback = ServerOwnedLocationActionBar.resolvePendingFallback(
                wasDead && !dead,
                !dead,
                currentRespawnAlert,
                pendingRespawnAlert,
                fallbackDecision
        );
        return new RespawnAlertTickResult(fallback.pendingEvent(), fallback.eventToShow());
    }

    /**
     * Returns null before any death in this session and after respawn, because deathContext is
     * only set between those two points.
     */
    public static @Nullable Component deathScreenDetails() {
        if (deathContext == null) {
            return null;
        }
        return deathScreenDetails(deathContext.dimension(), deathContext.position(), DeathRespawnNotifierConfig.client());
    }

    static @Nullable Component deathScreenDetails(
            @Nullable DimensionDisplay deathDimension,
            @Nullable BlockPos deathPosition,
            DeathRespawnNotifierConfigRoot.Client config
    ) {
        if (!config.enabled() || !config.deathScreen().onDeath().enabled()) {
            return null;
        }

        // Each part is kept only if its config flag is on. For example, with includeDimension off
        // and includeCoordinates on, only the block position is passed on. If both are excluded or
        // missing, null is returned, so the death screen shows no extra details.
        DimensionDisplay dimension = config.deathScreen().onDeath().includeDimension() ? deathDimension : null;
        BlockPos position = config.deathScreen().onDeath().includeCoordinates() ? deathPosition : null;
        if (dimension == null && position == null) {
            return null;
        }

        return DeathRespawnNotifierMessages.deathScreenDetails(dimension, position);
    }

    private static void showServerRespawnAlert(
            Minecraft client,
            DeathRespawnNotifierNetworking.RespawnActionBarPayload payload
    ) {
        // In singleplayer the local tick path produces the alert, so server payloads are ignored
        // here to avoid showing it twice.
        if (client.player == null || client.hasSingleplayerServer()) {
            return;
        }

        if (DeathRespawnNotifierConfig.CONFIG.awaitingRemoteServerConfig()) {
            // A newer payload replaces any older queued one, so only the latest respawn is shown
            // once the config arrives.
            pendingRemoteRespawnAlert = new PendingRemoteRespawnAlert(payload.dimensionId(), payload.coordinates());
            return;
        }

        showRemoteRespawnAlert(client, payload.dimensionId(), payload.coordinates());
    }

    private static void showRemoteRespawnAlert(Minecraft client, String rawDimensionId, @Nullable BlockPos coordinates) {
        if (client.player == null) {
            return;
        }

        // The effective config includes server values only when the remote config has actually
        // been received.
        boolean serverSettingsAvailable = DeathRespawnNotifierConfig.CONFIG.hasRemoteServerConfig();
        DeathRespawnNotifierConfigRoot root = DeathRespawnNotifierConfig.CONFIG.currentEffectiveValueForClient(serverSettingsAvailable);
        ServerOwnedLocationActionBar.showRemoteOverlay(
                client.player::sendOverlayMessage,
                RESPAWN_ACTION_BAR.visibility(root.client()),
                rawDimensionId,
                coordinates,
                DeathRespawnNotifierMessages::respawnActionBar
        );
    }

    private static void showLocalRespawnAlert(Minecraft client, RespawnAlert respawnAlert) {
        DeathRespawnNotifierConfigRoot root = DeathRespawnNotifierConfig.CONFIG.currentEffectiveValueForClient(client.hasSingleplayerServer());
        ServerOwnedLocationActionBar.showLocalOverlay(
                client.player::sendOverlayMessage,
                RESPAWN_ACTION_BAR.visibility(root.client()),
                respawnAlert.dimension(),
                respawnAlert.position(),
                DeathRespawnNotifierMessages::respawnActionBar
        );
    }

    private static void captureDeathContext(Minecraft client) {
        deathContext = new DeathContext(currentDimension(client), currentPosition(client));
    }

    private static DimensionDisplay currentDimension(Minecraft client) {
        return DimensionDisplay.from(client.level.dimension().identifier());
    }

    private static BlockPos currentPosition(Minecraft client) {
        return client.player.blockPosition();
    }

    private static void flushPendingRemoteRespawnAlert(Minecraft client) {
        // Queued remote alerts are not flushed in singleplayer; the check runs every tick, so the
        // alert appears on the first tick after the remote config arrives.
        if (pendingRemoteRespawnAlert == null || client.hasSingleplayerServer()) {
            return;
        }
        if (DeathRespawnNotifierConfig.CONFIG.awaitingRemoteServerConfig()) {
            return;
        }

        PendingRemoteRespawnAlert queued = pendingRemoteRespawnAlert;
        // The field is cleared before the alert is shown, so each queued payload is displayed at
        // most once.
        pendingRemoteRespawnAlert = null;
        showRemoteRespawnAlert(client, queued.rawDimensionId(), queued.coordinates());
    }

    private record DeathContext(
            DimensionDisplay dimension,
            BlockPos position
    ) {
    }

    record RespawnAlert(
            DimensionDisplay dimension,
            BlockPos position
    ) {
    }

    record RespawnAlertTickResult(
            @Nullable RespawnAlert pendingRespawnAlert,
            @Nullable RespawnAlert alertToShow
    ) {
    }

    /**
     * Keeps the dimension as the raw id string from the payload; it is resolved only when the
     * alert is finally shown.
     */
    private record PendingRemoteRespawnAlert(
            String rawDimensionId,
            @Nullable BlockPos coordinates
    ) {
    }
}

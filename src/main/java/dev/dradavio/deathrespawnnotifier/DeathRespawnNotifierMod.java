/*
 * Server-side entry point that sets up the mod's config, networking and death/respawn tracker,
 * logs startup, then routes Fabric server events into PlayerDeathRespawnTracker. Joins, player
 * deaths, respawns, disconnects and server shutdown each go to the matching tracker method, so the
 * tracker's state follows each player's lifetime on the server.
 */
package dev.dradavio.deathrespawnnotifier;

import dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfig;
import dev.dradavio.deathrespawnnotifier.networking.DeathRespawnNotifierNetworking;
import dev.dradavio.deathrespawnnotifier.notification.PlayerDeathRespawnTracker;
import dev.dradavio.minecraft.core.VersionInfo;
import dev.dradavio.minecraft.core.brand.DradavioStartupLog;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeathRespawnNotifierMod implements ModInitializer {
    public static final String MOD_ID = "death_respawn_notifier";
    public static final String MOD_NAME = "Death Respawn Notifier";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The three initialize calls run before any listener is registered, so the tracker is
        // already set up when the first event that calls it fires.
        DeathRespawnNotifierConfig.initialize();
        DeathRespawnNotifierNetworking.initialize();
        PlayerDeathRespawnTracker.initialize();
        DradavioStartupLog.log(LOGGER, MOD_ID, MOD_NAME, VersionInfo.version(MOD_ID));

        ServerPlayerEvents.JOIN.register(PlayerDeathRespawnTracker::onJoin);
        // AFTER_DEATH fires for every living entity, so mob and animal deaths are filtered out
        // here and only ServerPlayer deaths reach the tracker.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                PlayerDeathRespawnTracker.onDeath(player);
            }
        });
        ServerPlayerEvents.AFTER_RESPAWN.register(PlayerDeathRespawnTracker::onAfterRespawn);
        // The disconnect event supplies the connection handler rather than the player, so the
        // player is read from handler.player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PlayerDeathRespawnTracker.onDisconnect(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(PlayerDeathRespawnTracker::onServerStopped);
    }
}

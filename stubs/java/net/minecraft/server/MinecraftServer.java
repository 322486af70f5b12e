// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: its player list, its dimensions, the
// operators' permission levels, work queued for its thread, ticking and stopping.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList;
    private final Map<Identifier, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(int maxPlayers) {
        this.playerList = new PlayerList(this, maxPlayers);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * An unknown dimension is created on first request and kept; Minecraft's getLevel returns null
     * for a dimension the server does not have.
     */
    public ServerLevel getLevel(Identifier dimension) {
        return levels.computeIfAbsent(dimension, id -> new ServerLevel(this, new ResourceKey<>(id)));
    }

    public ServerLevel overworld() {
        return getLevel(Identifier.withDefaultNamespace("overworld"));
    }

    public void setOperator(UUID profileId, int level) {
        operators.put(profileId, level);
    }

    public LevelBasedPermissionSet getProfilePermissions(NameAndId profile) {
        return new LevelBasedPermissionSet(PermissionLevel.byId(operators.getOrDefault(profile.id(), 0)));
    }

    /**
     * Each task waits in the queue until tickServer drains it; Minecraft runs it at once when
     * called on the server thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}

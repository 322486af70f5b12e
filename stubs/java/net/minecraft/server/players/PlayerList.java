// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players online, by id, with what
// vanilla does on join, respawn and leave (tab-list entries, the Fabric events) and a player's saved state
// kept while it is offline.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import stub.launcher.Connection;

public class PlayerList {
    private static final EnumSet<ClientboundPlayerInfoUpdatePacket.Action> NEW_ENTRY =
            EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER, ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME);
    private final MinecraftServer server;
    private final int maxPlayers;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, ServerPlayer> offlinePlayers = new HashMap<>();

    public PlayerList(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : getPlayers()) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void broadcastAll(Packet packet) {
        for (ServerPlayer player : getPlayers()) {
            player.connection.send(packet);
        }
    }

    /** A player joins over a connection: back as it left, or new at the world spawn. */
    public ServerPlayer placeNewPlayer(Connection.End connection, NameAndId profile) {
        ServerPlayer player = offlinePlayers.remove(profile.id());
        if (player == null) {
            // A first join lands at 0,64,0 in the overworld; Minecraft uses the world spawn point.
            player = new ServerPlayer(profile, server.overworld(), new BlockPos(0, 64, 0));
        }
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        broadcastAll(new ClientboundPlayerInfoUpdatePacket(NEW_ENTRY, List.of(player)));
        players.put(player.getUUID(), player);
        player.connection.send(new ClientboundPlayerInfoUpdatePacket(NEW_ENTRY, getPlayers()));
        player.sendState();
        // No join message goes out here; Minecraft broadcasts the yellow "joined the game" line to
        // everyone.
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        return player;
    }

    /** A new player object takes the old one's place; the old one was alive when it leaves the End. */
    public ServerPlayer respawn(ServerPlayer oldPlayer, ServerLevel level, BlockPos position) {
        ServerPlayer newPlayer = new ServerPlayer(oldPlayer.nameAndId(), level, position);
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        players.put(newPlayer.getUUID(), newPlayer);
        newPlayer.sendState();
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, !oldPlayer.isDeadOrDying());
        return newPlayer;
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
        // The player object stays in memory to be reused on rejoin; Minecraft saves its data to
        // disk instead.
        offlinePlayers.put(player.getUUID(), player);
        broadcastAll(new ClientboundPlayerInfoRemovePacket(player.getUUID()));
    }
}

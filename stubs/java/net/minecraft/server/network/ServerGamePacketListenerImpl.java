// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server's end of a
// player's connection; packets go out as bytes, payloads that come in go to Fabric's receivers.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundDisconnectPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import stub.launcher.Connection;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection.End connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection.End connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.listen(ServerPlayNetworking.receivedChannels(),
                (channel, bytes) -> ServerPlayNetworking.receive(this.player, channel, bytes),
                this::onDisconnect);
    }

    public void send(Packet packet) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        packet.write(buffer);
        sendBytes(packet.id(), buffer.toByteArray());
    }

    public void sendBytes(String channel, byte[] bytes) {
        connection.send(channel, bytes);
    }

    public boolean canSend(String channel) {
        return connection.peerReceives(channel);
    }

    public void disconnect(Component reason) {
        send(new ClientboundDisconnectPacket(reason));
        connection.close();
    }

    /**
     * Minecraft also broadcasts the yellow "left the game" line here; this stub only fires
     * Fabric's DISCONNECT event and removes the player from the list.
     */
    private void onDisconnect() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.getPlayerList().remove(player);
    }
}

// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers, and sending payloads to the
// server it is connected to, encoded with the serverbound codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ClientPlayNetworking {
    private static final Map<String, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Registers without checking that the type's codec is in PayloadTypeRegistry, unlike
        // Fabric API, which throws IllegalArgumentException for an unregistered codec; a second
        // handler for the same id is refused with false, as in Fabric API.
        return RECEIVERS.putIfAbsent(type.id().toString(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.connection().peerReceives(type.id().toString());
    }

    public static void send(CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.serverboundPlay().codec(payload.type().id().toString());
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (codec == null || connection == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not registered as serverbound, or not connected");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        connection.connection().send(payload.type().id().toString(), buffer.toByteArray());
    }

    /** The channels this client receives; the server's canSend asks for them. */
    public static Set<String> receivedChannels() {
        return RECEIVERS.keySet();
    }

    /** Decodes a payload from the server and hands it to its receiver; unknown channels are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, String channel, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().codec(channel);
        if (handler != null && codec != null) {
            handler.receive(codec.decode(new RegistryFriendlyByteBuf(bytes)), new Context(client));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}

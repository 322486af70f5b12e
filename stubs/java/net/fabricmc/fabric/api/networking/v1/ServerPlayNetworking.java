// Stand-in for Fabric API's ServerPlayNetworking: the server's payload receivers, and sending payloads to a
// player over its connection, encoded with the clientbound codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<String, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id().toString(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.canSend(type.id().toString());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().codec(payload.type().id().toString());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered as clientbound");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        player.connection.sendBytes(payload.type().id().toString(), buffer.toByteArray());
    }

    /** The channels this server receives; a client's canSend asks for them. */
    public static Set<String> receivedChannels() {
        return RECEIVERS.keySet();
    }

    /** Decodes a payload that arrived from a player and hands it to its receiver; unknown channels are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, String channel, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().codec(channel);
        if (handler != null && codec != null) {
            handler.receive(codec.decode(new RegistryFriendlyByteBuf(bytes)), new Context(player.level().getServer(), player));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Has no responseSender, unlike Fabric's Context.
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}

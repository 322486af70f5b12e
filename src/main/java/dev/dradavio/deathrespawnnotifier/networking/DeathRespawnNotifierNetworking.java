/*
 * Registers and sends a custom clientbound payload that carries a respawn dimension id and block
 * coordinates. initialize() must register the payload type before anything is sent. A player only
 * gets the payload if their client reports it can receive this type. When test hooks are
 * installed, they stand in for the capability check, and sending becomes recording.
 */
package dev.dradavio.deathrespawnnotifier.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class DeathRespawnNotifierNetworking {
    /**
     * Volatile, so hooks set by a test thread are seen by the thread that sends. Each method reads
     * it once into a local, so a null check and its use see the same value.
     */
    private static volatile TestHooks testHooks;

    private DeathRespawnNotifierNetworking() {
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(RespawnActionBarPayload.TYPE, RespawnActionBarPayload.CODEC);
    }

    /**
     * Callers use this to choose between the custom payload and a fallback message. With hooks
     * installed, the hooks give the answer.
     */
    public static boolean clientCanReceiveRespawnActionBar(ServerPlayer player) {
        TestHooks hooks = testHooks;
        if (hooks != null) {
            return hooks.clientCanReceiveRespawnActionBar(player);
        }
        return ServerPlayNetworking.canSend(player, RespawnActionBarPayload.TYPE);
    }

    public static void sendRespawnActionBar(ServerPlayer player, String dimensionId, BlockPos coordinates) {
        RespawnActionBarPayload payload = new RespawnActionBarPayload(
                dimensionId,
                coordinates.getX(),
                coordinates.getY(),
                coordinates.getZ()
        );
        // With hooks installed, the payload is recorded and nothing is sent. The capability check
        // is also skipped.
        TestHooks hooks = testHooks;
        if (hooks != null) {
            hooks.recordRespawnActionBar(player, payload);
            return;
        }

        // Does nothing if the client never registered this payload type.
        if (!clientCanReceiveRespawnActionBar(player)) {
            return;
        }

        ServerPlayNetworking.send(player, payload);
    }

    static void setTestHooks(TestHooks hooks) {
        testHooks = hooks;
    }

    static void clearTestHooks() {
        testHooks = null;
    }

    /**
     * The payload stores the coordinates as separate ints and rebuilds a BlockPos on demand
     * through coordinates().
     */
    public record RespawnActionBarPayload(String dimensionId, int x, int y, int z) implements CustomPacketPayload {
        public static final Type<RespawnActionBarPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("death_respawn_notifier", "respawn_action_bar")
        );
        /**
         * write and read must handle the fields in the same order: dimension id, then x, y, z.
         * Changing one without the other corrupts decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RespawnActionBarPayload> CODEC = StreamCodec.ofMember(
                RespawnActionBarPayload::write,
                RespawnActionBarPayload::read
        );

        public BlockPos coordinates() {
            return new BlockPos(x, y, z);
        }

        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeUtf(dimensionId);
            buffer.writeInt(x);
            buffer.writeInt(y);
            buffer.writeInt(z);
        }

        private static RespawnActionBarPayload read(RegistryFriendlyByteBuf buffer) {
            return new RespawnActionBarPayload(
                    buffer.readUtf(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Package-private seam: one method answers the capability check, and the other receives
     * payloads in place of sending them.
     */
    interface TestHooks {
        boolean clientCanReceiveRespawnActionBar(ServerPlayer player);

        void recordRespawnActionBar(ServerPlayer player, RespawnActionBarPayload payload);
    }
}

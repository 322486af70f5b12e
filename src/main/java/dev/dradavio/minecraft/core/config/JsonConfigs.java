/*
 * Keeps one JSON config document per mod ID and runs a small server-side protocol so clients can
 * fetch or edit the server-scoped part of that config. Each mod gets its own set of packet
 * channels, built from its mod ID and cached, then registered once with their codecs. Client query
 * and update payloads are checked by pure decision methods (mod ID match, registered document,
 * protocol and schema versions, edit permission). The chosen outcome leads to a snapshot,
 * unavailable, incompatible or result reply, or a disconnect. Receivers exist only after
 * initializeCommonNetworking, and a query is answered with a snapshot only once the mod's document
 * has been registered.
 */
package dev.dradavio.minecraft.core.config;

import dev.dradavio.minecraft.core.VersionInfo;
import dev.dradavio.minecraft.core.server.ServerConfigPermission;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry, handshake protocol and common payload registration for multi-mod JSON configs.
 */
public final class JsonConfigs {

    public static final Logger LOGGER = LoggerFactory.getLogger("dradavio_json_config");
    /**
     * Compared for equality with the client's protocol version on every query and update, so
     * changing it makes every client still on the old value INCOMPATIBLE.
     */
    public static final int NETWORK_PROTOCOL_VERSION = 1;
    /**
     * Becomes the start of every channel path: for mod ID "examplemod" and suffix "query" the
     * channel is examplemod:bfc_config_query.
     */
    private static final String CHANNEL_PATH_PREFIX = "bfc_config_";
    /**
     * 1024 * 1024 = 1,048,576 characters, the length cap passed to writeUtf and readUtf for raw
     * JSON in snapshot and update payloads; longer strings fail to encode or decode.
     */
    private static final int MAX_CONFIG_JSON_CHARS = 1024 * 1024;
    /**
     * Same cap on the writing and reading side of every payload, so a mod ID longer than 64
     * characters cannot be sent.
     */
    private static final int MAX_MOD_ID_CHARS = 64;
    private static final int MAX_VERSION_CHARS = 128;
    private static final int MAX_DOWNLOAD_URL_CHARS = 2048;

    /**
     * One document per mod ID; register rejects a second, different document for an ID already
     * present.
     */
    private static final Map<String, JsonConfigDocument<?>> REGISTRY = new ConcurrentHashMap<>();
    /**
     * Kept apart from the next set because registerPayloadTypes can be called on its own, while
     * receivers are added only through initializeCommonNetworking.
     */
    private static final Set<String> PAYLOAD_TYPES_REGISTERED = ConcurrentHashMap.newKeySet();
    private static final Set<String> COMMON_NETWORKING_REGISTERED = ConcurrentHashMap.newKeySet();

    /**
     * Caches like this one hand back the same Type instance for a mod ID on each call, so
     * registration, canSend checks and each payload's type() all refer to one object.
     */
    private static final Map<String, CustomPacketPayload.Type<ServerConfigSnapshotPayload>> SNAPSHOT_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigUpdatePayload>> UPDATE_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigQueryPayload>> QUERY_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigUnavailablePayload>> UNAVAILABLE_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigIncompatiblePayload>> INCOMPATIBLE_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigIncompatibleDetailsPayload>> INCOMPATIBLE_DETAILS_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, CustomPacketPayload.Type<ServerConfigUpdateResultPayload>> UPDATE_RESULT_TYPES = new ConcurrentHashMap<>();

    private JsonConfigs() {
    }

    /**
     * putIfAbsent makes this atomic: registering the same instance again is a no-op, while a
     * different instance under a taken mod ID throws and leaves the first one in place.
     */
    static void register(JsonConfigDocument<?> config) {
        JsonConfigDocument<?> existing = REGISTRY.putIfAbsent(config.modId(), config);
        if (existing != null && existing != config) {
            throw new IllegalStateException("A shared config document is already registered for mod ID '" + config.modId() + "'.");
        }
    }

    /**
     * Returns null when nothing is registered under modId.
     */
    public static JsonConfigDocument<?> config(String modId) {
        return REGISTRY.get(modId);
    }

    /**
     * Returns a snapshot of all registered configs.
     */
    public static List<JsonConfigDocument<?>> registeredConfigs() {
        return List.copyOf(REGISTRY.values());
    }

    /**
     * Clears connection-scoped server configs in registered configs.
     */
    public static void clearRemoteServerConfigs() {
        // Iterates the live map; concurrent registrations do not throw here, but a document added
        // mid-loop may or may not be cleared.
        for (JsonConfigDocument<?> config : REGISTRY.values()) {
            config.clearRemoteServerConfig();
        }
    }

    private static Identifier channelId(String modId, String suffix) {
        // fromNamespaceAndPath uses the mod ID as the namespace, so mod IDs must be valid
        // identifier namespaces.
        return Identifier.fromNamespaceAndPath(modId, CHANNEL_PATH_PREFIX + suffix);
    }

    public static CustomPacketPayload.Type<ServerConfigSnapshotPayload> snapshotType(String modId) {
        // computeIfAbsent builds the Type only on the first call per mod ID and returns the cached
        // one after that.
        return SNAPSHOT_TYPES.computeIfAbsent(modId, m -> new CustomPacketPayload.Type<>(channelId(m, "snapshot")));
    }

    public static CustomPacketPayload.Type<ServerConfigUpdatePayload> updateType(String modId) {
        return UPDATE_TYPES.computeIfAbsent(modId, m -> new CustomPacketPayload.Type<>(channelId(m, "update")));
    }

    public static CustomPacketPayload.Type<ServerConfigQueryPayload> queryType(String modId) {
        return QUERY_TYPES.computeIfAbsent(modId, m -> new CustomPacketPayload.Type<>(channelId(m, "query")));
    }

    public static CustomPacketPayload.Type<ServerConfigUnavailablePayload> unavailableType(String modId) {
        return UNAVAILABLE_TYPES.computeIfAbsent(modId, m -> new CustomPacketPayload.Type<>(channelId(m, "unavailable")));
    }

    public static CustomPacketPayload.Type<ServerConfigIncompatiblePayload> incompatibleType(String modId) {
        return INCOMPATIBLE_TYPES.computeIfAbsent(modId, m -> new CustomPacketPayload.Type<>(channelId(m, "incompatible")));
    }

    public static CustomPacketPayload.Type<ServerConfigIncompatibleDetailsPayload> incompatibleDetailsType(String modId) {
        return INCOMPATIBLE_DETAILS_TYPES.computeIfAbsent(modId,
                m -> new CustomPacketPayload.Type<>(channelId(m, "incompatible_details")));
    }

    public static CustomPacketPayload.Type<ServerConfigUpdateResultPayload> updateResultType(String modId) {
        return UPDATE_RESULT_TYPES.computeIfAbsent(modId,
                m -> new CustomPacketPayload.Type<>(channelId(m, "update_result")));
    }

    /**
     * Registers shared config payload types for a mod. Idempotent per mod ID.
     */
    public static synchronized void registerPayloadTypes(String modId) {
        // Set.add returns false when the mod ID is already present, so a second call returns
        // before touching the registry again.
        if (!PAYLOAD_TYPES_REGISTERED.add(modId)) {
            return;
        }
        // Five types go server-to-client (snapshot, incompatible, incompatible details,
        // unavailable, update result) and two go client-to-server (query, update).
        PayloadTypeRegistry.clientboundPlay().register(
                snapshotType(modId), ServerConfigSnapshotPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                incompatibleType(modId), ServerConfigIncompatiblePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                incompatibleDetailsType(modId), ServerConfigIncompatibleDetailsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                unavailableType(modId), ServerConfigUnavailablePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                updateResultType(modId), ServerConfigUpdateResultPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                queryType(modId), ServerConfigQueryPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                updateType(modId), ServerConfigUpdatePayload.CODEC);
    }

    /**
     * Registers payload types and the server-side receivers once per mod ID.
     */
    public static synchronized void initializeCommonNetworking(String modId) {
        // Called first and idempotent on its own, so repeated calls for one mod ID are harmless;
        // both methods lock the class monitor, and reentrancy lets this nested call proceed.
        registerPayloadTypes(modId);
        if (!COMMON_NETWORKING_REGISTERED.add(modId)) {
            return;
        }
        // Each lambda captures the mod ID the channel was registered for; the handlers compare it
        // to the mod ID carried inside the payload.
        ServerPlayNetworking.registerGlobalReceiver(
                queryType(modId),
                (payload, context) -> receiveServerConfigQuery(modId, payload, context));
        ServerPlayNetworking.registerGlobalReceiver(
                updateType(modId),
                (payload, context) -> receiveServerConfigUpdate(modId, payload, context));
    }

    public static void sendServerConfig(JsonConfigDocument<?> config, ServerPlayer player) {
        // canSend is false when the client has not declared the snapshot channel, and then nothing
        // is sent and no error is raised.
        if (!ServerPlayNetworking.canSend(player, snapshotType(config.modId()))) {
            return;
        }
        sendServerConfigUnchecked(config, player);
    }

    /**
     * Binds the wildcard to T so the value from currentLocalValue can be passed back into
     * encodeScopeToString with a matching type.
     */
    private static <T> void sendServerConfigUnchecked(JsonConfigDocument<T> config, ServerPlayer player) {
        T currentValue = config.currentLocalValue();
        // Only the SERVER scope of the local value is encoded; the player's edit permission, the
        // server's max player count and both versions travel with it.
        ServerPlayNetworking.send(player,
                new ServerConfigSnapshotPayload(
                        config.modId(),
                        config.encodeScopeToString(currentValue, ConfigScope.SERVER),
                        ServerConfigPermission.canEdit(player),
                        player.level().getServer().getPlayerList().getMaxPlayers(),
                        NETWORK_PROTOCOL_VERSION,
                        config.schemaVersion()));
    }

    public static void broadcastServerConfig(JsonConfigDocument<?> config, MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each player gets its own try, so a failure for one player is logged and the loop
            // moves on to the rest.
            try {
                sendServerConfig(config, player);
            } catch (RuntimeException exception) {
                LOGGER.warn("Could not broadcast {} server config to {}.",
                        config.modName(), player.getName().getString(), exception);
            }
        }
    }

    private static void receiveServerConfigQuery(
            String channelModId,
            ServerConfigQueryPayload payload,
            ServerPlayNetworking.Context context) {
        MinecraftServer server = context.server();
        ServerPlayer player = context.player();
        // Handing the work to server.execute runs the lookup, decision and reply as a server task
        // rather than inside the network callback.
        server.execute(() -> {
            // Looked up per request, so a document registered after the receivers were added is
            // still found.
            JsonConfigDocument<?> config = REGISTRY.get(channelModId);
            switch (decideServerConfigQuery(channelModId, payload, config)) {
                case DISCONNECT_INVALID_MOD_ID -> disconnectForPayloadMismatch(
                        player, "query", channelModId, payload.modId());
                case UNAVAILABLE -> sendUnavailable(player, channelModId);
                // config is non-null here because the decision returns UNAVAILABLE for a null
                // document before it can return INCOMPATIBLE.
                case INCOMPATIBLE -> sendIncompatible(
                        player, config.modId(), NETWORK_PROTOCOL_VERSION, config.schemaVersion());
                case SEND_SNAPSHOT -> sendServerConfig(config, player);
            }
        });
    }

    private static void receiveServerConfigUpdate(
            String channelModId,
            ServerConfigUpdatePayload payload,
            ServerPlayNetworking.Context context) {
        MinecraftServer server = context.server();
        ServerPlayer player = context.player();
        server.execute(() -> {
            JsonConfigDocument<?> config = REGISTRY.get(channelModId);
            // Edit permission is read when the task runs, so a change in operator status between
            // sending and handling is honoured.
            switch (decideServerConfigUpdate(
                    channelModId, payload, config, ServerConfigPermission.canEdit(player))) {
                case DISCONNECT_INVALID_MOD_ID -> disconnectForPayloadMismatch(
                        player, "update", channelModId, payload.modId());
                // Sends both the general unavailable notice and result code UNAVAILABLE (3), so a
                // client waiting on its update gets an answer.
                case UNAVAILABLE -> {
                    sendUnavailable(player, channelModId);
                    sendUpdateResult(player, channelModId, ServerConfigUpdateResultPayload.UNAVAILABLE);
                }
                case INCOMPATIBLE -> {
                    sendIncompatible(
                            player, config.modId(), NETWORK_PROTOCOL_VERSION, config.schemaVersion());
                    sendUpdateResult(player, config.modId(), ServerConfigUpdateResultPayload.INCOMPATIBLE);
                }
                case MISSING_PERMISSION -> {
                    LOGGER.warn("Rejected {} config update from {}: missing Operator permission.",
                            config.modName(), player.getName().getString());
                    // Resending the snapshot gives the client the server's current values to show
                    // in place of its rejected edit.
                    sendServerConfig(config, player);
                    sendUpdateResult(player, config.modId(), ServerConfigUpdateResultPayload.MISSING_PERMISSION);
                }
                case APPLY_UPDATE -> applyServerConfigUpdate(config, player, payload.rawJson());
            }
        });
    }

    /**
     * Checks run in a fixed order: a mod ID mismatch wins over everything, so a payload claiming
     * "bar" on the "foo" channel disconnects even when "foo" has no document.
     */
    static ServerConfigQueryDecision decideServerConfigQuery(
            String channelModId,
            ServerConfigQueryPayload payload,
            JsonConfigDocument<?> config) {
        if (!payloadModIdMatches(channelModId, payload.modId())) {
            return ServerConfigQueryDecision.DISCONNECT_INVALID_MOD_ID;
        }
        if (config == null) {
            return ServerConfigQueryDecision.UNAVAILABLE;
        }
        if (!payloadVersionsMatch(config, payload.clientProtocolVersion(), payload.clientSchemaVersion())) {
            return ServerConfigQueryDecision.INCOMPATIBLE;
        }
        return ServerConfigQueryDecision.SEND_SNAPSHOT;
    }

    /**
     * Permission is checked last, so a non-operator whose schema version differs gets
     * INCOMPATIBLE, not MISSING_PERMISSION.
     */
    static ServerConfigUpdateDecision decideServerConfigUpdate(
            String channelModId,
            ServerConfigUpdatePayload payload,
            JsonConfigDocument<?> config,
            boolean canEdit) {
        if (!payloadModIdMatches(channelModId, payload.modId())) {
            return ServerConfigUpdateDecision.DISCONNECT_INVALID_MOD_ID;
        }
        if (config == null) {
            return ServerConfigUpdateDecision.UNAVAILABLE;
        }
        if (!payloadVersionsMatch(config, payload.clientProtocolVersion(), payload.clientSchemaVersion())) {
            return ServerConfigUpdateDecision.INCOMPATIBLE;
        }
        if (!canEdit) {
            return ServerConfigUpdateDecision.MISSING_PERMISSION;
        }
        return ServerConfigUpdateDecision.APPLY_UPDATE;
    }

    static String mismatchedPayloadDisconnectReason(
            String action, String channelModId, String payloadModId) {
        // For action "update", channel "foo" and payload "bar" this yields: Invalid shared config
        // update payload for channel 'foo' (received 'bar').
        return "Invalid shared config " + action + " payload for channel '" + channelModId
                + "' (received '" + payloadModId + "').";
    }

    private static boolean payloadModIdMatches(String channelModId, String payloadModId) {
        // channelModId comes from the registration lambda; a null payload mod ID just compares
        // unequal.
        return channelModId.equals(payloadModId);
    }

    private static boolean payloadVersionsMatch(
            JsonConfigDocument<?> config,
            int clientProtocolVersion,
            int clientSchemaVersion) {
        // Both must be exact: a client on protocol 1 with schema 2 against a document at schema 3
        // is rejected, and no older or newer value is accepted.
        return clientProtocolVersion == NETWORK_PROTOCOL_VERSION
                && clientSchemaVersion == config.schemaVersion();
    }

    private static void disconnectForPayloadMismatch(
            ServerPlayer player,
            String action,
            String channelModId,
            String payloadModId) {
        LOGGER.warn("Rejected mismatched shared config {} payload modId '{}' on {} channel from {}.",
                action, payloadModId, channelModId, player.getName().getString());
        player.connection.disconnect(Component.literal(
                mismatchedPayloadDisconnectReason(action, channelModId, payloadModId)));
    }

    private static void writeModId(RegistryFriendlyByteBuf buffer, String modId) {
        buffer.writeUtf(modId, MAX_MOD_ID_CHARS);
    }

    private static String readModId(RegistryFriendlyByteBuf buffer) {
        return buffer.readUtf(MAX_MOD_ID_CHARS);
    }

    private static void writeVersionString(RegistryFriendlyByteBuf buffer, String value) {
        // A null version is written as an empty string, so the reader gets "" and never null.
        buffer.writeUtf(value == null ? "" : value, MAX_VERSION_CHARS);
    }

    private static String readVersionString(RegistryFriendlyByteBuf buffer) {
        return buffer.readUtf(MAX_VERSION_CHARS);
    }

    private static void writeDownloadUrl(RegistryFriendlyByteBuf buffer, String value) {
        // Same null-to-empty rule as version strings, with the longer 2048-character cap.
        buffer.writeUtf(value == null ? "" : value, MAX_DOWNLOAD_URL_CHARS);
    }

    private static String readDownloadUrl(RegistryFriendlyByteBuf buffer) {
        return buffer.readUtf(MAX_DOWNLOAD_URL_CHARS);
    }

    private static <T> void applyServerConfigUpdate(
            JsonConfigDocument<T> config, ServerPlayer player, String rawJson) {
        try {
            // Merges the client's raw JSON into the SERVER scope of the current value; parse or
            // validation failures surface as exceptions and reach the catch below.
            T next = config.mergeScopeOrThrow(config.currentLocalValue(), rawJson, ConfigScope.SERVER);
            config.saveRemoteServerUpdate(next, player.level().getServer());
            // SAVED is sent only after saveRemoteServerUpdate returns, so a save that throws
            // reports SAVE_FAILED instead.
            sendUpdateResult(player, config.modId(), ServerConfigUpdateResultPayload.SAVED);
            LOGGER.info("{} server config updated by {}.", config.modName(), player.getName().getString());
        } catch (RuntimeException | IOException exception) {
            LOGGER.warn("Rejected or could not save {} config update from {}.",
                    config.modName(), player.getName().getString(), exception);
            // Resending the snapshot puts the client back in line with what the server still holds
            // after a rejected or unsaved update.
            sendServerConfig(config, player);
            sendUpdateResult(player, config.modId(), ServerConfigUpdateResultPayload.SAVE_FAILED);
        }
    }

    private static void sendUpdateResult(ServerPlayer player, String modId, int result) {
        // Dropped quietly when the client cannot receive the result channel.
        if (ServerPlayNetworking.canSend(player, updateResultType(modId))) {
            ServerPlayNetworking.send(player, new ServerConfigUpdateResultPayload(modId, result));
        }
    }

    private static void sendUnavailable(ServerPlayer player, String modId) {
        if (ServerPlayNetworking.canSend(player, unavailableType(modId))) {
            ServerPlayNetworking.send(player, new ServerConfigUnavailablePayload(modId));
        }
    }

    private static void sendIncompatible(
            ServerPlayer player, String modId, int serverProtocolVersion, int serverSchemaVersion) {
        // The two payloads are guarded separately, so a client that declared only one of the
        // channels still receives that one.
        if (ServerPlayNetworking.canSend(player, incompatibleType(modId))) {
            ServerPlayNetworking.send(player,
                    new ServerConfigIncompatiblePayload(modId, serverProtocolVersion, serverSchemaVersion));
        }
        if (ServerPlayNetworking.canSend(player, incompatibleDetailsType(modId))) {
            // VersionInfo may return null for either field; the details codec writes those as
            // empty strings.
            ServerPlayNetworking.send(player,
                    new ServerConfigIncompatibleDetailsPayload(
                            modId, VersionInfo.version(modId), VersionInfo.downloadUrl(modId)));
        }
    }

    /**
     * Outcomes of decideServerConfigQuery; receiveServerConfigQuery maps each one to one reply or
     * a disconnect.
     */
    enum ServerConfigQueryDecision {
        DISCONNECT_INVALID_MOD_ID,
        UNAVAILABLE,
        INCOMPATIBLE,
        SEND_SNAPSHOT
    }

    /**
     * Outcomes of decideServerConfigUpdate; each one, apart from the disconnect, ends in an update
     * result sent back to the client.
     */
    enum ServerConfigUpdateDecision {
        DISCONNECT_INVALID_MOD_ID,
        UNAVAILABLE,
        INCOMPATIBLE,
        MISSING_PERMISSION,
        APPLY_UPDATE
    }

    /**
     * Server-to-client copy of the SERVER scope, with whether this player may edit and the
     * server's versions for the client to compare.
     */
    public record ServerConfigSnapshotPayload(
            String modId,
            String rawJson,
            boolean canEditServerConfig,
            int serverPlayerLimit,
            int serverProtocolVersion,
            int serverSchemaVersion
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigSnapshotPayload> CODEC =
                StreamCodec.ofMember(ServerConfigSnapshotPayload::write, ServerConfigSnapshotPayload::read);

        /**
         * Field order here has to match read below exactly, since the buffer carries no field
         * names.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            buffer.writeUtf(rawJson, MAX_CONFIG_JSON_CHARS);
            buffer.writeBoolean(canEditServerConfig);
            buffer.writeInt(serverPlayerLimit);
            buffer.writeInt(serverProtocolVersion);
            buffer.writeInt(serverSchemaVersion);
        }

        private static ServerConfigSnapshotPayload read(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so the reads consume the buffer
            // in the same order write produced it.
            return new ServerConfigSnapshotPayload(
                    readModId(buffer), buffer.readUtf(MAX_CONFIG_JSON_CHARS),
                    buffer.readBoolean(), buffer.readInt(), buffer.readInt(), buffer.readInt());
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            // The type comes from the mod ID field, so a payload always travels on its own mod's
            // channel.
            return snapshotType(modId);
        }
    }

    /**
     * Client-to-server edit carrying raw JSON for the SERVER scope plus the client's versions,
     * which the server checks before merging.
     */
    public record ServerConfigUpdatePayload(
            String modId,
            String rawJson,
            int clientProtocolVersion,
            int clientSchemaVersion
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigUpdatePayload> CODEC =
                StreamCodec.ofMember(ServerConfigUpdatePayload::write, ServerConfigUpdatePayload::read);

        /**
         * Same order as read: mod ID, JSON, protocol version, schema version.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            buffer.writeUtf(rawJson, MAX_CONFIG_JSON_CHARS);
            buffer.writeInt(clientProtocolVersion);
            buffer.writeInt(clientSchemaVersion);
        }

        private static ServerConfigUpdatePayload read(RegistryFriendlyByteBuf buffer) {
            return new ServerConfigUpdatePayload(
                    readModId(buffer), buffer.readUtf(MAX_CONFIG_JSON_CHARS),
                    buffer.readInt(), buffer.readInt());
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return updateType(modId);
        }
    }

    /**
     * Client request for a snapshot; only the mod ID and the client's two versions are sent.
     */
    public record ServerConfigQueryPayload(
            String modId,
            int clientProtocolVersion,
            int clientSchemaVersion
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigQueryPayload> CODEC =
                StreamCodec.ofMember(ServerConfigQueryPayload::write, ServerConfigQueryPayload::read);

        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            buffer.writeInt(clientProtocolVersion);
            buffer.writeInt(clientSchemaVersion);
        }

        private static ServerConfigQueryPayload read(RegistryFriendlyByteBuf buffer) {
            return new ServerConfigQueryPayload(readModId(buffer), buffer.readInt(), buffer.readInt());
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return queryType(modId);
        }
    }

    /**
     * Tells the client no document is registered on the server for this mod ID.
     */
    public record ServerConfigUnavailablePayload(
            String modId
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigUnavailablePayload> CODEC =
                StreamCodec.ofMember(ServerConfigUnavailablePayload::write, ServerConfigUnavailablePayload::read);

        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
        }

        private static ServerConfigUnavailablePayload read(RegistryFriendlyByteBuf buffer) {
            return new ServerConfigUnavailablePayload(readModId(buffer));
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return unavailableType(modId);
        }
    }

    /**
     * Carries the server's protocol and schema versions so the client can show which side differs.
     */
    public record ServerConfigIncompatiblePayload(
            String modId,
            int serverProtocolVersion,
            int serverSchemaVersion
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigIncompatiblePayload> CODEC =
                StreamCodec.ofMember(ServerConfigIncompatiblePayload::write, ServerConfigIncompatiblePayload::read);

        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            buffer.writeInt(serverProtocolVersion);
            buffer.writeInt(serverSchemaVersion);
        }

        private static ServerConfigIncompatiblePayload read(RegistryFriendlyByteBuf buffer) {
            return new ServerConfigIncompatiblePayload(readModId(buffer), buffer.readInt(), buffer.readInt());
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return incompatibleType(modId);
        }
    }

    /**
     * Optional follow-up to the incompatible payload with the server's version string and a
     * download URL, each possibly empty.
     */
    public record ServerConfigIncompatibleDetailsPayload(
            String modId,
            String serverVersion,
            String downloadUrl
    ) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigIncompatibleDetailsPayload> CODEC =
                StreamCodec.ofMember(ServerConfigIncompatibleDetailsPayload::write,
                        ServerConfigIncompatibleDetailsPayload::read);

        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            writeVersionString(buffer, serverVersion);
            writeDownloadUrl(buffer, downloadUrl);
        }

        private static ServerConfigIncompatibleDetailsPayload read(RegistryFriendlyByteBuf buffer) {
            // Empty strings come back as "", not null, because the writer replaced null with "".
            return new ServerConfigIncompatibleDetailsPayload(
                    readModId(buffer), readVersionString(buffer), readDownloadUrl(buffer));
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return incompatibleDetailsType(modId);
        }
    }

    public record ServerConfigUpdateResultPayload(
            String modId,
            int result
    ) implements CustomPacketPayload {

        /**
         * Result codes travel as plain ints; receiveServerConfigUpdate and applyServerConfigUpdate
         * send each of these five codes.
         */
        public static final int SAVED = 0;
        public static final int MISSING_PERMISSION = 1;
        public static final int SAVE_FAILED = 2;
        public static final int UNAVAILABLE = 3;
        public static final int INCOMPATIBLE = 4;

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigUpdateResultPayload> CODEC =
                StreamCodec.ofMember(ServerConfigUpdateResultPayload::write, ServerConfigUpdateResultPayload::read);

        /**
         * True only for code 0; every other value, including ones outside the five constants,
         * counts as not saved.
         */
        public boolean saved() {
            return result == SAVED;
        }

        /**
         * Mod ID first, then the int code, mirroring read.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            writeModId(buffer, modId);
            buffer.writeInt(result);
        }

        private static ServerConfigUpdateResultPayload read(RegistryFriendlyByteBuf buffer) {
            return new ServerConfigUpdateResultPayload(readModId(buffer), buffer.readInt());
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            // Resolves to the same cached Type that registerPayloadTypes paired with this codec.
            return updateResultType(modId);
        }
    }
}

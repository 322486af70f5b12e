/*
 * Wires the client side of shared JSON configs to the server. A one-time global hook queries every
 * registered config on join and clears remote state on disconnect. For each mod, five receivers
 * handle incompatible, incompatible-details, unavailable, snapshot and update-result payloads on
 * the client thread. State payloads update that mod's JsonConfigDocument and refresh its open
 * screen when the document reports a change. Update results go straight to the open editor screen.
 * initializeForMod must run for a mod before its payloads are received.
 */
package dev.dradavio.minecraft.core.client.config;

import dev.dradavio.minecraft.core.client.ui.config.JsonConfigIncompatibleDetailsScreen;
import dev.dradavio.minecraft.core.client.ui.config.JsonConfigScreen;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigs;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class JsonConfigsClient {
    /**
     * Read and written only inside the synchronized initializeForMod, so the join and disconnect
     * hooks are registered once.
     */
    private static boolean globalInitialized;
    /**
     * Mod ids whose receivers are registered. Because add returns false for a repeat id, the same
     * channels are not registered again.
     */
    private static final Set<String> MOD_INITIALIZED = ConcurrentHashMap.newKeySet();

    private JsonConfigsClient() {
    }

    public static synchronized void initializeForMod(String modId) {
        ensureGlobalInitialized();
        if (!MOD_INITIALIZED.add(modId)) {
            return;
        }

        registerModReceivers(modId);
    }

    private static void ensureGlobalInitialized() {
        if (globalInitialized) {
            return;
        }

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(JsonConfigsClient::queryRegisteredConfigs));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            // clearRemoteServerConfig reports whether anything changed, so only affected open
            // screens are refreshed.
            for (JsonConfigDocument<?> config : JsonConfigs.registeredConfigs()) {
                if (config.clearRemoteServerConfig()) {
                    refreshVisibleScreen(config);
                }
            }
        }));
        globalInitialized = true;
    }

    private static void registerModReceivers(String modId) {
        ClientPlayNetworking.registerGlobalReceiver(JsonConfigs.incompatibleType(modId), (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                // The payload's own mod id must match the channel it came on. A mismatch is logged
                // and ignored rather than applied to another mod's config.
                if (!modId.equals(payload.modId())) {
                    JsonConfigs.LOGGER.warn("Rejected mismatched shared config incompatible payload modId '{}' on {} channel.",
                            payload.modId(),
                            modId);
                    return;
                }

                JsonConfigDocument<?> config = JsonConfigs.config(payload.modId());
                // A payload for a mod with no registered config document is ignored.
                if (config == null) {
                    return;
                }

                boolean changed = config.markRemoteServerConfigIncompatible(
                        payload.serverProtocolVersion(),
                        payload.serverSchemaVersion()
                );
                if (changed) {
                    refreshVisibleScreen(client, config);
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(JsonConfigs.incompatibleDetailsType(modId), (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                if (!modId.equals(payload.modId())) {
                    JsonConfigs.LOGGER.warn("Rejected mismatched shared config incompatible-details payload modId '{}' on {} channel.",
                            payload.modId(),
                            modId);
                    return;
                }

                JsonConfigDocument<?> config = JsonConfigs.config(payload.modId());
                if (config == null) {
                    return;
                }

                boolean changed = config.acceptRemoteServerIncompatibleDetails(
                        payload.serverVersion(),
                        payload.downloadUrl()
                );
                if (changed) {
                    refreshVisibleScreen(client, config);
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(JsonConfigs.unavailableType(modId), (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                if (!modId.equals(payload.modId())) {
                    JsonConfigs.LOGGER.warn("Rejected mismatched shared config unavailable payload modId '{}' on {} channel.",
                            payload.modId(),
                            modId);
                    return;
                }

                JsonConfigDocument<?> config = JsonConfigs.config(payload.modId());
                if (config == null) {
                    return;
                }

                boolean changed = config.markRemoteServerConfigUnavailable();
                if (changed) {
                    refreshVisibleScreen(client, config);
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(JsonConfigs.snapshotType(modId), (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                if (!modId.equals(payload.modId())) {
                    JsonConfigs.LOGGER.warn("Rejected mismatched shared config snapshot payload modId '{}' on {} channel.",
                            payload.modId(),
                            modId);
                    return;
                }

                JsonConfigDocument<?> config = JsonConfigs.config(payload.modId());
                if (config == null) {
                    return;
                }

                // The snapshot carries the server's raw config JSON, whether this player may edit
                // it, a player limit, and the server's protocol and schema versions.
                boolean changed = config.acceptRemoteServerConfig(
                        payload.rawJson(),
                        payload.canEditServerConfig(),
                        payload.serverPlayerLimit(),
                        payload.serverProtocolVersion(),
                        payload.serverSchemaVersion()
                );
                if (changed) {
                    refreshVisibleScreen(client, config);
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(JsonConfigs.updateResultType(modId), (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                if (!modId.equals(payload.modId())) {
                    JsonConfigs.LOGGER.warn("Rejected mismatched shared config update-result payload modId '{}' on {} channel.",
                            payload.modId(),
                            modId);
                    return;
                }

                JsonConfigDocument<?> config = JsonConfigs.config(payload.modId());
                if (config == null) {
                    return;
                }

                Screen currentScreen = client.gui.screen();
                // Update results go only to an open config screen for this very document, compared
                // by identity. With no such screen the result is dropped.
                if (currentScreen instanceof JsonConfigScreen<?> screen && screen.document() == config) {
                    screen.handleServerConfigUpdateResult(payload);
                }
            });
        });
    }

    public static void requestServerConfig(JsonConfigDocument<?> config) {
        // Queries only while still awaiting and without a remote copy, so repeat calls after an
        // answer send nothing. refreshServerConfig skips this check.
        if (config.hasRemoteServerConfig() || !config.awaitingRemoteServerConfig()) {
            return;
        }

        sendServerConfigQuery(config);
    }

    public static void refreshServerConfig(JsonConfigDocument<?> config) {
        sendServerConfigQuery(config);
    }

    private static void queryRegisteredConfigs() {
        for (JsonConfigDocument<?> config : JsonConfigs.registeredConfigs()) {
            sendServerConfigQuery(config);
        }
    }

    private static void sendServerConfigQuery(JsonConfigDocument<?> config) {
        // If the server cannot receive this mod's query channel, the config is marked unavailable
        // instead of sending.
        if (!ClientPlayNetworking.canSend(JsonConfigs.queryType(config.modId()))) {
            config.markRemoteServerConfigUnavailable();
            return;
        }

        // The query carries the mod id, the shared network protocol version and this config's
        // schema version.
        ClientPlayNetworking.send(new JsonConfigs.ServerConfigQueryPayload(
                config.modId(),
                JsonConfigs.NETWORK_PROTOCOL_VERSION,
                config.schemaVersion()
        ));
    }

    private static void refreshVisibleScreen(JsonConfigDocument<?> config) {
        refreshVisibleScreen(Minecraft.getInstance(), config);
    }

    private static void refreshVisibleScreen(Minecraft client, JsonConfigDocument<?> config) {
        if (client == null) {
            return;
        }

        // Only a screen whose document is this same instance is refreshed, either the editor or
        // the incompatible-details screen; other screens are left alone.
        if (client.gui.screen() instanceof JsonConfigScreen<?> screen && screen.document() == config) {
            screen.refreshFromRemoteServerConfig();
        } else if (client.gui.screen() instanceof JsonConfigIncompatibleDetailsScreen incompatibleDetailsScreen
                && incompatibleDetailsScreen.document() == config) {
            incompatibleDetailsScreen.refreshFromRemoteServerConfig();
        }
    }
}

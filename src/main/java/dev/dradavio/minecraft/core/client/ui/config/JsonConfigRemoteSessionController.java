/*
 * Decides which mode the config screen is in, and drives fetching and refreshing of the remote
 * server's config. resolveSession turns four inputs into a JsonConfigScopeSession: whether a world
 * is loaded, whether it is singleplayer, whether the config supports a server side, and the
 * document's remote view. maybeRequestRemoteServerConfig sends at most one request per remote
 * session. tickRemoteServerRefresh counts each call as one tick and runs a refresh action on an
 * interval that depends on the session. syncAfterSessionRefresh brings the request flag and the
 * tick counter in line with a newly resolved session.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;

import net.minecraft.client.Minecraft;

final class JsonConfigRemoteSessionController {
    /**
     * Interval used while the session waits for the server's config.
     */
    private static final int REMOTE_SERVER_PENDING_REFRESH_INTERVAL_TICKS = 20;
    /**
     * Slower interval used once the server's config is available.
     */
    private static final int REMOTE_SERVER_MONITOR_REFRESH_INTERVAL_TICKS = 100;

    /**
     * Set when a request is sent so that no second request goes out; cleared only when the session
     * stops being remote multiplayer.
     */
    private boolean remoteServerConfigRequestIssued;
    private int remoteServerRefreshTicks;

    JsonConfigScopeSession resolveSession(
            Minecraft minecraft,
            JsonConfigDocument<?> document,
            boolean supportsRemoteServerConfig
    ) {
        JsonConfigDocument.RemoteServerConfigView remoteServerView = document.remoteServerConfigView();
        boolean hasWorld = minecraft != null && minecraft.level != null;
        boolean singleplayer = minecraft != null && minecraft.hasSingleplayerServer();
        return resolveSession(remoteServerView, hasWorld, singleplayer, supportsRemoteServerConfig);
    }

    /**
     * The checks run in a fixed order and the first match wins; for example, a view that is both
     * incompatible and unavailable still yields MULTIPLAYER_SERVER_INCOMPATIBLE. Without a world,
     * the document's view is replaced by an unresolved one, and singleplayer never counts as
     * remote.
     */
    static JsonConfigScopeSession resolveSession(
            JsonConfigDocument.RemoteServerConfigView remoteServerView,
            boolean hasWorld,
            boolean singleplayer,
            boolean supportsRemoteServerConfig
    ) {
        if (!hasWorld) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MAIN_MENU,
                    false,
                    JsonConfigDocument.RemoteServerConfigView.unresolvedView()
            );
        }

        if (singleplayer) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.SINGLEPLAYER,
                    false,
                    remoteServerView
            );
        }

        // A config without server support is client-only in multiplayer, whatever the server's
        // view says.
        if (!supportsRemoteServerConfig) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MULTIPLAYER_CLIENT_ONLY,
                    true,
                    remoteServerView
            );
        }

        if (remoteServerView.unresolved()) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MULTIPLAYER_SERVER_PENDING,
                    true,
                    remoteServerView
            );
        }

        if (remoteServerView.incompatible()) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MULTIPLAYER_SERVER_INCOMPATIBLE,
                    true,
                    remoteServerView
            );
        }

        // A view that is resolved and compatible but not available is treated as client-only.
        if (!remoteServerView.available()) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MULTIPLAYER_CLIENT_ONLY,
                    true,
                    remoteServerView
            );
        }

        if (remoteServerView.editable()) {
            return new JsonConfigScopeSession(
                    JsonConfigScreenMode.MULTIPLAYER_SERVER_EDITABLE,
                    true,
                    remoteServerView
            );
        }

        return new JsonConfigScopeSession(
                JsonConfigScreenMode.MULTIPLAYER_SERVER_READ_ONLY,
                true,
                remoteServerView
        );
    }

    void maybeRequestRemoteServerConfig(
            Minecraft minecraft,
            JsonConfigDocument<?> document,
            boolean supportsRemoteServerConfig,
            Runnable requestAction
    ) {
        boolean hasWorld = minecraft != null && minecraft.level != null;
        boolean singleplayer = minecraft != null && minecraft.hasSingleplayerServer();
        // Skips the request once one has been issued, in singleplayer or without a world, for
        // configs without server support, and while the document is not awaiting the server's
        // config.
        if (!shouldRequestRemoteServerConfig(
                remoteServerConfigRequestIssued,
                hasWorld,
                singleplayer,
                supportsRemoteServerConfig,
                document.awaitingRemoteServerConfig()
        )) {
            return;
        }

        // The flag is set before the action runs, so an action that leads back here does not send
        // a second request.
        remoteServerConfigRequestIssued = true;
        requestAction.run();
    }

    static boolean shouldRequestRemoteServerConfig(
            boolean requestIssued,
            boolean hasWorld,
            boolean singleplayer,
            boolean supportsRemoteServerConfig,
            boolean awaitingRemoteServerConfig
    ) {
        return !requestIssued
                && hasWorld
                && !singleplayer
                && supportsRemoteServerConfig
                && awaitingRemoteServerConfig;
    }

    void tickRemoteServerRefresh(
            JsonConfigScopeSession scopeSession,
            boolean pendingServerUpdate,
            boolean supportsRemoteServerConfig,
            Runnable refreshAction
    ) {
        // While a server update is pending, outside remote multiplayer, or without server support,
        // the counter restarts; the request flag survives only while the session is still remote
        // multiplayer.
        if (pendingServerUpdate || !scopeSession.remoteMultiplayer() || !supportsRemoteServerConfig) {
            remoteServerRefreshTicks = 0;
            remoteServerConfigRequestIssued = requestIssuedAfterSessionRefresh(
                    remoteServerConfigRequestIssued,
                    scopeSession
            );
            return;
        }

        int refreshInterval = remoteServerRefreshIntervalTicks(scopeSession);
        // A value of -1 means the session is neither pending nor available, so nothing is
        // refreshed.
        if (refreshInterval < 0) {
            remoteServerRefreshTicks = 0;
            return;
        }

        remoteServerRefreshTicks++;
        // Example: in pending mode the action runs on every 20th call, because the counter reaches
        // 20, passes this check and is reset to 0.
        if (remoteServerRefreshTicks < refreshInterval) {
            return;
        }

        remoteServerRefreshTicks = 0;
        refreshAction.run();
    }

    void syncAfterSessionRefresh(JsonConfigScopeSession scopeSession) {
        remoteServerConfigRequestIssued = requestIssuedAfterSessionRefresh(
                remoteServerConfigRequestIssued,
                scopeSession
        );
        remoteServerRefreshTicks = 0;
    }

    static boolean requestIssuedAfterSessionRefresh(
            boolean requestIssued,
            JsonConfigScopeSession scopeSession
    ) {
        // Leaving remote multiplayer clears the flag, so the next remote session can request
        // again.
        return scopeSession.remoteMultiplayer() && requestIssued;
    }

    static int remoteServerRefreshIntervalTicks(JsonConfigScopeSession scopeSession) {
        if (scopeSession.awaitingRemoteServerConfig()) {
            return REMOTE_SERVER_PENDING_REFRESH_INTERVAL_TICKS;
        }

        if (scopeSession.remoteServerConfigAvailable()) {
            return REMOTE_SERVER_MONITOR_REFRESH_INTERVAL_TICKS;
        }

        return -1;
    }
}

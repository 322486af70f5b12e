/*
 * Immutable result of resolving the screen mode: the mode, whether the session is remote
 * multiplayer, and the remote server's config view, which is never null. Its queries read either
 * the mode or the view. The server-settings queries treat any local session as available and
 * editable.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;

record JsonConfigScopeSession(
        JsonConfigScreenMode mode,
        boolean remoteMultiplayer,
        JsonConfigDocument.RemoteServerConfigView remoteServerView
) {
    JsonConfigScopeSession {
        remoteServerView = remoteServerView == null
                ? JsonConfigDocument.RemoteServerConfigView.unresolvedView()
                : remoteServerView;
    }

    boolean localSession() {
        return !remoteMultiplayer;
    }

    boolean remoteServerConfigAvailable() {
        return remoteServerView.available();
    }

    boolean remoteServerConfigEditable() {
        return remoteServerView.editable();
    }

    boolean remoteServerConfigIncompatible() {
        // True when either the mode or the view itself reports an incompatibility.
        return mode == JsonConfigScreenMode.MULTIPLAYER_SERVER_INCOMPATIBLE || remoteServerView.incompatible();
    }

    JsonConfigDocument.RemoteServerConfigState remoteServerConfigState() {
        return remoteServerView.state();
    }

    int remoteServerPlayerLimit() {
        return remoteServerView.playerLimit();
    }

    boolean clientOnlyMultiplayer() {
        return mode == JsonConfigScreenMode.MULTIPLAYER_CLIENT_ONLY;
    }

    boolean awaitingRemoteServerConfig() {
        return mode == JsonConfigScreenMode.MULTIPLAYER_SERVER_PENDING;
    }

    boolean serverSettingsAvailable() {
        return !remoteMultiplayer || remoteServerView.available();
    }

    boolean serverSettingsEditable() {
        return !remoteMultiplayer || remoteServerView.editable();
    }

}

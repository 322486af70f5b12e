/*
 * Carries one completed save to the listener: the document, the previous and saved values, the
 * origin, the optional server, and which scopes changed.
 */
package dev.dradavio.minecraft.core.config;

import net.minecraft.server.MinecraftServer;

/**
 * Describes a completed config save for post-save handling.
 */
public record JsonConfigSaveContext<T>(
        JsonConfigDocument<T> document,
        T previousValue,
        T currentValue,
        Origin origin,
        MinecraftServer server,
        boolean clientScopeChanged,
        boolean serverScopeChanged
) {
    public enum Origin {
        LOCAL_FILE,
        REMOTE_SERVER_UPDATE
    }

    /**
     * A server is present only for saves given one, which broadcast when the server scope changed.
     */
    public boolean hasLiveServer() {
        return server != null;
    }

    public boolean remoteServerUpdate() {
        return origin == Origin.REMOTE_SERVER_UPDATE;
    }
}

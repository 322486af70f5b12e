/*
 * Root config with server and client sections; each wither returns the updated root.
 */
package dev.dradavio.minecraft.core.config;

public interface ScopedJsonConfigRoot<T extends ScopedJsonConfigRoot<T, S, C>, S, C> {
    S server();

    C client();

    T withServer(S server);

    T withClient(C client);
}

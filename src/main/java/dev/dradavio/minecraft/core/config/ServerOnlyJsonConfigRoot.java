/*
 * Root config holding a single server section; withServer returns the root with that section
 * replaced.
 */
package dev.dradavio.minecraft.core.config;

public interface ServerOnlyJsonConfigRoot<T extends ServerOnlyJsonConfigRoot<T, S>, S> {
    S server();

    T withServer(S server);
}

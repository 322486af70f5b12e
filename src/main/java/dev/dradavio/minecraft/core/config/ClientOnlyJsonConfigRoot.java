/*
 * Root config exposing one client section, read by client() and swapped via withClient.
 */
package dev.dradavio.minecraft.core.config;

public interface ClientOnlyJsonConfigRoot<T extends ClientOnlyJsonConfigRoot<T, C>, C> {

    C client();

    T withClient(C client);
}

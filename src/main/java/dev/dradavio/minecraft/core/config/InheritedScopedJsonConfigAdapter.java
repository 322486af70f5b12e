/*
 * Adds server-to-client settings inheritance to the scoped adapter, reading and setting the client
 * section's inherit flag on sanitized values. inheritClientSettings lets a subclass build the
 * inherited client section with one of two functions, chosen by whether the sanitized server
 * section is enabled. It then cleans that section with sanitizeClient, using the current client
 * section as the fallback.
 */
package dev.dradavio.minecraft.core.config;

import java.util.function.Function;

public abstract class InheritedScopedJsonConfigAdapter<
        T extends ScopedJsonConfigRoot<T, S, C>,
        S extends EnabledConfigSection<S>,
        C extends InheritedClientConfigSection<C>
        > extends ScopedJsonConfigAdapter<T, S, C> implements ClientServerSettingsInheritanceAdapter<T> {

    @Override
    public final boolean clientInheritsServerSettings(T value) {
        return sanitize(value).client().inheritServerSettings();
    }

    @Override
    public final T withClientInheritServerSettings(T value, boolean enabled) {
        T sanitized = sanitize(value);
        return sanitized.withClient(sanitized.client().withInheritServerSettings(enabled));
    }

    protected final T inheritClientSettings(
            T value,
            Function<T, C> whenServerEnabled,
            Function<T, C> whenServerDisabled
    ) {
        T sanitized = sanitize(value);
        C inheritedClient = sanitized.server().enabled()
                ? whenServerEnabled.apply(sanitized)
                : whenServerDisabled.apply(sanitized);
        return sanitized.withClient(sanitizeClient(inheritedClient, sanitized.client()));
    }
}

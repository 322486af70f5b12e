/*
 * Binds JsonConfigScreen's view and feature-toggle hooks to a root config with both a client and a
 * server section, each carrying its own enabled flag. All four capability queries answer true, and
 * each toggle reads or rewrites its matching section through the root's withClient or withServer,
 * which return a new T rather than changing the argument.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.ScopedJsonConfigRoot;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class ScopedJsonConfigScreen<T extends ScopedJsonConfigRoot<T, S, C>, S extends EnabledConfigSection<S>, C extends EnabledConfigSection<C>> extends JsonConfigScreen<T> {

    protected ScopedJsonConfigScreen(JsonConfigDocument<T> document, Screen parent, Component title) {
        super(document, parent, title);
    }

    @Override
    protected final boolean hasClientConfigView() {
        return true;
    }

    @Override
    protected final boolean hasServerConfigView() {
        return true;
    }

    @Override
    protected final boolean hasClientFeaturesToggle() {
        return true;
    }

    @Override
    protected final boolean hasServerFeaturesToggle() {
        return true;
    }

    @Override
    protected final boolean clientFeaturesEnabled(T value) {
        return value.client().enabled();
    }

    @Override
    protected final boolean serverFeaturesEnabled(T value) {
        return value.server().enabled();
    }

    /**
     * Passes the result of withEnabled on the current client section to withClient, so the server
     * section is not touched here.
     */
    @Override
    protected final T withClientFeaturesEnabled(T value, boolean enabled) {
        return value.withClient(value.client().withEnabled(enabled));
    }

    @Override
    protected final T withServerFeaturesEnabled(T value, boolean enabled) {
        return value.withServer(value.server().withEnabled(enabled));
    }
}

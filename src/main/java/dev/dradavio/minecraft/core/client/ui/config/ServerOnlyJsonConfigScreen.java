/*
 * Binds JsonConfigScreen's hooks to a root config that has only a server section. The client view
 * and client toggle are reported absent, and the server toggle reads and rewrites the section's
 * enabled flag through withServer. The static entryScreen decides what opens: while connected to a
 * remote world whose server config the document reports as incompatible, it shows a details screen
 * instead of the editor.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.ServerOnlyJsonConfigRoot;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class ServerOnlyJsonConfigScreen<T extends ServerOnlyJsonConfigRoot<T, S>, S extends EnabledConfigSection<S>> extends JsonConfigScreen<T> {

    protected ServerOnlyJsonConfigScreen(JsonConfigDocument<T> document, Screen parent, Component title) {
        super(document, parent, title);
    }

    @Override
    protected final boolean hasClientConfigView() {
        return false;
    }

    @Override
    protected final boolean hasServerConfigView() {
        return true;
    }

    @Override
    protected final boolean hasClientFeaturesToggle() {
        return false;
    }

    @Override
    protected final boolean hasServerFeaturesToggle() {
        return true;
    }

    @Override
    protected final boolean serverFeaturesEnabled(T value) {
        return value.server().enabled();
    }

    @Override
    protected final T withServerFeaturesEnabled(T value, boolean enabled) {
        return value.withServer(value.server().withEnabled(enabled));
    }

    /**
     * The factory receives parent and is called only when the editor is chosen, so no config
     * screen is built in the incompatible case.
     */
    protected static <T extends ServerOnlyJsonConfigRoot<T, S>, S extends EnabledConfigSection<S>> Screen entryScreen(JsonConfigDocument<T> document,
            Screen parent,
            Function<Screen, ? extends ServerOnlyJsonConfigScreen<T, S>> configScreenFactory) {
        Minecraft client = Minecraft.getInstance();
        // All four conditions must hold, so singleplayer or having no loaded level always opens
        // the editor.
        if (client != null
                && client.level != null
                && !client.hasSingleplayerServer()
                && document.remoteServerConfigIncompatible()) {
            return new JsonConfigIncompatibleDetailsScreen(parent, document);
        }
        return configScreenFactory.apply(parent);
    }
}

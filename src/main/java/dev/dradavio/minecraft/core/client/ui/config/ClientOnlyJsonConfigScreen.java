/*
 * Fixes the view switches of the generic JSON config screen for configs with no server side: the
 * client view is always on, while the server view and the server-features toggle are always off,
 * and final stops subclasses from turning them back on.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class ClientOnlyJsonConfigScreen<T> extends JsonConfigScreen<T> {
    protected ClientOnlyJsonConfigScreen(
            JsonConfigDocument<T> document,
            Screen parent,
            Component title
    ) {
        super(document, parent, title);
    }

    @Override
    protected final boolean hasClientConfigView() {
        return true;
    }

    @Override
    protected final boolean hasServerConfigView() {
        return false;
    }

    @Override
    protected final boolean hasServerFeaturesToggle() {
        return false;
    }
}

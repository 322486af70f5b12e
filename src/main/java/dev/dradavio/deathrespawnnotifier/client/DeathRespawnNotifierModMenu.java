package dev.dradavio.deathrespawnnotifier.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu integration that exposes the in-game configuration screen.
 */
public final class DeathRespawnNotifierModMenu implements ModMenuApi {
    /**
     * Returns the factory Mod Menu uses when Death Respawn Notifier is selected in its mod list.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference matches ConfigScreenFactory, so Mod Menu passes its own screen
        // as the parent.
        return DeathRespawnNotifierConfigScreen::new;
    }
}

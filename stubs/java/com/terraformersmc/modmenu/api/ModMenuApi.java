// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ModMenuApi: the "modmenu" entrypoint, which gives the
// factory of a mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * Abstract in this stub; Mod Menu gives it a default body.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}

/*
 * Converts the notifier config between JSON and the root record, which has separate server and
 * client sections, and repairs partly missing values. Decoding reads each key with the matching
 * default as its fallback. Sanitizing rebuilds each nested section and replaces null parts with
 * the given defaults. Encoding writes back the same key names that decoding reads. Inheriting lets
 * the client action bar follow the server's, since the action bar is the only section both scopes
 * share.
 */
package dev.dradavio.deathrespawnnotifier.config;

import com.google.gson.JsonObject;

import dev.dradavio.minecraft.core.config.InheritedScopedJsonConfigAdapter;
import dev.dradavio.minecraft.core.config.JsonConfigUtil;

public final class DeathRespawnNotifierConfigAdapter
        extends InheritedScopedJsonConfigAdapter<DeathRespawnNotifierConfigRoot, DeathRespawnNotifierConfigRoot.Server, DeathRespawnNotifierConfigRoot.Client> {

    @Override
    public DeathRespawnNotifierConfigRoot defaults() {
        // Defaults: on the server, the mod is on, the action bar is silent, death broadcasts show
        // dimension and coordinates, respawn broadcasts are on without location, and tab list dead
        // markers are on. On the client, the mod is on and inherits server settings, the death
        // screen shows full location and the action bar is silent.
        return new DeathRespawnNotifierConfigRoot(
                new DeathRespawnNotifierConfigRoot.Server(
                        true,
                        new DeathRespawnNotifierConfigRoot.ActionBar(new DeathRespawnNotifierConfigRoot.LocationDetails(false, false, false)),
                        new DeathRespawnNotifierConfigRoot.Broadcasts(
                                new DeathRespawnNotifierConfigRoot.LocationDetails(true, true, true),
                                new DeathRespawnNotifierConfigRoot.LocationDetails(true, false, false)
                        ),
                        new DeathRespawnNotifierConfigRoot.TabList(true)
                ),
                new DeathRespawnNotifierConfigRoot.Client(
                        true,
                        true,
                        new DeathRespawnNotifierConfigRoot.DeathScreen(new DeathRespawnNotifierConfigRoot.LocationDetails(true, true, true)),
                        new DeathRespawnNotifierConfigRoot.ActionBar(new DeathRespawnNotifierConfigRoot.LocationDetails(false, false, false))
                )
        );
    }

    @Override
    protected DeathRespawnNotifierConfigRoot.Server sanitizeServer(DeathRespawnNotifierConfigRoot.Server value,
                                                                   DeathRespawnNotifierConfigRoot.Server defaults) {
        // A null section falls back to the defaults argument as a whole; enabled is a primitive,
        // so it needs no null check.
        DeathRespawnNotifierConfigRoot.Server source = value != null ? value : defaults;
        return new DeathRespawnNotifierConfigRoot.Server(
                source.enabled(),
                new DeathRespawnNotifierConfigRoot.ActionBar(sanitizeLocationDetails(
                        source.actionBar() != null ? source.actionBar().onRespawn() : null,
                        defaults.actionBar().onRespawn()
                )),
                new DeathRespawnNotifierConfigRoot.Broadcasts(
                        sanitizeLocationDetails(
                                source.broadcasts() != null ? source.broadcasts().onDeath() : null,
                                defaults.broadcasts().onDeath()
                        ),
                        sanitizeLocationDetails(
                                source.broadcasts() != null ? source.broadcasts().onRespawn() : null,
                                defaults.broadcasts().onRespawn()
                        )
                ),
                new DeathRespawnNotifierConfigRoot.TabList(source.tabList() != null
                        ? source.tabList().deadMarkersEnabled()
                        : defaults.tabList().deadMarkersEnabled())
        );
    }

    @Override
    protected DeathRespawnNotifierConfigRoot.Client sanitizeClient(DeathRespawnNotifierConfigRoot.Client value,
                                                                   DeathRespawnNotifierConfigRoot.Client defaults) {
        // Same pattern as sanitizeServer: a null client becomes the defaults, and enabled and
        // inheritServerSettings are copied as they are, since they are primitives.
        DeathRespawnNotifierConfigRoot.Client source = value != null ? value : defaults;
        return new DeathRespawnNotifierConfigRoot.Client(
                source.enabled(),
                source.inheritServerSettings(),
                new DeathRespawnNotifierConfigRoot.DeathScreen(
                        sanitizeLocationDetails(
                                source.deathScreen() != null ? source.deathScreen().onDeath() : null,
                                defaults.deathScreen().onDeath()
                        )
                ),
                new DeathRespawnNotifierConfigRoot.ActionBar(
                        sanitizeLocationDetails(
                                source.actionBar() != null ? source.actionBar().onRespawn() : null,
                                defaults.actionBar().onRespawn()
                        )
                )
        );
    }

    @Override
    protected DeathRespawnNotifierConfigRoot.Server decodeServer(JsonObject json,
                                                                 DeathRespawnNotifierConfigRoot.Server defaults) {
        // Each nested object is looked up once and handed to the reads below. Each of those reads
        // supplies the matching default as its fallback.
        JsonObject actionBar = JsonConfigUtil.object(json, "action_bar");
        JsonObject broadcasts = JsonConfigUtil.object(json, "broadcasts");
        JsonObject tabList = JsonConfigUtil.object(json, "tab_list");
        return new DeathRespawnNotifierConfigRoot.Server(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                new DeathRespawnNotifierConfigRoot.ActionBar(
                        decodeLocationDetails(
                                JsonConfigUtil.object(actionBar, "on_respawn"),
                                defaults.actionBar().onRespawn()
                        )
                ),
                new DeathRespawnNotifierConfigRoot.Broadcasts(
                        decodeLocationDetails(
                                JsonConfigUtil.object(broadcasts, "on_death"),
                                defaults.broadcasts().onDeath()
                        ),
                        decodeLocationDetails(
                                JsonConfigUtil.object(broadcasts, "on_respawn"),
                                defaults.broadcasts().onRespawn()
                        )
                ),
                new DeathRespawnNotifierConfigRoot.TabList(
                        JsonConfigUtil.bool(tabList, "dead_markers_enabled", defaults.tabList().deadMarkersEnabled())
                )
        );
    }

    @Override
    protected DeathRespawnNotifierConfigRoot.Client decodeClient(JsonObject json,
                                                                 DeathRespawnNotifierConfigRoot.Client defaults) {
        // Client keys match encodeClient: enabled, inherit_server_settings, death_screen.on_death
        // and action_bar.on_respawn.
        JsonObject deathScreen = JsonConfigUtil.object(json, "death_screen");
        JsonObject actionBar = JsonConfigUtil.object(json, "action_bar");
        return new DeathRespawnNotifierConfigRoot.Client(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                JsonConfigUtil.bool(json, "inherit_server_settings", defaults.inheritServerSettings()),
                new DeathRespawnNotifierConfigRoot.DeathScreen(
                        decodeLocationDetails(
                                JsonConfigUtil.object(deathScreen, "on_death"),
                                defaults.deathScreen().onDeath()
                        )
                ),
                new DeathRespawnNotifierConfigRoot.ActionBar(
                        decodeLocationDetails(
                                JsonConfigUtil.object(actionBar, "on_respawn"),
                                defaults.actionBar().onRespawn()
                        )
                )
        );
    }

    @Override
    protected JsonObject encodeServer(DeathRespawnNotifierConfigRoot.Server value) {
        // Writes the keys decodeServer reads back: enabled, action_bar.on_respawn,
        // broadcasts.on_death, broadcasts.on_respawn and tab_list.dead_markers_enabled. Nested
        // sections are dereferenced without null checks, so the value should already be sanitized.
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());

        JsonObject actionBar = new JsonObject();
        actionBar.add("on_respawn", encodeLocationDetails(value.actionBar().onRespawn()));
        json.add("action_bar", actionBar);

        JsonObject broadcasts = new JsonObject();
        broadcasts.add("on_death", encodeLocationDetails(value.broadcasts().onDeath()));
        broadcasts.add("on_respawn", encodeLocationDetails(value.broadcasts().onRespawn()));
        json.add("broadcasts", broadcasts);

        JsonObject tabList = new JsonObject();
        tabList.addProperty("dead_markers_enabled", value.tabList().deadMarkersEnabled());
        json.add("tab_list", tabList);
        return json;
    }

    @Override
    protected JsonObject encodeClient(DeathRespawnNotifierConfigRoot.Client value) {
        // Client counterpart of encodeServer, using decodeClient's key names; like encodeServer,
        // it expects non-null nested sections.
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.addProperty("inherit_server_settings", value.inheritServerSettings());

        JsonObject deathScreen = new JsonObject();
        deathScreen.add("on_death", encodeLocationDetails(value.deathScreen().onDeath()));
        json.add("death_screen", deathScreen);

        JsonObject actionBar = new JsonObject();
        actionBar.add("on_respawn", encodeLocationDetails(value.actionBar().onRespawn()));
        json.add("action_bar", actionBar);
        return json;
    }

    /**
     * Each flag is read with its own default, so the fallback for one flag does not depend on the
     * other two.
     */
    private static DeathRespawnNotifierConfigRoot.LocationDetails decodeLocationDetails(JsonObject json,
                                                                                        DeathRespawnNotifierConfigRoot.LocationDetails defaults) {
        return new DeathRespawnNotifierConfigRoot.LocationDetails(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                JsonConfigUtil.bool(json, "include_dimension", defaults.includeDimension()),
                JsonConfigUtil.bool(json, "include_coordinates", defaults.includeCoordinates())
        );
    }

    private static DeathRespawnNotifierConfigRoot.LocationDetails sanitizeLocationDetails(DeathRespawnNotifierConfigRoot.LocationDetails value,
                                                                                          DeathRespawnNotifierConfigRoot.LocationDetails defaults) {
        // Only a null record falls back to defaults; a present record's flags are taken whole into
        // a new LocationDetails and are never mixed with defaults.
        DeathRespawnNotifierConfigRoot.LocationDetails source = value != null ? value : defaults;
        return new DeathRespawnNotifierConfigRoot.LocationDetails(
                source.enabled(),
                source.includeDimension(),
                source.includeCoordinates()
        );
    }

    private static JsonObject encodeLocationDetails(DeathRespawnNotifierConfigRoot.LocationDetails value) {
        // Writes all three flags, so saved files carry the full set even when values match the
        // defaults.
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.addProperty("include_dimension", value.includeDimension());
        json.addProperty("include_coordinates", value.includeCoordinates());
        return json;
    }

    /**
     * Only the action bar overlaps between scopes. Both builders keep the client's enabled flag,
     * inherit flag and death screen, and differ only in the action bar they place.
     * inheritClientSettings decides which builder applies.
     */
    @Override
    public DeathRespawnNotifierConfigRoot inheritOverlappingServerSettings(DeathRespawnNotifierConfigRoot value) {
        // The first builder takes the action bar from the server section, the second turns the client action bar off.
        return inheritClientSettings(
                value,
                sanitized -> new DeathRespawnNotifierConfigRoot.Client(
                        sanitized.client().enabled(),
                        sanitized.client().inheritServerSettings(),
                        sanitized.client().deathScreen(),
                        sanitized.server().actionBar()
                ),
                sanitized -> new DeathRespawnNotifierConfigRoot.Client(
                        sanitized.client().enabled(),
                        sanitized.client().inheritServerSettings(),
                        sanitized.client().deathScreen(),
                        new DeathRespawnNotifierConfigRoot.ActionBar(new DeathRespawnNotifierConfigRoot.LocationDetails(false, false, false))
                )
        );
    }
}

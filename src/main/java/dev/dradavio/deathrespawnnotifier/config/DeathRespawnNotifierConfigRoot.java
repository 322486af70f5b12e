/*
 * Immutable records that describe the notifier config: a root with a server and a client section,
 * each built from small records of on/off flags. The with methods required by the implemented
 * interfaces return a new record with one field replaced and the rest carried over.
 */
package dev.dradavio.deathrespawnnotifier.config;

import dev.dradavio.minecraft.core.actionbar.LocationDetailsConfig;
import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.InheritedClientConfigSection;
import dev.dradavio.minecraft.core.config.ScopedJsonConfigRoot;

public record DeathRespawnNotifierConfigRoot(
        Server server,
        Client client
) implements ScopedJsonConfigRoot<DeathRespawnNotifierConfigRoot, DeathRespawnNotifierConfigRoot.Server, DeathRespawnNotifierConfigRoot.Client> {

    @Override
    public DeathRespawnNotifierConfigRoot withServer(Server server) {
        return new DeathRespawnNotifierConfigRoot(server, client);
    }

    @Override
    public DeathRespawnNotifierConfigRoot withClient(Client client) {
        return new DeathRespawnNotifierConfigRoot(server, client);
    }

    /**
     * Server settings: the master switch, the respawn action bar, the death and respawn
     * broadcasts, and the tab list dead markers.
     */
    public record Server(
            boolean enabled,
            ActionBar actionBar,
            Broadcasts broadcasts,
            TabList tabList
    ) implements EnabledConfigSection<Server> {
        @Override
        public Server withEnabled(boolean enabled) {
            return new Server(enabled, actionBar, broadcasts, tabList);
        }
    }

    /**
     * Client settings; of these sections, only actionBar has a server counterpart.
     */
    public record Client(
            boolean enabled,
            boolean inheritServerSettings,
            DeathScreen deathScreen,
            ActionBar actionBar
    ) implements InheritedClientConfigSection<Client> {
        @Override
        public Client withEnabled(boolean enabled) {
            return new Client(enabled, inheritServerSettings, deathScreen, actionBar);
        }

        @Override
        public Client withInheritServerSettings(boolean inheritServerSettings) {
            return new Client(enabled, inheritServerSettings, deathScreen, actionBar);
        }
    }

    public record Broadcasts(
            LocationDetails onDeath,
            LocationDetails onRespawn
    ) {
    }

    public record DeathScreen(LocationDetails onDeath) {
    }

    public record ActionBar(LocationDetails onRespawn) {
    }

    /**
     * Three independent flags for one message: whether it is on, and whether it adds the dimension
     * and the coordinates.
     */
    public record LocationDetails(
            boolean enabled,
            boolean includeDimension,
            boolean includeCoordinates
    ) implements LocationDetailsConfig {
    }

    public record TabList(boolean deadMarkersEnabled) {
    }
}

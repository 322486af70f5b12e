/*
 * Turns a mod's own config type into an action bar Visibility. One predicate reads the mod's
 * master switch, and an accessor pulls out its location details section. Both must be on for the
 * bar to show.
 */
package dev.dradavio.minecraft.core.actionbar;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ServerActionBarFeature<ConfigT> {
    private final Predicate<ConfigT> rootEnabled;
    private final Function<ConfigT, ? extends LocationDetailsConfig> detailsAccessor;

    public ServerActionBarFeature(
            Predicate<ConfigT> rootEnabled,
            Function<ConfigT, ? extends LocationDetailsConfig> detailsAccessor
    ) {
        this.rootEnabled = Objects.requireNonNull(rootEnabled, "rootEnabled");
        this.detailsAccessor = Objects.requireNonNull(detailsAccessor, "detailsAccessor");
    }

    public ServerOwnedLocationActionBar.Visibility visibility(ConfigT config) {
        Objects.requireNonNull(config, "config");
        // A missing details section fails here with the message "details", before any flags are
        // read.
        LocationDetailsConfig details = Objects.requireNonNull(detailsAccessor.apply(config), "details");
        return ServerOwnedLocationActionBar.visibility(rootEnabled.test(config), details);
    }
}

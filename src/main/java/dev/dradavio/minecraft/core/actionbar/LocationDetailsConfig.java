/*
 * Settings for whether location details show, with dimension and coordinates.
 */
package dev.dradavio.minecraft.core.actionbar;

public interface LocationDetailsConfig {
    boolean enabled();

    boolean includeDimension();

    boolean includeCoordinates();
}

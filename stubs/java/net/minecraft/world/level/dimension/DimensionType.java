// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: a dimension's properties; here
// only the id of the clock that drives its time, if any.
package net.minecraft.world.level.dimension;

import java.util.Optional;

public record DimensionType(Optional<String> defaultClock) {
}

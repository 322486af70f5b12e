// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a dimension of a running server.
package net.minecraft.server.level;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    // Time runs on the overworld's clock in the overworld; other dimensions have no clock.
    private final DimensionType dimensionType = new DimensionType(
            dimension().identifier().equals(Identifier.withDefaultNamespace("overworld")) ? Optional.of("overworld") : Optional.empty());

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }
}

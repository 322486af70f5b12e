// Stand-in host, inside a dedicated server install: starts the loader and the mod's "main" entrypoints,
// then the server, and plays the host's actions on it (a player dies, respawns, the server ticks or stops);
// a singleplayer client plays them on its integrated server the same way.
package stub.game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.damagesource.DamageSource;

import stub.launcher.Connection;
import stub.launcher.Side;

/**
 * Wraps one dedicated server for the launcher: the constructor starts the loader, runs the "main"
 * entrypoints and builds the server, and run maps each text action onto the server's player list,
 * levels, tick and stop, or lists the config folder; players are looked up by their offline id
 * from name.
 */
public final class ServerHost implements Side {
    private final MinecraftServer server;

    public ServerHost(Path dir, boolean withMod) {
        this(startDedicatedServer(dir, withMod));
    }

    ServerHost(MinecraftServer server) {
        this.server = server;
    }

    private static MinecraftServer startDedicatedServer(Path dir, boolean withMod) {
        FabricLoader loader = FabricLoader.start(dir, EnvType.SERVER, withMod);
        // Only "main" entrypoints run here, while Fabric Loader on a dedicated server also runs
        // the "server" entrypoints after them.
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        return new MinecraftServer(20);
    }

    /** A player's offline id, from its name. */
    private static UUID playerId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void connect(Connection.End end, List<String> action) {
        String name = action.get(1);
        server.setOperator(playerId(name), action.contains("op") ? 4 : 0);
        server.getPlayerList().placeNewPlayer(end, new NameAndId(playerId(name), name));
    }

    @Override
    public List<String> run(List<String> action) {
        switch (action.get(0)) {
            case "die" -> {
                ServerPlayer player = player(action.get(1));
                player.teleportTo(server.getLevel(Identifier.parse(action.get(2))), position(action, 3));
                player.die(new DamageSource(action.size() > 6 ? action.get(6) : "generic"));
            }
            case "respawn" -> server.getPlayerList().respawn(player(action.get(1)),
                    server.getLevel(Identifier.parse(action.get(2))), position(action, 3));
            case "tick" -> server.tickServer();
            case "stop" -> server.stopServer();
            case "config" -> {
                return configFiles();
            }
            default -> throw new IllegalArgumentException("Unknown server action: " + action.get(0));
        }
        return List.of();
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId(name));
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static BlockPos position(List<String> action, int from) {
        return new BlockPos(Integer.parseInt(action.get(from)), Integer.parseInt(action.get(from + 1)),
                Integer.parseInt(action.get(from + 2)));
    }

    /** Every file in the install's config folder, with its name. */
    static List<String> configFiles() {
        List<String> lines = new ArrayList<>();
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir()).sorted()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                lines.add("config/" + file.getFileName() + ":");
                lines.addAll(Files.readAllLines(file));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return lines;
    }
}

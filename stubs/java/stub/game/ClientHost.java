// Stand-in host, inside a client install: starts the loader (with the mod: its "main", then its "client"
// entrypoints), then the client, and reports what the client shows.
package stub.game;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import stub.launcher.Connection;
import stub.launcher.Side;

public final class ClientHost implements Side {
    private final Minecraft minecraft;

    public ClientHost(Path dir, boolean withMod) {
        FabricLoader loader = FabricLoader.start(dir, EnvType.CLIENT, withMod);
        minecraft = new Minecraft();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    @Override
    public void connect(Connection.End end, List<String> action) {
        minecraft.connect(end);
    }

    @Override
    public List<String> run(List<String> action) {
        return switch (action.get(0)) {
            case "shown" -> minecraft.gui.takeShown();
            case "tablist" -> {
                List<String> lines = new ArrayList<>();
                minecraft.tabList().forEach(name -> lines.add("tab list: " + name));
                yield lines;
            }
            case "leave" -> {
                minecraft.getConnection().connection().close();
                yield List.of();
            }
            default -> throw new IllegalArgumentException("Unknown client action: " + action.get(0));
        };
    }
}

// Stand-in host, inside a client install: starts the loader (with the mod: its "main", then its "client"
// entrypoints), then the client, and reports what the client shows; a player uses the open screen (Mod
// Menu's config screen opens from the "modmenu" entrypoints) with clicks and keys. In singleplayer it also
// hosts the integrated server and plays the host's server actions on it.
package stub.game;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;

import stub.launcher.Connection;
import stub.launcher.Side;

public final class ClientHost implements Side {
    private static final Map<String, Integer> KEYS = Map.of("escape", KeyEvent.ESCAPE, "enter", KeyEvent.ENTER,
            "backspace", KeyEvent.BACKSPACE, "left", KeyEvent.LEFT, "right", KeyEvent.RIGHT, "space", KeyEvent.SPACE);
    private final Minecraft minecraft;
    private final FabricLoader loader;
    private ServerHost integratedServer;

    public ClientHost(Path dir, boolean withMod) {
        loader = FabricLoader.start(dir, EnvType.CLIENT, withMod);
        minecraft = new Minecraft();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    @Override
    public void connect(Connection.End end, List<String> action) {
        minecraft.connect(end, null);
    }

    @Override
    public List<String> run(List<String> action) {
        switch (action.get(0)) {
            case "shown" -> {
                return minecraft.gui.takeShown();
            }
            case "tablist" -> {
                List<String> lines = new ArrayList<>();
                minecraft.tabList().forEach(name -> lines.add("tab list: " + name));
                return lines;
            }
            case "screen" -> {
                return screen(minecraft.gui.screen());
            }
            case "modmenu" -> loader.getEntrypoints("modmenu", ModMenuApi.class).forEach(api ->
                    minecraft.gui.setScreen(api.getModConfigScreenFactory().create(minecraft.gui.screen())));
            case "click", "hover", "type" -> {
                AbstractWidget widget = widgets(minecraft.gui.screen(), new GuiGraphicsExtractor()).get(Integer.parseInt(action.get(2)));
                int x = widget.getX() + widget.getWidth() / 2;
                int y = widget.getY() + widget.getHeight() / 2;
                if (action.get(0).equals("hover")) {
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                    minecraft.gui.screen().extractRenderState(graphics, x, y, 0);
                    return List.of("tooltip: " + (graphics.tooltip() == null ? "none" : graphics.tooltip().text()));
                }
                String opened = ConfirmLinkScreen.lastOpenedUrl;
                minecraft.gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
                if (action.get(0).equals("type")) {
                    ((EditBox) widget).insertText(String.join(" ", action.subList(3, action.size())));
                }
                if (!Objects.equals(opened, ConfirmLinkScreen.lastOpenedUrl)) {
                    return List.of("link opened: " + ConfirmLinkScreen.lastOpenedUrl);
                }
            }
            case "key" -> minecraft.gui.screen().keyPressed(new KeyEvent(KEYS.get(action.get(2))));
            case "scroll" -> minecraft.gui.screen().mouseScrolled(minecraft.gui.screen().width / 2.0,
                    minecraft.gui.screen().height / 2.0, 0, Double.parseDouble(action.get(2)));
            case "config" -> {
                return ServerHost.configFiles();
            }
            case "leave" -> minecraft.getConnection().connection().close();
            case "window" -> minecraft.gui.resize(Integer.parseInt(action.get(2)), Integer.parseInt(action.get(3)));
            case "singleplayer" -> {
                MinecraftServer server = new MinecraftServer(1);
                integratedServer = new ServerHost(server);
                Connection connection = new Connection();
                minecraft.connect(connection.clientEnd(), server);
                integratedServer.connect(connection.serverEnd(), action);
            }
            case "tick" -> {
                if (integratedServer != null && minecraft.hasSingleplayerServer()) {
                    integratedServer.run(action);
                }
                minecraft.tick();
            }
            default -> {
                if (integratedServer == null) {
                    throw new IllegalArgumentException("Unknown client action: " + action.get(0));
                }
                return integratedServer.run(action);
            }
        }
        return List.of();
    }

    /** What a screen shows: its kind, each text drawn with where, then its widgets numbered, with their state. */
    private static List<String> screen(Screen screen) {
        if (screen == null) {
            return List.of("screen: none");
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        List<AbstractWidget> widgets = widgets(screen, graphics);
        List<String> lines = new ArrayList<>(List.of("screen: " + screen.getClass().getSimpleName()));
        graphics.texts().forEach(text -> lines.add("  " + text.text() + " @ " + text.x() + "," + text.y()));
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            StringBuilder line = new StringBuilder("  [" + i + "] " + widget.getClass().getSimpleName()
                    + " \"" + widget.getMessage().getString() + "\"");
            if (widget instanceof EditBox box) {
                line.append(" = \"").append(box.getValue()).append('"');
            }
            graphics.sprites().stream().filter(sprite -> widget.isMouseOver(sprite.x(), sprite.y()))
                    .forEach(sprite -> line.append(" ").append(sprite.text()));
            line.append(widget.active ? "" : " (inactive)").append(widget.isFocused() ? " (focused)" : "");
            lines.add(line.toString());
        }
        return lines;
    }

    /** The visible widgets on the screen, in the rows of its lists too, laid out by a frame drawn first on graphics. */
    private static List<AbstractWidget> widgets(Screen screen, GuiGraphicsExtractor graphics) {
        screen.extractRenderState(graphics, -1, -1, 0);
        List<AbstractWidget> widgets = new ArrayList<>();
        collect(screen.children(), 0, screen.height, widgets);
        return widgets;
    }

    /** Widgets from top (inclusive) to bottom (exclusive): the screen, or the part of a list scrolled into view. */
    private static void collect(List<? extends GuiEventListener> children, int top, int bottom, List<AbstractWidget> widgets) {
        for (GuiEventListener child : children) {
            if (child instanceof ContainerObjectSelectionList<?> list) {
                collect(list.children(), list.getY(), list.getY() + list.getHeight(), widgets);
            } else if (child instanceof AbstractContainerEventHandler container) {
                collect(container.children(), top, bottom, widgets);
            } else if (child instanceof AbstractWidget widget && widget.visible && widget.getY() >= top
                    && widget.getY() + widget.getHeight() <= bottom) {
                widgets.add(widget);
            }
        }
    }
}

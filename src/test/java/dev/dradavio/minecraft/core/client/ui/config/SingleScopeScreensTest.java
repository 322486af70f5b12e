/*
 * Opens single-scope config screens in a running client and checks them through the text it
 * reports: screen() and click() send commands to the shared ClientHost and read back one line per
 * widget, and saved() parses the file the editor wrote under the temp directory's config folder.
 * The editor tests set a screen, click widgets by label and compare the saved section. The remote
 * test joins a Connection, plays the server side by hand and checks which screen the entry point
 * picks. All tests share one client and one directory, so each uses its own mod id and file.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradavio.minecraft.core.client.config.JsonConfigsClient;
import dev.dradavio.minecraft.core.config.JsonConfigAdapter;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigs;
import dev.dradavio.minecraft.core.config.TestAddon.ClientAdapter;
import dev.dradavio.minecraft.core.config.TestAddon.ClientRoot;
import dev.dradavio.minecraft.core.config.TestAddon.Section;
import dev.dradavio.minecraft.core.config.TestAddon.ServerAdapter;
import dev.dradavio.minecraft.core.config.TestAddon.ServerRoot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import stub.game.ClientHost;
import stub.launcher.Connection;

/** The single-scope screens of an addon with one section, in a client started as the stand-in host starts it. */
class SingleScopeScreensTest {
    /** One client for the class: the mod's entrypoints register its payload types once per class loader. */
    @TempDir
    static Path dir;
    private static ClientHost client;

    /**
     * Static because the client is shared by every test; dir is static too, so all tests write
     * into one config folder and must use distinct mod ids.
     */
    @BeforeAll
    static void startClient() {
        client = new ClientHost(dir, true);
    }

    @AfterEach
    void backToTheMainMenu() {
        // Only the remote test joins a server; the editor tests leave the client disconnected, so
        // nothing is sent after them.
        if (Minecraft.getInstance().getConnection() != null) {
            client.run(List.of("leave"));
        }
    }

    /**
     * Server-only editor with one section, whose boolean Loud reads the server draft, the defaults
     * and the saved file, and writes through updateServer.
     */
    static final class ServerScreen extends ServerOnlyJsonConfigScreen<ServerRoot, Section> {
        ServerScreen(JsonConfigDocument<ServerRoot> document, Screen parent) {
            super(document, parent, Component.literal("Addon"));
        }

        /**
         * Lets the base class choose the first screen: with no server in the way it is this
         * editor, built by the factory with the parent it is given, and after an incompatibility
         * report it is the details screen, as the remote test checks.
         */
        static Screen entry(JsonConfigDocument<ServerRoot> document) {
            return entryScreen(document, null, parent -> new ServerScreen(document, parent));
        }

        protected Component screenDescription() {
            return Component.literal("Server addon.");
        }

        protected boolean hasManagedServerSettingsSections() {
            return true;
        }

        protected void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<ServerRoot> builder) {
            // The setter builds a new Section that keeps enabled and takes the clicked value,
            // since the records are immutable and the whole root is replaced.
            builder.section(Component.literal("Announcements")).booleanSetting(setting -> setting.label(Component.literal("Loud"))
                    .current(screen -> serverDraft().server().loud())
                    .defaultValue(screen -> defaultValue().server().loud())
                    .savedValue(screen -> savedServerValue().server().loud())
                    .setter((screen, value) -> updateServer(root -> root.withServer(new Section(root.server().enabled(), value))))).done();
        }
    }

    /**
     * Client-only counterpart of ServerScreen, opened directly by its constructor with a null
     * parent rather than through an entry helper.
     */
    static final class ClientScreen extends ClientOnlyJsonConfigScreen<ClientRoot> {
        ClientScreen(JsonConfigDocument<ClientRoot> document) {
            super(document, null, Component.literal("Addon"));
        }

        protected Component screenDescription() {
            return Component.literal("Client addon.");
        }

        protected void buildCommonConfigLayout(JsonConfigLayout.Builder<ClientRoot> builder) {
            builder.section(Component.literal("Sounds")).booleanSetting(setting -> setting.label(Component.literal("Loud"))
                    .current(screen -> localDraft().client().loud())
                    .defaultValue(screen -> defaultValue().client().loud())
                    .savedValue(screen -> savedLocalValue().client().loud())
                    .setter((screen, value) -> updateLocal(root -> root.withClient(new Section(root.client().enabled(), value))))).done();
        }
    }

    /**
     * Initializes the document at once, before any screen reads its drafts or saved values.
     */
    private static <T> JsonConfigDocument<T> document(String modId, JsonConfigAdapter<T> adapter) {
        JsonConfigDocument<T> document = new JsonConfigDocument<>(modId, "Addon", adapter);
        document.initialize(LoggerFactory.getLogger(modId));
        return document;
    }

    private static String screen() {
        return String.join("\n", client.run(List.of("screen", "x")));
    }

    /** Clicks the numbered widget whose text starts with the label. */
    private static void click(String label) {
        // Picks the first widget line that carries a bracketed number and a quoted text starting
        // with label, so a label must not be the prefix of an earlier widget's text; the digits
        // between the first [ and ] are sent as the click target, for example 3 for a line
        // starting [3].
        String line = client.run(List.of("screen", "x")).stream().filter(shown -> shown.contains("] ") && shown.contains("\"" + label))
                .findFirst().orElseThrow(() -> new AssertionError("No " + label + " in " + screen()));
        client.run(List.of("click", "x", line.substring(line.indexOf('[') + 1, line.indexOf(']'))));
    }

    private static JsonObject saved(String fileName) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(fileName))).getAsJsonObject();
    }

    /**
     * Encodes one payload into a fresh buffer and delivers its bytes from the server end of the
     * connection on the given channel, as a server would.
     */
    private static void send(Connection connection, String channel, Consumer<RegistryFriendlyByteBuf> writer) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        writer.accept(buffer);
        connection.serverEnd().send(channel, buffer.toByteArray());
    }

    @Test
    void serverOnlyEditorFromTheMainMenuShowsOnlyTheServerSectionAndSavesItsFile() throws IOException {
        JsonConfigDocument<ServerRoot> document = document("addon_server_editor", new ServerAdapter());
        // No server is joined here, so entry yields the editor itself, which the first assertion
        // checks by the screen's class name.
        Minecraft.getInstance().gui.setScreen(ServerScreen.entry(document));

        String shown = screen();
        assertTrue(shown.startsWith("screen: ServerScreen") && shown.contains("\"Server Config\"") && shown.contains("\"Loud\""), shown);
        assertFalse(shown.contains("Client Config") || shown.contains("Client Features"), shown);
        // Defaults are enabled on and loud off; clicking Loud and then Enabled flips both, so the
        // saved section is enabled false, loud true.
        click("Loud");
        click("Enabled");
        click("Save");

        JsonObject saved = saved("addon-server-editor.json");
        assertEquals(new Section(false, true).encode(), saved.getAsJsonObject("server"), saved.toString());
    }

    /** The incompatibility arrives as a real remote server sends it, over a connection the client joined. */
    @Test
    void serverOnlyEntryOnARemoteServerWithAnIncompatibleConfigIsTheDetailsScreen() {
        String modId = "addon_server_remote";
        JsonConfigDocument<ServerRoot> document = document(modId, new ServerAdapter());
        // Registers the client side of this mod's config payloads, so the query is sent on join
        // and the server's replies have receivers.
        JsonConfigsClient.initializeForMod(modId);
        Connection connection = new Connection();
        String query = JsonConfigs.queryType(modId).id().toString();
        StringBuilder queried = new StringBuilder();
        // Records each channel the client sends on the query channel; a second query would repeat
        // the id and fail the equality below.
        connection.serverEnd().listen(Set.of(query), (channel, bytes) -> queried.append(channel), () -> { });
        Minecraft.getInstance().connect(connection.clientEnd(), null);
        // A player state packet puts the client into the world, and the tick after it is when the
        // test expects the query to have been sent.
        send(connection, ClientboundPlayerStatePacket.ID, new ClientboundPlayerStatePacket("minecraft:overworld", 0, 64, 0, false)::write);
        client.run(List.of("tick"));
        assertEquals(query, queried.toString());

        // Both replies are sent before the tick below, so the assertion sees the client after it
        // has handled the pair.
        send(connection, JsonConfigs.incompatibleType(modId).id().toString(), buffer -> JsonConfigs.ServerConfigIncompatiblePayload.CODEC
                .encode(buffer, new JsonConfigs.ServerConfigIncompatiblePayload(modId, 2, 3)));
        send(connection, JsonConfigs.incompatibleDetailsType(modId).id().toString(), buffer -> JsonConfigs.ServerConfigIncompatibleDetailsPayload.CODEC
                .encode(buffer, new JsonConfigs.ServerConfigIncompatibleDetailsPayload(modId, "2.0.0", "https://example.invalid/addon")));
        client.run(List.of("tick"));

        // The entry point now returns the details screen instead of the editor, bound to the same
        // document object.
        assertEquals(document, assertInstanceOf(JsonConfigIncompatibleDetailsScreen.class, ServerScreen.entry(document)).document());
    }

    @Test
    void clientOnlyEditorShowsOnlyTheClientSectionAndSavesItsFile() throws IOException {
        Minecraft.getInstance().gui.setScreen(new ClientScreen(document("addon_client_editor", new ClientAdapter())));

        String shown = screen();
        assertTrue(shown.contains("\"Client Config\"") && shown.contains("\"Loud\""), shown);
        assertFalse(shown.contains("Server Config") || shown.contains("Server Features"), shown);
        // Loud starts off in the defaults; one click turns it on while enabled stays on, giving
        // the section (true, true).
        click("Loud");
        click("Save");

        JsonObject saved = saved("addon-client-editor.json");
        assertEquals(new Section(true, true).encode(), saved.getAsJsonObject("client"), saved.toString());
    }
}

package dev.dradavio.minecraft.core.client.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradavio.minecraft.core.client.config.JsonConfigsClient;
import dev.dradavio.minecraft.core.config.ClientOnlyJsonConfigAdapter;
import dev.dradavio.minecraft.core.config.ClientOnlyJsonConfigRoot;
import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigUtil;
import dev.dradavio.minecraft.core.config.JsonConfigs;
import dev.dradavio.minecraft.core.config.ServerOnlyJsonConfigAdapter;
import dev.dradavio.minecraft.core.config.ServerOnlyJsonConfigRoot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import stub.game.ClientHost;
import stub.launcher.Connection;

/** J13: the single-scope screens of an addon with one section, in a client started as the stand-in host does. */
class SingleScopeScreensTest {
    @TempDir
    Path dir;

    record Section(boolean enabled, boolean loud) implements EnabledConfigSection<Section> {
        @Override
        public Section withEnabled(boolean enabled) {
            return new Section(enabled, loud);
        }

        static Section decode(JsonObject json, Section defaults) {
            return new Section(JsonConfigUtil.bool(json, "enabled", defaults.enabled()), JsonConfigUtil.bool(json, "loud", defaults.loud()));
        }

        JsonObject encode() {
            JsonObject json = new JsonObject();
            json.addProperty("enabled", enabled);
            json.addProperty("loud", loud);
            return json;
        }
    }

    record ServerRoot(Section server) implements ServerOnlyJsonConfigRoot<ServerRoot, Section> {
        @Override
        public ServerRoot withServer(Section server) {
            return new ServerRoot(server);
        }
    }

    record ClientRoot(Section client) implements ClientOnlyJsonConfigRoot<ClientRoot, Section> {
        @Override
        public ClientRoot withClient(Section client) {
            return new ClientRoot(client);
        }
    }

    static final class ServerAdapter extends ServerOnlyJsonConfigAdapter<ServerRoot, Section> {
        public ServerRoot defaults() {
            return new ServerRoot(new Section(true, false));
        }

        protected Section sanitizeServer(Section server, Section defaults) {
            return server != null ? server : defaults;
        }

        protected Section decodeServer(JsonObject json, Section defaults) {
            return Section.decode(json, defaults);
        }

        protected JsonObject encodeServer(Section server) {
            return server.encode();
        }
    }

    static final class ClientAdapter extends ClientOnlyJsonConfigAdapter<ClientRoot, Section> {
        public ClientRoot defaults() {
            return new ClientRoot(new Section(true, false));
        }

        protected Section sanitizeClient(Section client, Section defaults) {
            return client != null ? client : defaults;
        }

        protected Section decodeClient(JsonObject json, Section defaults) {
            return Section.decode(json, defaults);
        }

        protected JsonObject encodeClient(Section client) {
            return client.encode();
        }
    }

    static final class ServerScreen extends ServerOnlyJsonConfigScreen<ServerRoot, Section> {
        ServerScreen(JsonConfigDocument<ServerRoot> document, Screen parent) {
            super(document, parent, Component.literal("Addon"));
        }

        static Screen entry(JsonConfigDocument<ServerRoot> document) {
            return entryScreen(document, null, parent -> new ServerScreen(document, parent));
        }

        protected Component screenDescription() {
            return Component.literal("An addon with a server section.");
        }

        protected boolean hasManagedServerSettingsSections() {
            return true;
        }

        protected void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<ServerRoot> builder) {
            builder.section(Component.literal("Announcements")).booleanSetting(setting -> setting.label(Component.literal("Loud"))
                    .editable(screen -> serverScopeEditable())
                    .current(screen -> serverDraft().server().loud())
                    .defaultValue(screen -> defaultValue().server().loud())
                    .savedValue(screen -> savedServerValue().server().loud())
                    .setter((screen, value) -> updateServer(root -> root.withServer(new Section(root.server().enabled(), value))))).done();
        }
    }

    static final class ClientScreen extends ClientOnlyJsonConfigScreen<ClientRoot> {
        ClientScreen(JsonConfigDocument<ClientRoot> document) {
            super(document, null, Component.literal("Addon"));
        }

        protected Component screenDescription() {
            return Component.literal("An addon with a client section.");
        }

        protected void buildCommonConfigLayout(JsonConfigLayout.Builder<ClientRoot> builder) {
            builder.section(Component.literal("Sounds")).booleanSetting(setting -> setting.label(Component.literal("Loud"))
                    .current(screen -> localDraft().client().loud())
                    .defaultValue(screen -> defaultValue().client().loud())
                    .savedValue(screen -> savedLocalValue().client().loud())
                    .setter((screen, value) -> updateLocal(root -> root.withClient(new Section(root.client().enabled(), value))))).done();
        }
    }

    private ClientHost client;

    private List<String> screen() {
        return client.run(List.of("screen", "x"));
    }

    /** Clicks the widget whose text starts with the label. */
    private void click(String label) {
        String line = screen().stream().filter(shown -> shown.contains("] ") && shown.contains("\"" + label)).findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + label + " in " + screen()));
        client.run(List.of("click", "x", line.substring(line.indexOf('[') + 1, line.indexOf(']'))));
    }

    private JsonObject savedFile(String fileName) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(fileName))).getAsJsonObject();
    }

    @Test
    void serverOnlyEditorFromTheMainMenuShowsOnlyTheServerSectionAndSavesItToTheFile() throws IOException {
        client = new ClientHost(dir, true);
        JsonConfigDocument<ServerRoot> document = new JsonConfigDocument<>("j13_server_editor", "Server Addon", new ServerAdapter());
        document.initialize(LoggerFactory.getLogger("j13_server_editor"));
        Minecraft.getInstance().gui.setScreen(ServerScreen.entry(document));

        String shown = String.join("\n", screen());
        System.out.println(shown);
        assertTrue(shown.startsWith("screen: ServerScreen") && shown.contains("\"Server Config\"") && shown.contains("\"Loud\""), shown);
        assertFalse(shown.contains("Client Config") || shown.contains("Client Features"), shown);
        click("Loud");
        click("Enabled");
        click("Save");

        System.out.println(String.join("\n", screen()));
        JsonObject saved = savedFile("j13-server-editor.json");
        assertEquals(new Section(false, true).encode(), saved.getAsJsonObject("server"), saved.toString());
        assertFalse(saved.has("client"), saved.toString());
    }

    @Test
    void serverOnlyEntryOnARemoteServerWithAnIncompatibleConfigOpensTheDetailsInstead() {
        String modId = "j13_server_remote";
        client = new ClientHost(dir, true);
        JsonConfigDocument<ServerRoot> document = new JsonConfigDocument<>(modId, "Server Addon", new ServerAdapter());
        document.initialize(LoggerFactory.getLogger(modId));
        JsonConfigsClient.initializeForMod(modId);
        Connection connection = new Connection();
        List<String> queried = new ArrayList<>();
        connection.serverEnd().listen(Set.of(channel(JsonConfigs.queryType(modId))), (channel, bytes) -> queried.add(channel), () -> { });
        Minecraft.getInstance().connect(connection.clientEnd(), null);
        RegistryFriendlyByteBuf joined = new RegistryFriendlyByteBuf();
        new ClientboundPlayerStatePacket("minecraft:overworld", 0, 64, 0, false).write(joined);
        connection.serverEnd().send(ClientboundPlayerStatePacket.ID, joined.toByteArray());
        client.run(List.of("tick"));
        assertEquals(List.of(channel(JsonConfigs.queryType(modId))), queried);

        send(connection, JsonConfigs.incompatibleType(modId), JsonConfigs.ServerConfigIncompatiblePayload.CODEC,
                new JsonConfigs.ServerConfigIncompatiblePayload(modId, 2, 3));
        send(connection, JsonConfigs.incompatibleDetailsType(modId), JsonConfigs.ServerConfigIncompatibleDetailsPayload.CODEC,
                new JsonConfigs.ServerConfigIncompatibleDetailsPayload(modId, "2.0.0", "https://example.invalid/addon"));
        client.run(List.of("tick"));

        Minecraft.getInstance().gui.setScreen(ServerScreen.entry(document));
        List<String> shown = screen();
        System.out.println(String.join("\n", shown));
        assertEquals("screen: JsonConfigIncompatibleDetailsScreen", shown.get(0));
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("  2.0.0 @")), shown.toString());
    }

    @Test
    void clientOnlyEditorShowsOnlyTheClientSectionAndSavesItToTheFile() throws IOException {
        client = new ClientHost(dir, true);
        JsonConfigDocument<ClientRoot> document = new JsonConfigDocument<>("j13_client_editor", "Client Addon", new ClientAdapter());
        document.initialize(LoggerFactory.getLogger("j13_client_editor"));
        Minecraft.getInstance().gui.setScreen(new ClientScreen(document));

        String shown = String.join("\n", screen());
        System.out.println(shown);
        assertTrue(shown.contains("\"Client Config\"") && shown.contains("\"Loud\""), shown);
        assertFalse(shown.contains("Server Config") || shown.contains("Server Features"), shown);
        click("Loud");
        click("Save");

        JsonObject saved = savedFile("j13-client-editor.json");
        assertEquals(new Section(true, true).encode(), saved.getAsJsonObject("client"), saved.toString());
        assertFalse(saved.has("server"), saved.toString());
    }

    private static String channel(CustomPacketPayload.Type<?> type) {
        return type.id().toString();
    }

    private static <T> void send(Connection connection, CustomPacketPayload.Type<?> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        connection.serverEnd().send(channel(type), buffer.toByteArray());
    }
}

package dev.dradavio.minecraft.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/** An addon with one section, as a library caller would hand its adapter in. */
class SingleScopeAdaptersTest {
    @TempDir
    Path configDir;

    record Section(boolean enabled) {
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
        @Override
        public ServerRoot defaults() {
            return new ServerRoot(new Section(true));
        }

        @Override
        protected Section sanitizeServer(Section server, Section defaults) {
            return server != null ? server : defaults;
        }

        @Override
        protected Section decodeServer(JsonObject json, Section defaults) {
            return new Section(JsonConfigUtil.bool(json, "enabled", defaults.enabled()));
        }

        @Override
        protected JsonObject encodeServer(Section server) {
            JsonObject json = new JsonObject();
            json.addProperty("enabled", server.enabled());
            return json;
        }
    }

    static final class ClientAdapter extends ClientOnlyJsonConfigAdapter<ClientRoot, Section> {
        @Override
        public ClientRoot defaults() {
            return new ClientRoot(new Section(true));
        }

        @Override
        protected Section sanitizeClient(Section client, Section defaults) {
            return client != null ? client : defaults;
        }

        @Override
        protected Section decodeClient(JsonObject json, Section defaults) {
            return new Section(JsonConfigUtil.bool(json, "enabled", defaults.enabled()));
        }

        @Override
        protected JsonObject encodeClient(Section client) {
            JsonObject json = new JsonObject();
            json.addProperty("enabled", client.enabled());
            return json;
        }
    }

    private JsonObject load(String modId, JsonConfigAdapter<?> adapter, String handEdited) throws IOException {
        try (FabricConfigFiles.ConfigDirectoryOverride ignored = FabricConfigFiles.overrideConfigDirectory(configDir)) {
            Path file = configDir.resolve(FabricConfigFiles.defaultFileName(modId));
            Files.writeString(file, handEdited);
            new JsonConfigDocument<>(modId, modId, adapter).initialize(LoggerFactory.getLogger(modId));
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
    }

    @Test
    void serverOnlyDocumentKeepsItsSectionAndWritesNoClientSection() throws IOException {
        JsonObject saved = load("server_addon", new ServerAdapter(),
                "{\"schema_version\": 1, \"server\": {\"enabled\": false}, \"client\": {\"enabled\": false}}");

        assertFalse(saved.getAsJsonObject("server").get("enabled").getAsBoolean());
        assertFalse(saved.has("client"));
        ServerAdapter adapter = new ServerAdapter();
        assertEquals(new JsonObject(), adapter.encodeScope(adapter.defaults(), ConfigScope.CLIENT));
        assertEquals(new Section(false), adapter.mergeScope(adapter.defaults(),
                JsonParser.parseString("{\"enabled\": false}").getAsJsonObject(), ConfigScope.SERVER).server());
    }

    @Test
    void clientOnlyDocumentKeepsItsSectionAndIgnoresServerJson() throws IOException {
        JsonObject saved = load("client_addon", new ClientAdapter(),
                "{\"schema_version\": 1, \"client\": {\"enabled\": false}, \"server\": {\"enabled\": false}}");

        assertFalse(saved.getAsJsonObject("client").get("enabled").getAsBoolean());
        assertFalse(saved.has("server"));
        ClientAdapter adapter = new ClientAdapter();
        assertEquals(adapter.defaults(), adapter.mergeScope(adapter.defaults(),
                JsonParser.parseString("{\"enabled\": false}").getAsJsonObject(), ConfigScope.SERVER));
    }
}

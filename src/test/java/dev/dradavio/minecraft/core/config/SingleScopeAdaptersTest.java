/*
 * Loads a hand-edited config file through a JsonConfigDocument built on a TestAddon adapter and
 * checks what initialize writes back, then calls the adapter's scope methods directly.
 */
package dev.dradavio.minecraft.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.dradavio.minecraft.core.config.TestAddon.ClientAdapter;
import dev.dradavio.minecraft.core.config.TestAddon.Section;
import dev.dradavio.minecraft.core.config.TestAddon.ServerAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/** The single-scope adapters of an addon with one section (TestAddon), as a library caller hands them in. */
class SingleScopeAdaptersTest {
    @TempDir
    Path configDir;

    /**
     * Points the config directory at the temp folder for the length of the try block, writes the
     * hand-edited text to the file the document uses, initializes the document and returns the
     * file as it stands afterwards; the assertions rely on initialize writing the normalized
     * document back.
     */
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
                "{\"schema_version\": 1, \"server\": {\"loud\": true}, \"client\": {\"loud\": true}}");

        // The hand-edited server section names only loud, so enabled comes from the defaults
        // (true) and loud is kept (true); the stray client section is dropped.
        assertEquals(new Section(true, true).encode(), saved.getAsJsonObject("server"));
        assertFalse(saved.has("client"));
        ServerAdapter adapter = new ServerAdapter();
        assertEquals(new JsonObject(), adapter.encodeScope(adapter.defaults(), ConfigScope.CLIENT));
        // Merging {enabled: false} over the defaults (true, false) changes only enabled, giving
        // (false, false): keys not in the JSON keep the base value.
        assertEquals(new Section(false, false), adapter.mergeScope(adapter.defaults(),
                JsonParser.parseString("{\"enabled\": false}").getAsJsonObject(), ConfigScope.SERVER).server());
    }

    @Test
    void clientOnlyDocumentKeepsItsSectionAndIgnoresServerJson() throws IOException {
        JsonObject saved = load("client_addon", new ClientAdapter(),
                "{\"schema_version\": 1, \"client\": {\"loud\": true}, \"server\": {\"loud\": true}}");

        assertEquals(new Section(true, true).encode(), saved.getAsJsonObject("client"));
        assertFalse(saved.has("server"));
        ClientAdapter adapter = new ClientAdapter();
        // Server JSON merged into a client-only adapter leaves the defaults untouched, even though
        // its loud would otherwise change them.
        assertEquals(adapter.defaults(), adapter.mergeScope(adapter.defaults(),
                JsonParser.parseString("{\"loud\": true}").getAsJsonObject(), ConfigScope.SERVER));
    }
}

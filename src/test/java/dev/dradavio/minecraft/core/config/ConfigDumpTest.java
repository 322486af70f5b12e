/*
 * Runs ConfigDump.main as a command line would, with a holder class name and an output path, and
 * checks the JSON it writes and the errors it raises for bad input.
 */
package dev.dradavio.minecraft.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigDumpTest {
    @TempDir
    Path dir;

    @Test
    void dumpsTheFileNameAndDefaultsOfTheHoldersConfig() throws Exception {
        // The dump folder does not exist yet in the fresh temp directory, so this test also needs
        // main to create it.
        Path output = dir.resolve("dump/death-respawn-notifier.json");

        ConfigDump.main(new String[] {"dev.dradavio.deathrespawnnotifier.config.DeathRespawnNotifierConfig", output.toString()});

        JsonObject dump = JsonParser.parseString(Files.readString(output)).getAsJsonObject();
        assertEquals("death-respawn-notifier.json", dump.get("file_name").getAsString());
        // default_config_json holds the defaults as a JSON string, so it is parsed a second time.
        JsonObject defaults = JsonParser.parseString(dump.get("default_config_json").getAsString()).getAsJsonObject();
        assertEquals(1, defaults.get("schema_version").getAsInt());
        assertTrue(defaults.getAsJsonObject("server").getAsJsonObject("tab_list").get("dead_markers_enabled").getAsBoolean());
    }

    @Test
    void aWrongClassOrFieldIsAClearIllegalArgument() {
        // A name that loads no class and a real class without the expected config field both fail
        // the same way, and the message must name the holder.
        for (String holder : new String[] {"no.such.Holder", "java.lang.String"}) {
            IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                    () -> ConfigDump.main(new String[] {holder, dir.resolve("out.json").toString()}));
            assertTrue(error.getMessage().contains(holder), error.getMessage());
        }
        assertThrows(IllegalArgumentException.class, () -> ConfigDump.main(new String[] {"only-one-argument"}));
    }
}

/*
 * Starts the mod on a server install through Host and checks the config file it writes and the
 * chat, action bar and tab list lines players receive. Building the Host alone creates the file,
 * as the first test shows, so each test writes its config before it builds the Host. The tests
 * cover creating the file, filling in missing keys, backing up broken files, death and respawn
 * broadcasts, the prewritten overlay for clients without the mod, and dead markers in the tab list
 * across ticks.
 */
package dev.dradavio.deathrespawnnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.launcher.Host;

/** The server jobs, run through the mod as the stand-in loader starts it on a dedicated server. */
class ServerJobsTest {
    @TempDir
    Path dir;

    /**
     * The server's config file inside the temporary directory; each test starts from an empty
     * directory.
     */
    private Path configFile() {
        return dir.resolve("server/config/death-respawn-notifier.json");
    }

    private JsonObject config() throws IOException {
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    /**
     * Creates the config folder first, because the temporary directory starts empty.
     */
    private void writeConfig(String json) throws IOException {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), json);
    }

    private Host startServer() {
        return new Host(dir.resolve("server"), dir.resolve("clients"));
    }

    @Test
    void startCreatesTheDefaultConfigFileAndLogsTheModVersionAndSide() throws IOException {
        // Redirects System.err to capture the startup log; the finally block restores it even if
        // starting throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            startServer();
        } finally {
            System.setErr(err);
        }

        assertTrue(log.toString().contains("Death Respawn Notifier v1.0.0 | id=death_respawn_notifier side=server"), log.toString());
        // The new file holds schema_version 1, coordinates on in the death broadcast, and a client
        // that inherits server settings.
        JsonObject config = config();
        assertEquals(1, config.get("schema_version").getAsInt());
        assertTrue(config.getAsJsonObject("server").getAsJsonObject("broadcasts").getAsJsonObject("on_death").get("include_coordinates").getAsBoolean());
        assertTrue(config.getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
    }

    @Test
    void handEditedFileKeepsItsValuesAndGetsMissingKeys() throws IOException {
        // Sets only two values: both stay false after start, while missing keys such as
        // include_dimension, dead_markers_enabled and the whole client object get their defaults.
        writeConfig("{\"schema_version\": 1, \"server\": {\"enabled\": false, \"broadcasts\": {\"on_death\": {\"include_coordinates\": false}}}}");

        startServer();

        JsonObject server = config().getAsJsonObject("server");
        assertEquals(false, server.get("enabled").getAsBoolean());
        JsonObject onDeath = server.getAsJsonObject("broadcasts").getAsJsonObject("on_death");
        assertEquals(false, onDeath.get("include_coordinates").getAsBoolean());
        assertEquals(true, onDeath.get("include_dimension").getAsBoolean());
        assertTrue(server.getAsJsonObject("tab_list").get("dead_markers_enabled").getAsBoolean());
        assertTrue(config().has("client"));
    }

    @Test
    void unparsableOrWrongSchemaFilesAreBackedUpAndReplacedByDefaults() throws IOException {
        // One file that does not parse and one with schema_version 2. Each is replaced by defaults
        // (server enabled true) and kept, byte for byte, as a backup whose name starts with
        // death-respawn-notifier.json.invalid- and ends with .bak.
        for (String broken : List.of("{ not json", "{\"schema_version\": 2, \"server\": {\"enabled\": false}}")) {
            writeConfig(broken);

            startServer();

            assertTrue(config().getAsJsonObject("server").get("enabled").getAsBoolean());
            try (Stream<Path> files = Files.list(configFile().getParent())) {
                assertTrue(files.anyMatch(file -> file.getFileName().toString().startsWith("death-respawn-notifier.json.invalid-")
                        && file.getFileName().toString().endsWith(".bak") && read(file).equals(broken)), broken);
            }
        }
    }

    /**
     * Wraps the IOException in an AssertionError so that the anyMatch lambda, which cannot throw
     * checked exceptions, can call it.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new AssertionError(exception);
        }
    }

    @Test
    void respawnFromDeathIsBroadcastToEveryPlayerAndLeavingTheEndIsNot() {
        Host host = startServer();
        host.run("join Alex");
        host.run("join Steve");
        host.run("die Alex minecraft:the_nether 10 70 -5 fall");

        // Both players get the respawn line; a second respawn with no death before it prints
        // nothing.
        assertEquals(List.of("Alex | chat: Alex respawned", "Steve | chat: Alex respawned"),
                host.run("respawn Alex minecraft:overworld 0 64 0"));
        assertEquals(List.of(), host.run("respawn Alex minecraft:overworld 0 64 0"));
    }

    @Test
    void respawnBroadcastNamesTheDimensionAndCoordinatesWhenEnabled() throws IOException {
        // Only the include flags are set and the broadcast stays on by default, so the line gains
        // the nether name and 4 64 -8.
        writeConfig("{\"schema_version\": 1, \"server\": {\"broadcasts\": {\"on_respawn\": {\"include_dimension\": true, \"include_coordinates\": true}}}}");
        Host host = startServer();
        host.run("join Alex");
        host.run("die Alex minecraft:overworld 1 2 3");

        assertEquals(List.of("Alex | chat: Alex respawned in The Nether (x: 4 y: 64 z: -8)"),
                host.run("respawn Alex minecraft:the_nether 4 64 -8"));
    }

    @Test
    void clientWithoutTheModGetsTheLiteralRespawnOverlayWhenTheServerActionBarIsOn() throws IOException {
        // The player joins without "modded", so the action bar text arrives already written out;
        // the respawn broadcast is off, so that line is the only output.
        writeConfig("{\"schema_version\": 1, \"server\": {\"action_bar\": {\"on_respawn\": {\"enabled\": true, \"include_dimension\": true, \"include_coordinates\": true}},"
                + " \"broadcasts\": {\"on_respawn\": {\"enabled\": false}}}}");
        Host host = startServer();
        host.run("join Alex");
        host.run("die Alex minecraft:the_end 0 10 0");

        assertEquals(List.of("Alex | action bar: Respawned in Overworld (x: 5 y: 70 z: 6)"),
                host.run("respawn Alex minecraft:overworld 5 70 6"));
    }

    @Test
    void deathMessageGainsTheDimensionAndCoordinatesInEveryPlayersChat() {
        Host host = startServer();
        host.run("join Alex");
        host.run("join Steve");

        // With the default config, each player sees the vanilla cause text followed by the
        // dimension and coordinates.
        assertEquals(List.of("Alex | chat: Alex fell from a high place in The Nether (x: 10 y: 70 z: -5)",
                        "Steve | chat: Alex fell from a high place in The Nether (x: 10 y: 70 z: -5)"),
                host.run("die Alex minecraft:the_nether 10 70 -5 fell"));
    }

    @Test
    void deathMessageStaysVanillaWhenTheModOrDeathBroadcastsAreOff() throws IOException {
        // Runs once with the whole mod off and once with only death broadcasts off; "stop" ends
        // each server before the next Host starts on the rewritten file.
        for (String server : List.of("{\"enabled\": false}", "{\"broadcasts\": {\"on_death\": {\"enabled\": false}}}")) {
            writeConfig("{\"schema_version\": 1, \"server\": " + server + "}");
            Host host = startServer();
            host.run("join Alex");

            assertEquals(List.of("Alex | chat: Alex drowned"), host.run("die Alex minecraft:overworld 1 2 3 drown"), server);
            host.run("stop");
        }
    }

    @Test
    void deadPlayersAreMarkedInEveryTabListAtTheEndOfTheTickUntilTheyRespawn() {
        Host host = startServer();
        host.run("join Alex");
        host.run("join Steve");
        host.run("die Alex minecraft:overworld 0 64 0");

        // Right after the death, before any tick, no tab list shows the mark.
        assertEquals(List.of("Steve | tab list: Alex", "Steve | tab list: Steve"), host.run("tablist Steve"));
        host.run("tick");
        assertEquals(List.of("Alex | tab list: Alex (dead)", "Alex | tab list: Steve"), host.run("tablist Alex"));
        assertEquals(List.of("Steve | tab list: Alex (dead)", "Steve | tab list: Steve"), host.run("tablist Steve"));

        // After leaving and rejoining, one tick brings the mark back, and the rejoined player is
        // listed last.
        host.run("leave Alex");
        host.run("join Alex");
        host.run("tick");
        assertEquals(List.of("Steve | tab list: Steve", "Steve | tab list: Alex (dead)"), host.run("tablist Steve"));

        // A respawn followed by a tick removes the mark.
        host.run("respawn Alex minecraft:overworld 0 64 0");
        host.run("tick");
        assertEquals(List.of("Steve | tab list: Steve", "Steve | tab list: Alex"), host.run("tablist Steve"));
    }
}

/*
 * Drives the mod's client side through a Host built from a server install and per-player client
 * installs in a temporary directory, and checks the action bar and death screen lines it prints.
 * Each test writes config JSON into an install's config folder before it builds the Host, then
 * sends text commands and compares the output lines they return. Some tests play the server end of
 * a Connection by hand, so they decide when player state and config replies arrive. Those tests
 * show the client holding back its own respawn line until it knows whether the server has a
 * config.
 */
package dev.dradavio.deathrespawnnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradavio.minecraft.core.config.JsonConfigs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.launcher.Connection;
import stub.launcher.Host;

/** The client jobs, run through client installs with the mod joined to a server over the connection. */
class ClientJobsTest {
    /**
     * Turns on the server's respawn action bar with dimension and coordinates, and turns off the
     * respawn chat broadcast so the only output is the action bar line.
     */
    private static final String SERVER_ACTION_BAR_ON = "{\"schema_version\": 1, \"server\": {\"action_bar\": {\"on_respawn\":"
            + " {\"enabled\": true, \"include_dimension\": true, \"include_coordinates\": true}}, \"broadcasts\": {\"on_respawn\": {\"enabled\": false}}}}";
    /**
     * The client stops inheriting server settings and turns on its own respawn action bar; the
     * server part only turns off the respawn broadcast.
     */
    private static final String CLIENT_ACTION_BAR_ON = "{\"schema_version\": 1, \"client\": {\"inherit_server_settings\": false,"
            + " \"action_bar\": {\"on_respawn\": {\"enabled\": true, \"include_dimension\": true, \"include_coordinates\": true}}},"
            + " \"server\": {\"broadcasts\": {\"on_respawn\": {\"enabled\": false}}}}";

    @TempDir
    Path dir;

    /**
     * Writes to <install>/config/death-respawn-notifier.json, so the installs "server" and
     * "clients/<name>" line up with the directories given to Host.
     */
    private void writeConfig(String install, String json) throws IOException {
        Path file = dir.resolve(install).resolve("config/death-respawn-notifier.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /**
     * serverWithMod chooses whether the server install runs the mod; passing false checks that the
     * client falls back to its own line.
     */
    private Host host(boolean serverWithMod) {
        return new Host(dir.resolve("server"), dir.resolve("clients"), serverWithMod);
    }

    @Test
    void clientWithTheModShowsTheServersRespawnPayloadTranslated() throws IOException {
        writeConfig("server", SERVER_ACTION_BAR_ON);
        Host host = host(true);
        host.run("join Alex modded");
        // The ticks run before the death, unlike the next test, where the death follows the join
        // with no tick in between.
        host.run("tick 3");
        host.run("die Alex minecraft:the_nether 1 2 3");

        // The respawn command prints nothing itself; the line appears on the following tick, built
        // from the overworld respawn position rather than the nether death.
        assertEquals(List.of(), host.run("respawn Alex minecraft:overworld 0 64 0"));
        assertEquals(List.of("Alex | action bar: Respawned in Overworld (x: 0 y: 64 z: 0)"), host.run("tick"));
    }

    @Test
    void beforeTheServerConfigArrivesTheServerPayloadIsQueuedAndTheClientsOwnLineWaitsThenIsDropped() throws IOException {
        writeConfig("server", SERVER_ACTION_BAR_ON);
        writeConfig("clients/Alex", CLIENT_ACTION_BAR_ON);
        Host host = host(true);
        host.run("join Alex modded");
        host.run("die Alex minecraft:the_nether 1 2 3");
        host.run("tick");
        host.run("respawn Alex minecraft:the_end 4 5 6");

        // Both installs turn the action bar on, yet only one line appears, and the next two ticks
        // print nothing, so the client's own line is never shown afterwards.
        assertEquals(List.of("Alex | action bar: Respawned in The End (x: 4 y: 5 z: 6)"), host.run("tick"));
        assertEquals(List.of(), host.run("tick 2"));
    }

    @Test
    void deathScreenShowsWhereThePlayerDiedUnlessTheScreenIsTooShort() {
        Host host = host(true);
        host.run("join Alex modded");
        host.run("die Alex minecraft:the_nether 10 70 -5");
        host.run("tick");

        // With the default client config, the death line is drawn at 87,115; once the window is
        // 160 pixels tall, the line is left out entirely.
        assertTrue(host.run("screen Alex").contains("Alex |   You died in The Nether (x: 10 y: 70 z: -5) @ 87,115"));
        host.run("window Alex 427 160");
        assertFalse(host.run("screen Alex").stream().anyMatch(line -> line.contains("You died")));
    }

    @Test
    void deathScreenShowsNothingWhenItsSettingIsOff() throws IOException {
        // Only death_screen.on_death.enabled is set; the first screen line still names
        // DeathScreen, so the screen opens without the added line.
        writeConfig("clients/Alex", "{\"schema_version\": 1, \"client\": {\"death_screen\": {\"on_death\": {\"enabled\": false}}}}");
        Host host = host(true);
        host.run("join Alex modded");
        host.run("die Alex minecraft:the_nether 10 70 -5");
        host.run("tick");

        List<String> screen = host.run("screen Alex");
        assertEquals("Alex | screen: DeathScreen", screen.get(0));
        assertFalse(screen.stream().anyMatch(line -> line.contains("You died")));
    }

    @Test
    void singleplayerShowsTheRespawnLineFromTheClientsOwnState() throws IOException {
        writeConfig("clients/Sam", CLIENT_ACTION_BAR_ON);
        Host host = host(true);
        // Singleplayer has no separate server install, so only the client config written above
        // turns the action bar on.
        host.run("singleplayer Sam");
        host.run("die Sam minecraft:the_end 5 5 5");
        host.run("tick");
        host.run("respawn Sam minecraft:overworld 0 70 0");

        assertEquals(List.of("Sam | action bar: Respawned in Overworld (x: 0 y: 70 z: 0)"), host.run("tick"));
    }

    @Test
    void onAServerWithoutTheModTheClientShowsItsOwnLine() throws IOException {
        writeConfig("clients/Alex", CLIENT_ACTION_BAR_ON);
        Host host = host(false);
        host.run("join Alex modded");
        host.run("die Alex minecraft:overworld 1 2 3");
        host.run("tick");
        host.run("respawn Alex minecraft:the_nether 8 9 10");

        assertEquals(List.of("Alex | action bar: Respawned in The Nether (x: 8 y: 9 z: 10)"), host.run("tick"));
    }

    @Test
    void whileTheServerConfigIsUnresolvedTheClientsOwnLineWaitsUntilTheServerSaysItHasNone() throws IOException {
        writeConfig("clients/Alex", CLIENT_ACTION_BAR_ON);
        Host host = host(true);
        // The test's server end listens only on the query channel and answers nothing until the
        // unavailable payload below is sent.
        Connection connection = new Connection();
        SyncJobsTest.PlayedEnd server = new SyncJobsTest.PlayedEnd(connection.serverEnd(),
                Set.of(SyncJobsTest.channel(JsonConfigs.queryType(DeathRespawnNotifierMod.MOD_ID))));
        host.joinPlayedServer("Alex", connection);
        // Sends alive, dead and alive again for the nether position 7 8 9; each tick stays silent
        // while the server config is still unresolved.
        for (boolean dead : new boolean[] {false, true, false}) {
            RegistryFriendlyByteBuf state = new RegistryFriendlyByteBuf();
            new ClientboundPlayerStatePacket("minecraft:the_nether", 7, 8, 9, dead).write(state);
            connection.serverEnd().send(ClientboundPlayerStatePacket.ID, state.toByteArray());
            assertEquals(List.of(), host.run("tick"));
        }

        // Telling the client that the server has no config releases the waiting line, built from
        // the last state that was sent.
        server.send(SyncJobsTest.channel(JsonConfigs.unavailableType(DeathRespawnNotifierMod.MOD_ID)),
                JsonConfigs.ServerConfigUnavailablePayload.CODEC, new JsonConfigs.ServerConfigUnavailablePayload(DeathRespawnNotifierMod.MOD_ID));
        assertEquals(List.of("Alex | action bar: Respawned in The Nether (x: 7 y: 8 z: 9)"), host.run("tick"));
    }
}

/*
 * Checks the shared config protocol between a client and a server. Query, snapshot, update,
 * unavailable, incompatible and details payloads each travel on a named channel. Some tests run
 * both sides with the mod through Host commands. Others attach a PlayedEnd to one end of a
 * Connection, so the test writes the other side's payloads itself and decodes what comes back. The
 * cases are edit permission, client settings that follow the server only while inheriting, a
 * server without the mod, a schema mismatch, a wrong mod id and the incompatible-details screen.
 */
package dev.dradavio.deathrespawnnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradavio.minecraft.core.config.JsonConfigs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.launcher.Connection;
import stub.launcher.Host;

/** Shared config sync between a client install with the mod and a server, and the incompatible-details screen. */
class SyncJobsTest {
    /**
     * Every payload and channel built in these tests carries this id.
     */
    private static final String MOD_ID = DeathRespawnNotifierMod.MOD_ID;

    @TempDir
    Path dir;

    private Host host(boolean serverWithMod) {
        return new Host(dir.resolve("server"), dir.resolve("clients"), serverWithMod);
    }

    /** One end of a connection that a test plays: what arrives on it, and its own payloads sent the other way. */
    static final class PlayedEnd {
        /**
         * The end this test drives; what it sends goes to the other end of the Connection.
         */
        private final Connection.End end;
        /**
         * Each packet that arrives on a listened channel, in arrival order, kept as the channel
         * name and the raw bytes.
         */
        private final List<Map.Entry<String, byte[]>> received = new ArrayList<>();

        PlayedEnd(Connection.End end, Set<String> channels) {
            this.end = end;
            // Stores each packet that arrives on the given channels; the second callback does
            // nothing here.
            end.listen(channels, (channel, bytes) -> received.add(Map.entry(channel, bytes)), () -> { });
        }

        <T> void send(String channel, StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
            // Encodes the payload into a fresh buffer with its codec and sends the bytes on the
            // named channel.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, payload);
            end.send(channel, buffer.toByteArray());
        }

        <T> T received(String channel, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
            // Decodes the first packet from the channel; orElseThrow fails with
            // NoSuchElementException if none arrived, so call it only after the tick that should
            // deliver the packet.
            return received.stream().filter(packet -> packet.getKey().equals(channel))
                    .map(packet -> codec.decode(new RegistryFriendlyByteBuf(packet.getValue()))).findFirst().orElseThrow();
        }
    }

    /**
     * The channel name is the payload type's id as a string, for example the query type built from
     * MOD_ID.
     */
    static String channel(CustomPacketPayload.Type<?> type) {
        return type.id().toString();
    }

    @Test
    void operatorGetsTheServersConfigAndMayEditItWhileOtherPlayersOnlyReadIt() throws IOException {
        Files.createDirectories(dir.resolve("server/config"));
        // The server's file turns the mod off, so both players' status should read Disabled.
        Files.writeString(dir.resolve("server/config/death-respawn-notifier.json"), "{\"schema_version\": 1, \"server\": {\"enabled\": false}}");
        Host host = host(true);
        host.run("join Olivia modded op");
        host.run("join Bob modded");
        host.run("tick 3");
        host.run("modmenu Olivia");
        host.run("modmenu Bob");

        // Widget 2's tooltip shows the operator the status without the Read-only note and shows
        // the other player the status with it.
        String operatorView = String.join("\n", host.run("hover Olivia 2"));
        assertTrue(operatorView.contains("Status: Disabled"), operatorView);
        assertFalse(operatorView.contains("Read-only"), operatorView);
        assertTrue(String.join("\n", host.run("hover Bob 2")).contains("Status: Disabled (Read-only)"));
    }

    @Test
    void clientsOverlappingSettingsFollowTheServerOnlyWhileInheriting() throws IOException {
        // The same files are used in both runs except for the client's inherit flag; the server
        // turns coordinates off and the client turns them on.
        for (boolean inherit : new boolean[] {true, false}) {
            Path root = dir.resolve("inherit-" + inherit);
            Files.createDirectories(root.resolve("server/config"));
            Files.createDirectories(root.resolve("clients/Alex/config"));
            Files.writeString(root.resolve("server/config/death-respawn-notifier.json"), "{\"schema_version\": 1, \"server\": {\"action_bar\": {\"on_respawn\":"
                    + " {\"enabled\": true, \"include_dimension\": true, \"include_coordinates\": false}}, \"broadcasts\": {\"on_respawn\": {\"enabled\": false}}}}");
            Files.writeString(root.resolve("clients/Alex/config/death-respawn-notifier.json"), "{\"schema_version\": 1, \"client\": {\"inherit_server_settings\": "
                    + inherit + ", \"action_bar\": {\"on_respawn\": {\"enabled\": true, \"include_dimension\": true, \"include_coordinates\": true}}}}");
            Host host = new Host(root.resolve("server"), root.resolve("clients"), true);
            host.run("join Alex modded");
            host.run("tick 3");
            host.run("die Alex minecraft:overworld 0 0 0");
            host.run("tick");
            host.run("respawn Alex minecraft:overworld 0 64 0");

            // While inheriting, the server's include_coordinates false wins and the line has no
            // coordinates; otherwise the client's true adds " (x: 0 y: 64 z: 0)".
            assertEquals(List.of("Alex | action bar: Respawned in Overworld" + (inherit ? "" : " (x: 0 y: 64 z: 0)")), host.run("tick"));
        }
    }

    @Test
    void serverWithoutTheModCountsAsUnavailableAndLeavingClearsTheServersSettings() {
        Host host = host(false);
        host.run("join Alex modded");
        host.run("tick 3");
        host.run("modmenu Alex");
        // The server has no mod, so after three ticks the status reads Not installed.
        assertTrue(String.join("\n", host.run("hover Alex 2")).contains("Status: Not installed"));

        host.run("leave Alex");
        host.run("modmenu Alex");
        // After leaving, the tooltip describes the config used for worlds the player hosts, so the
        // server's settings were cleared.
        assertTrue(String.join("\n", host.run("hover Alex 2")).contains("The Server Config used by the worlds you host."));
    }

    @Test
    void serverAnswersAQueryWithItsServerScopeWhetherThePlayerMayEditAndThePlayerLimit() {
        Host host = host(true);
        // Runs once as an operator and once as a plain player, each with a fresh connection on the
        // same Host.
        for (boolean operator : new boolean[] {true, false}) {
            Connection connection = new Connection();
            PlayedEnd client = new PlayedEnd(connection.clientEnd(), Set.of(channel(JsonConfigs.snapshotType(MOD_ID))));
            host.joinPlayedClient(operator ? "Olivia" : "Bob", operator, connection);

            // The query's last field is a schema version; 1 matches the server, and the next test
            // sends 2 to get the incompatible reply.
            client.send(channel(JsonConfigs.queryType(MOD_ID)), JsonConfigs.ServerConfigQueryPayload.CODEC,
                    new JsonConfigs.ServerConfigQueryPayload(MOD_ID, JsonConfigs.NETWORK_PROTOCOL_VERSION, 1));
            host.run("tick");

            JsonConfigs.ServerConfigSnapshotPayload snapshot = client.received(channel(JsonConfigs.snapshotType(MOD_ID)), JsonConfigs.ServerConfigSnapshotPayload.CODEC);
            // canEditServerConfig follows the op flag and the player limit is 20; the raw JSON
            // holds the server section (dead_markers_enabled) but not the client's
            // inherit_server_settings.
            assertEquals(operator, snapshot.canEditServerConfig());
            assertEquals(20, snapshot.serverPlayerLimit());
            assertTrue(snapshot.rawJson().contains("\"dead_markers_enabled\": true") && !snapshot.rawJson().contains("inherit_server_settings"), snapshot.rawJson());
        }
    }

    @Test
    void serverAnswersAnotherSchemaVersionWithIncompatibleAndItsVersionAndDownloadLink() {
        Host host = host(true);
        Connection connection = new Connection();
        PlayedEnd client = new PlayedEnd(connection.clientEnd(), Set.of(channel(JsonConfigs.incompatibleType(MOD_ID)),
                channel(JsonConfigs.incompatibleDetailsType(MOD_ID)), channel(JsonConfigs.snapshotType(MOD_ID))));
        host.joinPlayedClient("Mallory", false, connection);

        client.send(channel(JsonConfigs.queryType(MOD_ID)), JsonConfigs.ServerConfigQueryPayload.CODEC,
                new JsonConfigs.ServerConfigQueryPayload(MOD_ID, JsonConfigs.NETWORK_PROTOCOL_VERSION, 2));
        host.run("tick");

        // Schema 2 gets an incompatible reply that names the server's schema 1, followed by a
        // details payload with the mod version and download link; no snapshot is sent.
        assertEquals(new JsonConfigs.ServerConfigIncompatiblePayload(MOD_ID, JsonConfigs.NETWORK_PROTOCOL_VERSION, 1),
                client.received(channel(JsonConfigs.incompatibleType(MOD_ID)), JsonConfigs.ServerConfigIncompatiblePayload.CODEC));
        assertEquals(new JsonConfigs.ServerConfigIncompatibleDetailsPayload(MOD_ID, "1.0.0", "https://death-respawn-notifier.invalid/"),
                client.received(channel(JsonConfigs.incompatibleDetailsType(MOD_ID)), JsonConfigs.ServerConfigIncompatibleDetailsPayload.CODEC));
        assertTrue(client.received.stream().noneMatch(packet -> packet.getKey().equals(channel(JsonConfigs.snapshotType(MOD_ID)))));
    }

    @Test
    void payloadWhoseModIdDoesNotMatchItsChannelDisconnectsTheSender() {
        Host host = host(true);
        Connection connection = new Connection();
        PlayedEnd client = new PlayedEnd(connection.clientEnd(), Set.of());
        host.joinPlayedClient("Mallory", false, connection);

        // The payload's mod id, other_mod, differs from the mod id in the channel it is sent on.
        client.send(channel(JsonConfigs.queryType(MOD_ID)), JsonConfigs.ServerConfigQueryPayload.CODEC,
                new JsonConfigs.ServerConfigQueryPayload("other_mod", JsonConfigs.NETWORK_PROTOCOL_VERSION, 1));
        host.run("tick");

        // The server closes its end, and the reason text read from the disconnect packet names
        // both the expected and the received id.
        assertFalse(connection.serverEnd().isOpen());
        byte[] reason = client.received.stream().filter(packet -> packet.getKey().equals(ClientboundDisconnectPacket.ID))
                .findFirst().orElseThrow().getValue();
        assertEquals("Invalid shared config query payload for channel '" + MOD_ID + "' (received 'other_mod').",
                ComponentSerialization.read(new RegistryFriendlyByteBuf(reason)).getString());
    }

    @Test
    void incompatibleServerShowsBothVersionsAndTheDownloadLinkAndRefreshesWithNewDetails() {
        Host host = host(true);
        Connection connection = new Connection();
        // The test plays the server and listens for the client's query and update payloads.
        PlayedEnd server = new PlayedEnd(connection.serverEnd(), Set.of(channel(JsonConfigs.queryType(MOD_ID)), channel(JsonConfigs.updateType(MOD_ID))));
        host.joinPlayedServer("Alex", connection);
        // A player state packet, alive in the overworld at 0 64 0, makes the client send its query
        // on the next tick, decoded as (MOD_ID, 1, 1).
        RegistryFriendlyByteBuf joined = new RegistryFriendlyByteBuf();
        new ClientboundPlayerStatePacket("minecraft:overworld", 0, 64, 0, false).write(joined);
        connection.serverEnd().send(ClientboundPlayerStatePacket.ID, joined.toByteArray());
        host.run("tick");
        assertEquals(new JsonConfigs.ServerConfigQueryPayload(MOD_ID, 1, 1),
                server.received(channel(JsonConfigs.queryType(MOD_ID)), JsonConfigs.ServerConfigQueryPayload.CODEC));

        // Answers as an incompatible server with 2 and 3, then sends details with mod version
        // 2.0.0 and a download link.
        server.send(channel(JsonConfigs.incompatibleType(MOD_ID)), JsonConfigs.ServerConfigIncompatiblePayload.CODEC,
                new JsonConfigs.ServerConfigIncompatiblePayload(MOD_ID, 2, 3));
        server.send(channel(JsonConfigs.incompatibleDetailsType(MOD_ID)), JsonConfigs.ServerConfigIncompatibleDetailsPayload.CODEC,
                new JsonConfigs.ServerConfigIncompatibleDetailsPayload(MOD_ID, "2.0.0", "https://example.invalid/download"));
        host.run("tick");
        host.run("modmenu Alex");
        // The status reads Update required; widget 2 opens the details screen with the server's
        // version at 18,77 and the client's 1.0.0 at 18,120, and widget 0's tooltip holds the
        // link.
        assertTrue(String.join("\n", host.run("hover Alex 2")).contains("Status: Update required"));
        host.run("click Alex 2");

        List<String> details = host.run("screen Alex");
        assertEquals("Alex | screen: JsonConfigIncompatibleDetailsScreen", details.get(0));
        assertTrue(details.containsAll(List.of("Alex |   2.0.0 @ 18,77", "Alex |   1.0.0 @ 18,120")), details.toString());
        assertTrue(String.join("\n", host.run("hover Alex 0")).contains("https://example.invalid/download"));

        // New details while the screen is open replace the version shown and the link that widget
        // 0 opens after the confirm screen.
        server.send(channel(JsonConfigs.incompatibleDetailsType(MOD_ID)), JsonConfigs.ServerConfigIncompatibleDetailsPayload.CODEC,
                new JsonConfigs.ServerConfigIncompatibleDetailsPayload(MOD_ID, "2.1.0", "https://example.invalid/new"));
        host.run("tick");
        assertTrue(host.run("screen Alex").contains("Alex |   2.1.0 @ 18,77"));
        host.run("click Alex 0");
        assertEquals(List.of("Alex | link opened: https://example.invalid/new"), host.run("click Alex 0"));
    }
}

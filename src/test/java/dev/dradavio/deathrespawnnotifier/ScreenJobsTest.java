/*
 * Drives the mod's config screen through Host commands and then checks the screen text and the
 * config files written to disk. Tests open the screen, resize the window, click widgets by their
 * bracketed index, hover them for tooltips and press keys. They cover the client view,
 * singleplayer and an operator on a multiplayer server. In the operator case, saving sends the
 * server section over the connection, and the server's file and the other players' tab lists
 * change. The last test plays two clients by hand to check an update that is refused and one that
 * fails to save.
 */
package dev.dradavio.deathrespawnnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradavio.minecraft.core.config.JsonConfigs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.launcher.Connection;
import stub.launcher.Host;

/** The config screen from Mod Menu, used with clicks and keys, and an operator's edit of the server's config. */
class ScreenJobsTest {
    /**
     * Used to build the channel names and payloads in the last test.
     */
    private static final String MOD_ID = DeathRespawnNotifierMod.MOD_ID;

    @TempDir
    Path dir;

    private Host host() {
        return new Host(dir.resolve("server"), dir.resolve("clients"));
    }

    /**
     * Reads the file back from disk, so the checks see what saving wrote and not what the screen
     * shows.
     */
    private JsonObject configFile(String install) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(install).resolve("config/death-respawn-notifier.json"))).getAsJsonObject();
    }

    /**
     * Joins the output lines with newlines so that one contains() call can match a widget line
     * together with its end, as the checkbox checks do with a trailing "\n".
     */
    private static String text(List<String> lines) {
        return String.join("\n", lines);
    }

    @Test
    void everySectionLabelAndTooltipReadsAsEnglishInBothViews() {
        Host host = host();
        host.run("start Menu");
        host.run("modmenu Menu");
        host.run("window Menu 427 700");
        List<String> shown = new ArrayList<>();
        // Clicks 1 and 2 switch between the two views; the screen and the tooltip of every listed
        // widget are collected for each view.
        for (String view : List.of("1", "2")) {
            host.run("click Menu " + view);
            List<String> screen = host.run("screen Menu");
            shown.addAll(screen);
            // Hovers widgets 0, 1, 2 and so on until the screen no longer lists "[n] ", so this
            // relies on the indices running without gaps from zero.
            for (int widget = 0; text(screen).contains("[" + widget + "] "); widget++) {
                shown.addAll(host.run("hover Menu " + widget));
            }
        }

        String all = text(shown);
        for (String section : List.of("Client Features", "Death Screen", "Action Bar", "Server Features", "Death Messages",
                "Respawn Messages", "Tab List", "Inherit Server Config", "Enabled")) {
            assertTrue(all.contains(section), section);
        }
        // Fails if a raw translation key prefix or an unfilled format placeholder such as %s or %1
        // appears anywhere; "(?s)" lets the dot cross the newlines in the joined text.
        assertFalse(all.matches("(?s).*(death_respawn_notifier\\.|dradavio_fabric_core\\.|modmenu\\.|%s|%\\d).*"), all);
    }

    @Test
    void saveInTheMainMenuWritesTheFileAndResetAndDefaultsUndoEdits() throws IOException {
        Host host = host();
        host.run("start Menu");
        host.run("modmenu Menu");
        host.run("window Menu 427 600");
        host.run("click Menu 4");
        // The trailing " *" marks an edited value that is not saved yet; after widget 5 the mark
        // is gone and the checkbox is selected again.
        assertTrue(text(host.run("screen Menu")).contains("[4] DradavioCheckbox \"Show death location *\" widget/checkbox\n"));
        host.run("click Menu 5");
        assertTrue(text(host.run("screen Menu")).contains("[4] DradavioCheckbox \"Show death location\" widget/checkbox_selected\n"));

        host.run("click Menu 3");
        host.run("click Menu 3");
        // Two clicks on the value button still leave it marked as edited.
        assertTrue(text(host.run("screen Menu")).contains("[3] DradavioValueButton \"Enabled *\""));
        host.run("click Menu 5");
        host.run("click Menu 9");
        assertTrue(text(host.run("screen Menu")).contains("Client config saved."));
        // After saving, the file holds inherit_server_settings false and the death screen turned
        // off.
        assertFalse(configFile("clients/Menu").getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
        assertFalse(configFile("clients/Menu").getAsJsonObject("client").getAsJsonObject("death_screen")
                .getAsJsonObject("on_death").get("enabled").getAsBoolean());

        // Widget 8 brings back the defaults, and saving again writes inherit_server_settings true.
        host.run("click Menu 8");
        host.run("click Menu 9");
        assertTrue(configFile("clients/Menu").getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
    }

    @Test
    void doneAsksBeforeDiscardingUnsavedChanges() throws IOException {
        Host host = host();
        host.run("start Menu");
        host.run("modmenu Menu");
        host.run("window Menu 427 600");
        host.run("click Menu 4");
        host.run("click Menu 9");
        // With an unsaved edit, index 9 opens a ConfirmScreen instead of closing; its button 1
        // goes back to the config screen, which now shows "Unsaved changes".
        assertEquals("Menu | screen: ConfirmScreen", host.run("screen Menu").get(0));
        host.run("click Menu 1");
        assertTrue(text(host.run("screen Menu")).contains("Unsaved changes"));

        // Escape and then button 0 leave no screen open, and the file still holds enabled true, so
        // the edit was thrown away.
        host.run("key Menu escape");
        host.run("click Menu 0");
        assertEquals(List.of("Menu | screen: none"), host.run("screen Menu"));
        assertTrue(configFile("clients/Menu").getAsJsonObject("client").getAsJsonObject("death_screen")
                .getAsJsonObject("on_death").get("enabled").getAsBoolean());
    }

    @Test
    void headerTitleOpensTheProjectPageThroughTheConfirmLinkScreen() {
        Host host = host();
        host.run("start Menu");
        host.run("modmenu Menu");
        // Widget 0 is the header title: clicking it shows the link confirm screen with the project
        // address drawn at 96,90, and that screen's button 0 opens the link.
        host.run("click Menu 0");

        assertTrue(host.run("screen Menu").contains("Menu |   https://death-respawn-notifier.invalid/ @ 96,90"));
        assertEquals(List.of("Menu | link opened: https://death-respawn-notifier.invalid/"), host.run("click Menu 0"));
    }

    @Test
    void saveInSingleplayerWritesTheWorldsServerSettings() throws IOException {
        Host host = host();
        host.run("singleplayer Sam");
        host.run("tick");
        host.run("modmenu Sam");
        host.run("window Sam 427 700");
        // In singleplayer the server section is saved into the client's own install file, under
        // its "server" object.
        host.run("click Sam 2");
        host.run("click Sam 11");
        host.run("click Sam 14");

        assertTrue(text(host.run("screen Sam")).contains("saved."));
        assertFalse(configFile("clients/Sam").getAsJsonObject("server").getAsJsonObject("tab_list").get("dead_markers_enabled").getAsBoolean());
    }

    @Test
    void operatorSavesServerSettingsThatReachEveryPlayerAndRefreshEveryTabList() throws IOException {
        Host host = host();
        host.run("join Olivia modded op");
        host.run("join Bob modded");
        // The ticks come before the death, and the tab list is checked before the edit, so the
        // dead mark is known to be present first.
        host.run("tick 3");
        host.run("die Bob minecraft:overworld 1 2 3");
        host.run("tick");
        assertEquals(List.of("Bob | tab list: Olivia", "Bob | tab list: Bob (dead)"), host.run("tablist Bob"));
        host.run("modmenu Olivia");
        host.run("window Olivia 427 700");
        host.run("click Olivia 2");
        host.run("click Olivia 11");
        host.run("click Olivia 14");

        // The first status is pending; two ticks later the server confirms the save, turns dead
        // markers off in its file, and removes the mark from the other player's tab list without a
        // respawn.
        assertTrue(text(host.run("screen Olivia")).contains("Sending changes to the server"));
        host.run("tick 2");
        assertTrue(text(host.run("screen Olivia")).contains("Server config saved."));
        assertFalse(configFile("server").getAsJsonObject("server").getAsJsonObject("tab_list").get("dead_markers_enabled").getAsBoolean());
        assertEquals(List.of("Bob | tab list: Olivia", "Bob | tab list: Bob"), host.run("tablist Bob"));
        host.run("modmenu Bob");
        host.run("window Bob 427 700");
        host.run("click Bob 2");
        // The other player's screen shows the checkbox unticked, so the new server value reached
        // them as well.
        assertTrue(text(host.run("screen Bob")).contains("\"Mark dead players\" widget/checkbox\n"));
    }

    @Test
    void updateWithoutPermissionIsRefusedWithTheServersValuesAndAMalformedOneFailsToSave() throws IOException {
        Host host = host();
        // Both hand-played clients listen only for update results and snapshots.
        Set<String> channels = Set.of(SyncJobsTest.channel(JsonConfigs.updateResultType(MOD_ID)), SyncJobsTest.channel(JsonConfigs.snapshotType(MOD_ID)));
        Connection playerConnection = new Connection();
        SyncJobsTest.PlayedEnd player = new SyncJobsTest.PlayedEnd(playerConnection.clientEnd(), channels);
        host.joinPlayedClient("Mallory", false, playerConnection);
        Connection operatorConnection = new Connection();
        SyncJobsTest.PlayedEnd operator = new SyncJobsTest.PlayedEnd(operatorConnection.clientEnd(), channels);
        host.joinPlayedClient("Olivia", true, operatorConnection);

        // A non-operator sends JSON that parses, while the operator sends text that does not
        // parse; both use the same trailing numbers.
        player.send(SyncJobsTest.channel(JsonConfigs.updateType(MOD_ID)), JsonConfigs.ServerConfigUpdatePayload.CODEC,
                new JsonConfigs.ServerConfigUpdatePayload(MOD_ID, "{\"enabled\": false}", 1, 1));
        operator.send(SyncJobsTest.channel(JsonConfigs.updateType(MOD_ID)), JsonConfigs.ServerConfigUpdatePayload.CODEC,
                new JsonConfigs.ServerConfigUpdatePayload(MOD_ID, "{ not json", 1, 1));
        host.run("tick");

        // The refusal comes with a snapshot that still has enabled true, and the file is
        // unchanged; the operator's unparsable text gives SAVE_FAILED.
        assertEquals(JsonConfigs.ServerConfigUpdateResultPayload.MISSING_PERMISSION, player.received(
                SyncJobsTest.channel(JsonConfigs.updateResultType(MOD_ID)), JsonConfigs.ServerConfigUpdateResultPayload.CODEC).result());
        assertTrue(JsonParser.parseString(player.received(SyncJobsTest.channel(JsonConfigs.snapshotType(MOD_ID)),
                JsonConfigs.ServerConfigSnapshotPayload.CODEC).rawJson()).getAsJsonObject().get("enabled").getAsBoolean());
        assertTrue(configFile("server").getAsJsonObject("server").get("enabled").getAsBoolean());
        assertEquals(JsonConfigs.ServerConfigUpdateResultPayload.SAVE_FAILED, operator.received(
                SyncJobsTest.channel(JsonConfigs.updateResultType(MOD_ID)), JsonConfigs.ServerConfigUpdateResultPayload.CODEC).result());
    }
}

/*
 * Builds players in an in-memory server and checks how VanillaSleepRules counts active, sleeping
 * and deep-sleeping players, applies the sleeping-percentage rule and decides whether sleep
 * advances time.
 */
package dev.dradavio.minecraft.core.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;

class VanillaSleepRulesTest {
    /**
     * Instance fields, so JUnit gives each test a new server and the game rule changes below do
     * not reach the other tests.
     */
    private final MinecraftServer server = new MinecraftServer(8);
    private final ServerLevel overworld = server.overworld();

    /**
     * Builds a player in the overworld at a fixed position with the three flags that the rules
     * read.
     */
    private ServerPlayer player(String name, boolean spectator, boolean sleeping, boolean sleptLongEnough) {
        ServerPlayer player = new ServerPlayer(new NameAndId(UUID.randomUUID(), name), overworld, new BlockPos(0, 64, 0));
        player.setSpectator(spectator);
        player.setSleeping(sleeping);
        player.setSleptLongEnough(sleptLongEnough);
        return player;
    }

    @Test
    void spectatorsNeverCountAndDeepSleepersAreThoseWhoSleptLongEnough() {
        ServerPlayer dozing = player("Dozing", false, true, false);
        ServerPlayer deep = player("Deep", false, true, true);
        // Of four players, Watcher is a spectator, so three are active; Dozing and Deep sleep, so
        // two are sleeping; only Deep slept long enough, so one is deep-sleeping.
        List<ServerPlayer> players = List.of(player("Awake", false, false, false), dozing, deep, player("Watcher", true, true, true));

        assertEquals(3, VanillaSleepRules.activePlayers(players));
        assertEquals(2, VanillaSleepRules.sleepingPlayers(players));
        assertEquals(1, VanillaSleepRules.deepSleepingPlayers(players));
        // Reward sleepers are the non-spectators asleep, deep or not, in list order.
        assertEquals(List.of(dozing, deep), VanillaSleepRules.sleepersForRewards(players));
    }

    @Test
    void sleepersNeededTakesThePercentageFromTheGameRule() {
        List<ServerPlayer> players = List.of(player("A", false, false, false), player("B", false, false, false), player("Watcher", true, false, false));

        assertEquals(2, VanillaSleepRules.sleepersNeeded(overworld, players)); // default 100% of the 2 non-spectators
        overworld.getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 50);
        // With 50% of the same 2 players, 1 sleeper is enough.
        assertEquals(1, VanillaSleepRules.sleepersNeeded(overworld, players));
    }

    @Test
    void timeAdvancesOnlyWithTheGameRuleOnAndADefaultClock() {
        ServerLevel nether = server.getLevel(Identifier.withDefaultNamespace("the_nether"));
        assertTrue(VanillaSleepRules.willAdvanceTime(overworld));
        assertFalse(VanillaSleepRules.willAdvanceTime(nether)); // no clock in the Nether

        // With ADVANCE_TIME off, the overworld, which has a clock, no longer qualifies, so both
        // conditions are needed.
        overworld.getGameRules().set(GameRules.ADVANCE_TIME, false);
        assertFalse(VanillaSleepRules.willAdvanceTime(overworld));
    }
}

/*
 * Counts and filters server players for sleep checks. Every predicate builds on isActivePlayer,
 * which excludes spectators, so spectators never count as active, sleeping or deep-sleeping. The
 * sleepersNeeded overloads read the sleeping-percentage game rule from the level and hand the
 * rounding to VanillaSleepMath, and willAdvanceTime reports whether the level's clock moves at
 * all.
 */
package dev.dradavio.minecraft.core.vanilla;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Shared facts and arithmetic for vanilla sleep rules.
 */
public final class VanillaSleepRules {

    private VanillaSleepRules() {
    }

    public static boolean isActivePlayer(ServerPlayer player) {
        return !player.isSpectator();
    }

    public static boolean isSleepingPlayer(ServerPlayer player) {
        return isActivePlayer(player) && player.isSleeping();
    }

    public static boolean isDeepSleepingPlayer(ServerPlayer player) {
        // Deep sleep is judged by isSleepingLongEnough rather than isSleeping.
        return isActivePlayer(player) && player.isSleepingLongEnough();
    }

    public static int activePlayers(List<ServerPlayer> players) {
        int count = 0;
        for (ServerPlayer player : players) {
            if (isActivePlayer(player)) {
                count++;
            }
        }
        return count;
    }

    public static int sleepingPlayers(List<ServerPlayer> players) {
        int count = 0;
        for (ServerPlayer player : players) {
            if (isSleepingPlayer(player)) {
                count++;
            }
        }
        return count;
    }

    public static int deepSleepingPlayers(List<ServerPlayer> players) {
        int count = 0;
        for (ServerPlayer player : players) {
            if (isDeepSleepingPlayer(player)) {
                count++;
            }
        }
        return count;
    }

    public static List<ServerPlayer> sleepersForRewards(List<ServerPlayer> players) {
        List<ServerPlayer> sleepers = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (isSleepingPlayer(player)) {
                sleepers.add(player);
            }
        }
        // Returns an unmodifiable list that keeps the input order of the sleeping players.
        return List.copyOf(sleepers);
    }

    public static int sleepersNeeded(ServerLevel level, List<ServerPlayer> players) {
        // Only active players are counted, so spectators do not raise the threshold.
        return sleepersNeeded(level, activePlayers(players));
    }

    public static int sleepersNeeded(ServerLevel level, int activePlayers) {
        int sleepingPercentage = level.getGameRules().get(GameRules.PLAYERS_SLEEPING_PERCENTAGE);
        return VanillaSleepMath.sleepersNeeded(activePlayers, sleepingPercentage);
    }

    public static boolean willAdvanceTime(ServerLevel level) {
        // Both conditions must hold: the advance-time rule must be on, and the dimension type must
        // have a default clock.
        return level.getGameRules().get(GameRules.ADVANCE_TIME) && level.dimensionType().defaultClock().isPresent();
    }
}

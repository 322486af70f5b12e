/*
 * Arithmetic for sleep rules: how many sleepers a percentage of active players needs, whether a
 * clock value falls outside the sleep window, and which day a tick belongs to.
 */
package dev.dradavio.minecraft.core.vanilla;

import net.minecraft.util.Mth;

/**
 * Pure arithmetic for sleep rules.
 */
public final class VanillaSleepMath {

    public static final long TICKS_PER_DAY = 24000L;
    public static final long VANILLA_SLEEP_START_TICKS = 12523L;
    public static final long VANILLA_SLEEP_END_TICKS = 23478L;

    private VanillaSleepMath() {
    }

    public static int sleepersNeeded(int activePlayers, int sleepingPercentage) {
        int eligiblePlayers = Math.max(1, activePlayers);
        // Rounds up and never returns less than 1. For example, 3 players at 50% gives 1.5, which
        // rounds up to 2; 0 players counts as 1, and 0% still needs 1.
        return Math.max(1, Mth.ceil((eligiblePlayers * sleepingPercentage) / 100.0F));
    }

    public static boolean isDaytime(long overworldClockTime) {
        // floorMod keeps negative clock values within 0 to 23999.
        long timeOfDay = Math.floorMod(overworldClockTime, TICKS_PER_DAY);
        return timeOfDay < VANILLA_SLEEP_START_TICKS || timeOfDay >= VANILLA_SLEEP_END_TICKS;
    }

    public static long dayNumber(long overworldClockTime) {
        // Days count from 1, so ticks 0 to 23999 are day 1, and floorDiv makes tick -1 day 0.
        return Math.floorDiv(overworldClockTime, TICKS_PER_DAY) + 1L;
    }
}

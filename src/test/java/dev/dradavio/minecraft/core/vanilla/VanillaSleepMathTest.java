/*
 * Checks the pure sleep arithmetic of VanillaSleepMath on plain numbers, with no game running.
 */
package dev.dradavio.minecraft.core.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VanillaSleepMathTest {

    @Test
    void sleepersNeededRoundsUpAndIsNeverBelowOne() {
        // 3 players at 50% need 1.5, rounded up to 2; 0 players or 0% give 0, which is raised to
        // 1.
        assertEquals(2, VanillaSleepMath.sleepersNeeded(3, 50));
        assertEquals(1, VanillaSleepMath.sleepersNeeded(0, 100));
        assertEquals(1, VanillaSleepMath.sleepersNeeded(5, 0));
    }

    @Test
    void negativeClockTimesWrapIntoTheDayBefore() {
        assertTrue(VanillaSleepMath.isDaytime(12522));
        assertFalse(VanillaSleepMath.isDaytime(12523));
        assertTrue(VanillaSleepMath.isDaytime(23478));
        assertTrue(VanillaSleepMath.isDaytime(-1)); // 23999
        assertFalse(VanillaSleepMath.isDaytime(-11000)); // 13000, night

        // The expected day numbers fit a 24000-tick day counted from 1: 24000 starts day 2, -1
        // falls in day 0 and -24001 in day -1.
        assertEquals(1, VanillaSleepMath.dayNumber(23999));
        assertEquals(2, VanillaSleepMath.dayNumber(24000));
        assertEquals(0, VanillaSleepMath.dayNumber(-1));
        assertEquals(-1, VanillaSleepMath.dayNumber(-24001));
    }
}

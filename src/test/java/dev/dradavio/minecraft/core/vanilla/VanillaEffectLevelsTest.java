/*
 * Checks VanillaEffectLevels.maxVanillaLevel against known game levels after bootstrapping the
 * game registries, and, in an isolated class loader, that calling it before bootstrap gives 1
 * without fixing that answer for later calls.
 */
package dev.dradavio.minecraft.core.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import net.minecraft.SharedConstants;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class VanillaEffectLevelsTest {

    @Test
    void maxLevelIsTheHighestOfPotionsConsumablesBeaconAndRaids() {
        // Version detection and bootstrap must run before effect data is read; they run in the
        // test's own class loader, so the other test is unaffected.
        SharedConstants.tryDetectVersion();
        Bootstrap.bootStrap();

        assertEquals(2, VanillaEffectLevels.maxVanillaLevel(MobEffects.SPEED)); // strong potion and beacon
        assertEquals(4, VanillaEffectLevels.maxVanillaLevel(MobEffects.RESISTANCE)); // potion beats beacon
        assertEquals(4, VanillaEffectLevels.maxVanillaLevel(MobEffects.ABSORPTION)); // enchanted golden apple
        assertEquals(2, VanillaEffectLevels.maxVanillaLevel(MobEffects.HASTE)); // beacon only
        assertEquals(2, VanillaEffectLevels.maxVanillaLevel(MobEffects.REGENERATION)); // potion beats beacon's 1
        assertEquals(5, VanillaEffectLevels.maxVanillaLevel(MobEffects.HERO_OF_THE_VILLAGE)); // raid
        assertEquals(1, VanillaEffectLevels.maxVanillaLevel(MobEffects.GLOWING)); // no vanilla source
    }

    /** Runs in a fresh class loader, so neither Bootstrap nor the level cache has been touched yet. */
    @Test
    void beforeBootstrapEveryEffectIsLevelOneAndALaterCallLoadsTheRealLevels() throws Exception {
        // Only the locations holding this library, the game and SLF4J go on the path, and the
        // parent is the platform loader, so every class from them is loaded anew and no static
        // state of the test's own loader is shared.
        URL[] classPath = {
                VanillaEffectLevels.class.getProtectionDomain().getCodeSource().getLocation(),
                Bootstrap.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader fresh = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
            // Holder is looked up through the fresh loader too, so the parameter type matches the
            // SPEED value read from the fresh MobEffects.
            Method maxLevel = fresh.loadClass(VanillaEffectLevels.class.getName())
                    .getMethod("maxVanillaLevel", fresh.loadClass("net.minecraft.core.Holder"));
            Object speed = fresh.loadClass(MobEffects.class.getName()).getField("SPEED").get(null);

            assertEquals(1, maxLevel.invoke(null, speed));

            fresh.loadClass(SharedConstants.class.getName()).getMethod("tryDetectVersion").invoke(null);
            fresh.loadClass(Bootstrap.class.getName()).getMethod("bootStrap").invoke(null);
            // The same call now gives 2, so the earlier answer of 1 was not kept.
            assertEquals(2, maxLevel.invoke(null, speed));
        }
    }
}

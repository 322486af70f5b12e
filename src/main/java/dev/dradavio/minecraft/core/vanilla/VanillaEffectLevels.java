/*
 * Computes, for each mob effect, the highest level that potions, consumables, beacons or raids can
 * grant, and caches that map once it is known. maxVanillaLevel reads the map through a
 * double-checked lazy load. The loader first checks that the game has bootstrapped, then runs the
 * four source readers against one shared HashMap, each through loadLevelsSafely, so a reader that
 * fails only marks the result incomplete. If bootstrap is not finished or a source turns up no
 * effects, a DeferredInitializationException aborts the whole load. Every effect then reads as
 * level 1 until a later call retries, and only a complete load is stored.
 */
package dev.dradavio.minecraft.core.vanilla;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Best-effort maximum effect levels obtainable from vanilla sources
 * (potions, consumables, beacons and raids).
 *
 * <p>Results are cached only once every source has been read successfully; unknown effects
 * default to level 1.
 */
public final class VanillaEffectLevels {

    private static final Logger LOGGER = LoggerFactory.getLogger(VanillaEffectLevels.class);

    /**
     * Stays null until a complete load succeeds; volatile so the unlocked read in maxVanillaLevels
     * sees a map published by another thread.
     */
    private static volatile Map<Holder<MobEffect>, Integer> maxVanillaLevels;

    /**
     * Holds the merged levels plus whether all four sources were read without error; an incomplete
     * result is returned to the caller but never cached.
     */
    private record LoadedLevels(Map<Holder<MobEffect>, Integer> levels, boolean complete) {
    }

    /**
     * Signals that game data is not ready yet, as distinct from one source failing;
     * loadLevelsSafely rethrows it, so it aborts the entire load instead of being counted as a
     * failed source.
     */
    private static final class DeferredInitializationException extends RuntimeException {
        private DeferredInitializationException(Throwable cause) {
            super(cause);
        }

        private DeferredInitializationException(String message) {
            super(message);
        }
    }

    private VanillaEffectLevels() {
    }

    /**
     * Effects missing from the map default to 1, and so does every effect while loading is
     * deferred; for example, after a full load Hero of the Village returns 5.
     */
    public static int maxVanillaLevel(Holder<MobEffect> effect) {
        return maxVanillaLevels().getOrDefault(effect, 1);
    }

    private static Map<Holder<MobEffect>, Integer> maxVanillaLevels() {
        // Fast path reads the volatile field once into a local, so the null check and the return
        // use the same value without taking the lock.
        Map<Holder<MobEffect>, Integer> cached = maxVanillaLevels;
        if (cached != null) {
            return cached;
        }

        synchronized (VanillaEffectLevels.class) {
            // Re-check under the lock so a thread that waited while another thread finished
            // loading returns that result instead of loading again.
            cached = maxVanillaLevels;
            if (cached != null) {
                return cached;
            }

            try {
                LoadedLevels loaded = loadMaxVanillaLevels();
                if (!loaded.complete()) {
                    LOGGER.warn("Vanilla effect levels are incomplete. Using best-effort values without caching so startup can retry once registries settle.");
                }
                // The field is written only when complete is true, so an incomplete map serves
                // this call and the next call loads again.
                return cacheIfComplete(loaded.levels(), loaded.complete(), value -> maxVanillaLevels = value);
            } catch (DeferredInitializationException exception) {
                // Deferral is not logged and nothing is cached; callers see level 1 and the next
                // call retries from the bootstrap check.
                return Map.of();
            } catch (RuntimeException | LinkageError exception) {
                LOGGER.warn("Could not initialize vanilla effect levels yet. Falling back to level 1 until the registries are ready.", exception);
                return Map.of();
            }
        }
    }

    private static LoadedLevels loadMaxVanillaLevels() {
        requireMinecraftBootstrap();

        Map<Holder<MobEffect>, Integer> levels = new HashMap<>();
        // Compound &= still evaluates its right side, so all four loaders always run; complete
        // stays true only if each one returned true.
        boolean complete = true;

        complete &= loadLevelsSafely("potion", () -> loadPotionLevels(levels));
        complete &= loadLevelsSafely("consumable", () -> loadConsumableLevels(levels));
        complete &= loadLevelsSafely("beacon", () -> loadBeaconLevels(levels));
        complete &= loadLevelsSafely("raid", () -> loadHeroOfTheVillageLevel(levels));

        // The copy is immutable, so the map can be cached and shared across threads.
        return new LoadedLevels(Map.copyOf(levels), complete);
    }

    /**
     * Returns the value unchanged; the writer is invoked only when complete is true.
     */
    static <T> T cacheIfComplete(T loadedValue, boolean complete, Consumer<T> cacheWriter) {
        if (complete) {
            cacheWriter.accept(loadedValue);
        }
        return loadedValue;
    }

    private static boolean loadLevelsSafely(String source, Runnable loader) {
        try {
            loader.run();
            return true;
        } catch (DeferredInitializationException exception) {
            // Rethrown so deferral reaches maxVanillaLevels and cancels the whole load rather than
            // marking one source incomplete.
            throw exception;
        } catch (RuntimeException | LinkageError exception) {
            LOGGER.warn("Could not read vanilla {} effect levels. Falling back to other known vanilla sources.", source, exception);
            return false;
        }
    }

    private static void loadPotionLevels(Map<Holder<MobEffect>, Integer> levels) {
        boolean discoveredEffect = false;

        for (Potion potion : BuiltInRegistries.POTION) {
            for (MobEffectInstance effect : potion.getEffects()) {
                discoveredEffect = true;
                merge(levels, effect);
            }
        }

        // If no registered potion had any effect, the registry is treated as not yet loaded and
        // the load is deferred.
        requireDiscoveredSource("potion", discoveredEffect);
    }

    private static void loadConsumableLevels(Map<Holder<MobEffect>, Integer> levels) {
        boolean discoveredStatusEffect = false;

        for (Item item : BuiltInRegistries.ITEM) {
            Consumable consumable;
            try {
                consumable = item.components().get(DataComponents.CONSUMABLE);
            } catch (NullPointerException | IllegalStateException exception) {
                // Item components can be unavailable before the registry/data load lifecycle settles.
                // Treat this as a transient runtime state, not a fatal startup error.
                throw new DeferredInitializationException(exception);
            }

            // Items without a consumable component contribute nothing.
            if (consumable == null) {
                continue;
            }

            for (ConsumeEffect effect : consumable.onConsumeEffects()) {
                // Only consume effects that apply status effects are read; every other kind of
                // consume effect is ignored.
                if (effect instanceof ApplyStatusEffectsConsumeEffect statusEffects) {
                    for (MobEffectInstance instance : statusEffects.effects()) {
                        discoveredStatusEffect = true;
                        merge(levels, instance);
                    }
                }
            }
        }

        // Deferral applies when no item applies any status effect at all.
        requireDiscoveredSource("consumable", discoveredStatusEffect);
    }

    private static void loadBeaconLevels(Map<Holder<MobEffect>, Integer> levels) {
        boolean discoveredEffect = false;

        // Beacon tiers list effects without amplifiers, so each effect's level comes from
        // beaconMaxLevel instead.
        for (List<Holder<MobEffect>> tier : BeaconBlockEntity.BEACON_EFFECTS) {
            for (Holder<MobEffect> effect : tier) {
                discoveredEffect = true;
                merge(levels, effect, beaconMaxLevel(effect));
            }
        }

        requireDiscoveredSource("beacon", discoveredEffect);
    }

    static int beaconMaxLevel(Holder<MobEffect> effect) {
        // Regeneration is capped at level 1 and every other beacon effect at level 2.
        return effect.equals(MobEffects.REGENERATION) ? 1 : 2;
    }

    private static void loadHeroOfTheVillageLevel(Map<Holder<MobEffect>, Integer> levels) {
        // Raid rewards can grant Hero of the Village up to level 5.
        merge(levels, MobEffects.HERO_OF_THE_VILLAGE, 5);
    }

    private static void merge(Map<Holder<MobEffect>, Integer> levels, MobEffectInstance effect) {
        // Amplifiers are zero-based: amplifier 0 is level 1, and amplifier 1 is level 2.
        merge(levels, effect.getEffect(), effect.getAmplifier() + 1);
    }

    private static void merge(Map<Holder<MobEffect>, Integer> levels, Holder<MobEffect> effect, int level) {
        // Keeps the larger of the stored and the new level; the clamp raises zero or negative
        // levels to 1. For example, stored 2 and new 1 keeps 2, while amplifier -4 gives level -3,
        // which is stored as 1.
        levels.merge(effect, Math.max(level, 1), Math::max);
    }

    private static void requireDiscoveredSource(String source, boolean discovered) {
        if (!discovered) {
            throw new DeferredInitializationException("Vanilla " + source + " effect data is not available yet.");
        }
    }

    private static void requireMinecraftBootstrap() {
        try {
            Bootstrap.checkBootstrapCalled(() -> "VanillaEffectLevels");
        } catch (IllegalArgumentException exception) {
            // Bootstrap has not completed yet; defer so a later call can retry.
            throw new DeferredInitializationException(exception);
        }
    }
}

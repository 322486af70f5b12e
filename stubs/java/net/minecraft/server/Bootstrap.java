// Stand-in for Minecraft's net.minecraft.server.Bootstrap: registers the stand-in vanilla content once
// (a few potions and consumable items) and guards code that needs it.
package net.minecraft.server;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.SharedConstants;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

public final class Bootstrap {
    private static volatile boolean bootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (bootstrapped) {
            return;
        }
        if (!SharedConstants.isVersionDetected()) {
            throw new IllegalStateException("Game version not detected: call SharedConstants.tryDetectVersion() first");
        }
        potion("water");
        potion("swiftness", new MobEffectInstance(MobEffects.SPEED, 0));
        potion("strong_swiftness", new MobEffectInstance(MobEffects.SPEED, 1));
        potion("strong_regeneration", new MobEffectInstance(MobEffects.REGENERATION, 1));
        potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 0));
        potion("strong_turtle_master",
                new MobEffectInstance(MobEffects.SLOWNESS, 5), new MobEffectInstance(MobEffects.RESISTANCE, 3));
        BuiltInRegistries.ITEM.register("stick", new Item(DataComponentMap.EMPTY));
        food("golden_apple", new MobEffectInstance(MobEffects.REGENERATION, 1),
                new MobEffectInstance(MobEffects.ABSORPTION, 0));
        // Minecraft's enchanted golden apple also gives Fire Resistance; this stub lists only
        // regeneration, absorption and resistance.
        food("enchanted_golden_apple", new MobEffectInstance(MobEffects.REGENERATION, 1),
                new MobEffectInstance(MobEffects.ABSORPTION, 3), new MobEffectInstance(MobEffects.RESISTANCE, 0));
        // The flag is set only once every registration succeeds, so a throw leaves it false;
        // Minecraft sets its flag before registering.
        bootstrapped = true;
    }

    public static void checkBootstrapCalled(Supplier<String> caller) {
        if (!bootstrapped) {
            throw new IllegalArgumentException("Not bootstrapped (called from " + caller.get() + ")");
        }
    }

    private static void potion(String name, MobEffectInstance... effects) {
        BuiltInRegistries.POTION.register(name, new Potion(List.of(effects)));
    }

    private static void food(String name, MobEffectInstance... effects) {
        Consumable consumable = new Consumable(List.of(new ApplyStatusEffectsConsumeEffect(List.of(effects))));
        BuiltInRegistries.ITEM.register(name, new Item(DataComponentMap.EMPTY.with(DataComponents.CONSUMABLE, consumable)));
    }
}

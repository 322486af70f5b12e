// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the vanilla status effects the stand-in content uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = effect("speed");
    public static final Holder<MobEffect> SLOWNESS = effect("slowness");
    public static final Holder<MobEffect> HASTE = effect("haste");
    public static final Holder<MobEffect> STRENGTH = effect("strength");
    public static final Holder<MobEffect> JUMP_BOOST = effect("jump_boost");
    public static final Holder<MobEffect> REGENERATION = effect("regeneration");
    public static final Holder<MobEffect> RESISTANCE = effect("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
    public static final Holder<MobEffect> ABSORPTION = effect("absorption");
    public static final Holder<MobEffect> GLOWING = effect("glowing");
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = effect("hero_of_the_village");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name) {
        // Each holder wraps a bare effect outside any registry; Minecraft's come from registering
        // into the mob effect registry.
        return new Holder<>(new MobEffect(name));
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion: a potion type and the effects it gives.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public final class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(List<MobEffectInstance> effects) {
        this.effects = List.copyOf(effects);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}

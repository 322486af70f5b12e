// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what killed an entity, and the
// vanilla death message it gives ("death.attack.<id>" with the victim's name).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public record DamageSource(String msgId) {
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // There is no attacker here, so this never gives Minecraft's ".player" form naming whoever
        // is credited with the kill.
        return Component.translatable("death.attack." + msgId, killed.getDisplayName());
    }
}

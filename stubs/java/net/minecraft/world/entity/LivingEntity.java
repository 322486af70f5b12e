// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: something that has a name and can die.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public abstract class LivingEntity {
    protected boolean dead;

    public boolean isDeadOrDying() {
        return dead;
    }

    public abstract Component getDisplayName();
}

// Stand-in for Minecraft's net.minecraft.world.item.consume_effects.ConsumeEffect: one effect of consuming an item.
package net.minecraft.world.item.consume_effects;

public interface ConsumeEffect {
}

// Stand-in for Minecraft's net.minecraft.world.item.component.Consumable: what eating or drinking an item does.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.consume_effects.ConsumeEffect;

public record Consumable(List<ConsumeEffect> onConsumeEffects) {
}

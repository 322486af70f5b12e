// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the component types the code reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.Consumable;

public final class DataComponents {
    public static final DataComponentType<Consumable> CONSUMABLE = new DataComponentType<>("consumable");

    private DataComponents() {
    }
}

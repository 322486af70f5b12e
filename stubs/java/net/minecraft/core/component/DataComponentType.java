// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the typed key of one item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}

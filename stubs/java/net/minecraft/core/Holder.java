// Stand-in for Minecraft's net.minecraft.core.Holder: a handle on one registered value (equal when the value is).
package net.minecraft.core;

public record Holder<T>(T value) {
}

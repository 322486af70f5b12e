// Stand-in for Minecraft's net.minecraft.client.input.InputWithModifiers: a key or mouse-button input that
// activates a widget.
package net.minecraft.client.input;

/**
 * This declares nothing here, while Minecraft's interface exposes the modifier keys that are held.
 */
public interface InputWithModifiers {
}

// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType: what part of an element a
// narrated text is.
package net.minecraft.client.gui.narration;

/**
 * Minecraft's enum also has POSITION, missing here.
 */
public enum NarratedElementType {
    TITLE,
    USAGE,
    HINT
}

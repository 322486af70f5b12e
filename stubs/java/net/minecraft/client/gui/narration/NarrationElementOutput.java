// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput: where an element adds the
// texts a screen reader announces.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}

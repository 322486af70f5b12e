// Stand-in for Minecraft's net.minecraft.client.gui.ActiveTextCollector: takes lines of text to draw, each
// aligned on an anchor point.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ActiveTextCollector {
    void accept(TextAlignment alignment, int x, int y, Component text);
}

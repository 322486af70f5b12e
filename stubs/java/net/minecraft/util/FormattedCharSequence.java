// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: text laid out for drawing, here its
// plain string.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /**
     * Minecraft's interface has no getString; it feeds styled characters to a sink.
     */
    String getString();
}

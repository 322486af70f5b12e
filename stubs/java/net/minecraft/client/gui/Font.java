// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font, 6 pixels a character and 9 a
// line; wraps text at spaces (and at line breaks).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Formatting codes count as characters here, while Minecraft's Font gives them no width.
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String string = text.getString();
        String fitted = string.substring(0, Math.min(string.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
        return () -> fitted;
    }

    /** The text as lines no wider than the width, broken at line breaks, then at the last space that fits. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > perLine) {
                int space = rest.lastIndexOf(' ', perLine);
                int cut = space > 0 ? space : perLine;
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}

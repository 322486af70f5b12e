// Stand-in for Minecraft's net.minecraft.network.chat.Style: a colour and the formats applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and formats; Minecraft's Style also carries click and hover events,
 * insertion text and a font.
 */
public record Style(ChatFormatting color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public ChatFormatting getColor() {
        return color;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, formats);
    }

    public Style applyFormat(ChatFormatting formatting) {
        if (formatting.isColor()) {
            return withColor(formatting);
        }
        if (formatting == ChatFormatting.RESET) {
            return EMPTY;
        }
        Set<ChatFormatting> merged = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        merged.add(formatting);
        return new Style(color, Set.copyOf(merged));
    }
}

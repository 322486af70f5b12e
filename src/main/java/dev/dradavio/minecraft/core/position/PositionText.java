/*
 * Builds chat text that shows a block position as " (x: 1 y: 64 z: -3)", with dark gray brackets
 * and separators, gray axis letters and white numbers. inlineCoordinates starts from an empty
 * component, while appendInlineCoordinates adds to a caller's message and returns that same
 * message for chaining.
 */
package dev.dradavio.minecraft.core.position;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class PositionText {
    private PositionText() {}

    public static Component inlineCoordinates(BlockPos coordinates) {
        return appendInlineCoordinates(Component.empty(), coordinates);
    }

    /**
     * Mutates the given message in place; the leading space keeps the bracket apart from any text
     * already in it.
     */
    public static MutableComponent appendInlineCoordinates(MutableComponent message, BlockPos coordinates) {
        message.append(Component.literal(" (").withStyle(ChatFormatting.DARK_GRAY));
        appendAxis(message, "x", coordinates.getX());
        message.append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY));
        appendAxis(message, "y", coordinates.getY());
        message.append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY));
        appendAxis(message, "z", coordinates.getZ());
        message.append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
        return message;
    }

    /**
     * Adds three sibling pieces per axis, so one full position appends thirteen pieces in all.
     */
    private static void appendAxis(MutableComponent message, String axis, int value) {
        message.append(Component.literal(axis).withStyle(ChatFormatting.GRAY));
        message.append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY));
        message.append(Component.literal(Integer.toString(value)).withStyle(ChatFormatting.WHITE));
    }
}

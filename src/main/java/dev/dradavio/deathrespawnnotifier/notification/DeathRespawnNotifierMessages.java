/*
 * Builds the chat components for death and respawn messages. Client-side texts (respawn action
 * bar, death screen) use translation keys. Server-built texts (fallback action bar, death and
 * respawn broadcasts, tab-list marker) use fixed English literals. The location helpers add a
 * styled dimension name and inline coordinates, and each part is optional. A null dimension or
 * null coordinates leaves that part out.
 */
package dev.dradavio.deathrespawnnotifier.notification;

import dev.dradavio.minecraft.core.dimension.DimensionDisplay;
import dev.dradavio.minecraft.core.position.PositionText;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class DeathRespawnNotifierMessages {
    private static final String KEY_ACTION_BAR_ON_RESPAWN = "death_respawn_notifier.message.action_bar_on_respawn";
    private static final String KEY_DEATH_SCREEN_ON_DEATH = "death_respawn_notifier.message.death_screen_on_death";
    private static final String KEY_DEATH_SCREEN_ON_DEATH_UNKNOWN =
            "death_respawn_notifier.message.death_screen_on_death_unknown";
    private static final String KEY_LOCATION_IN_DIMENSION = "death_respawn_notifier.message.location_in_dimension";
    /**
     * These literals are used instead of translation keys in every server-built message below.
     */
    private static final String SERVER_RESPAWN_PREFIX = "Respawned";
    private static final String SERVER_RESPAWN_BROADCAST_SUFFIX = " respawned";
    private static final String SERVER_LOCATION_PREFIX = " in ";
    private static final String SERVER_TAB_LIST_DEAD_MARKER = " (dead)";

    private DeathRespawnNotifierMessages() {
    }

    public static Component respawnActionBar(DimensionDisplay dimension, BlockPos coordinates) {
        MutableComponent message = Component.translatable(KEY_ACTION_BAR_ON_RESPAWN)
                .withStyle(ChatFormatting.GOLD);
        appendClientLocation(message, dimension, coordinates);
        return message;
    }

    public static Component fallbackRespawnActionBar(DimensionDisplay dimension, BlockPos coordinates) {
        MutableComponent message = Component.literal(SERVER_RESPAWN_PREFIX).withStyle(ChatFormatting.GOLD);
        appendServerLocation(message, dimension, coordinates);
        return message;
    }

    /**
     * Has three outcomes: dimension and/or coordinates appended after the heading, or a gray
     * "unknown" note when both are null.
     */
    public static Component deathScreenDetails(DimensionDisplay dimension, BlockPos coordinates) {
        MutableComponent message = Component.translatable(KEY_DEATH_SCREEN_ON_DEATH)
                .withStyle(ChatFormatting.WHITE);
        if (dimension != null) {
            message.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
            message.append(dimensionName(dimension));
        }
        if (coordinates != null) {
            PositionText.appendInlineCoordinates(message, coordinates);
        }
        // The note is added only when neither part was added, so the heading never appears with
        // nothing after it.
        if (dimension == null && coordinates == null) {
            message.append(Component.literal(" ").withStyle(ChatFormatting.GRAY));
            message.append(Component.translatable(KEY_DEATH_SCREEN_ON_DEATH_UNKNOWN).withStyle(ChatFormatting.GRAY));
        }
        return message;
    }

    /**
     * The vanilla message is appended as a copy, so the later appends go to a new component and
     * not to the one passed in.
     */
    public static Component deathBroadcast(Component vanillaDeathMessage, DimensionDisplay dimension, BlockPos coordinates) {
        MutableComponent message = Component.empty();
        message.append(vanillaDeathMessage.copy());
        appendServerLocation(message, dimension, coordinates);
        return message;
    }

    public static Component respawnBroadcast(Component playerName, DimensionDisplay dimension, BlockPos coordinates) {
        // Appends go to a copy of the player's name, not to the caller's component.
        MutableComponent message = playerName.copy();
        message.append(Component.literal(SERVER_RESPAWN_BROADCAST_SUFFIX).withStyle(ChatFormatting.WHITE));
        appendServerLocation(message, dimension, coordinates);
        return message;
    }

    public static Component tabListDisplayName(Component playerName) {
        MutableComponent displayName = playerName.copy();
        displayName.append(Component.literal(SERVER_TAB_LIST_DEAD_MARKER).withStyle(ChatFormatting.DARK_GRAY));
        return displayName;
    }

    /**
     * Writes a gray " in " and then the dimension name. This is the literal counterpart of
     * appendClientLocation.
     */
    private static void appendServerLocation(MutableComponent message, DimensionDisplay dimension, BlockPos coordinates) {
        if (dimension != null) {
            message.append(Component.literal(SERVER_LOCATION_PREFIX).withStyle(ChatFormatting.GRAY));
            message.append(dimensionName(dimension));
        }
        if (coordinates != null) {
            PositionText.appendInlineCoordinates(message, coordinates);
        }
    }

    /**
     * The dimension name is passed as an argument to the translation, so the language file decides
     * where the name sits in the sentence.
     */
    private static void appendClientLocation(MutableComponent message, DimensionDisplay dimension, BlockPos coordinates) {
        if (dimension != null) {
            message.append(Component.literal(" ").withStyle(ChatFormatting.GRAY));
            message.append(Component.translatable(KEY_LOCATION_IN_DIMENSION, dimensionName(dimension))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (coordinates != null) {
            PositionText.appendInlineCoordinates(message, coordinates);
        }
    }

    /**
     * Uses the dimension's own title and accent style, so each dimension keeps its color in every
     * message.
     */
    private static Component dimensionName(DimensionDisplay dimension) {
        return Component.literal(dimension.title())
                .withStyle(dimension.accent());
    }
}

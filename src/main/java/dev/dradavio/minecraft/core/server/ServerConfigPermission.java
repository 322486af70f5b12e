/*
 * Allows config editing when the server's permission record for the player's name and id is at or
 * above the level with id 2.
 */
package dev.dradavio.minecraft.core.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;

/**
 * Permission policy for editing server-managed config.
 */
public final class ServerConfigPermission {
    private static final PermissionLevel CONFIG_EDIT_PERMISSION_LEVEL = PermissionLevel.byId(2);

    private ServerConfigPermission() {}

    public static boolean canEdit(ServerPlayer player) {
        return player.level().getServer().getProfilePermissions(player.nameAndId()).level()
                .isEqualOrHigherThan(CONFIG_EDIT_PERMISSION_LEVEL);
    }
}

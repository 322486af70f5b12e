// Stand-in for Minecraft's permission set of a profile: its operator level.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) {
}

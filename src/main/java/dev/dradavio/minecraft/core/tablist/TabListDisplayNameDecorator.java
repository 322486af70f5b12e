/*
 * Transforms a player's tab list display name, taking the name built so far and returning its
 * replacement.
 */
package dev.dradavio.minecraft.core.tablist;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface TabListDisplayNameDecorator {
    Component decorate(ServerPlayer player, Component currentDisplayName);
}

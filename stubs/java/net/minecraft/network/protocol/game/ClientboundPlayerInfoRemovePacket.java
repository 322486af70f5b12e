// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket: tab-list entries removed.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Carries a single id; Minecraft's packet removes a list of profile ids at once.
 */
public record ClientboundPlayerInfoRemovePacket(UUID profileId) implements Packet {
    public static final String ID = "minecraft:player_info_remove";

    public static ClientboundPlayerInfoRemovePacket read(RegistryFriendlyByteBuf buffer) {
        return new ClientboundPlayerInfoRemovePacket(UUID.fromString(buffer.readUtf()));
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(profileId.toString());
    }
}

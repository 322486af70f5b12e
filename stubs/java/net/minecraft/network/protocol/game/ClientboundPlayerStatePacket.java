// Stand-in for Minecraft's login, respawn, position and health packets, in one: the dimension a player is in,
// its block position and whether it is dead.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerStatePacket(String dimension, int x, int y, int z, boolean dead) implements Packet {
    public static final String ID = "minecraft:player_state";

    public static ClientboundPlayerStatePacket read(RegistryFriendlyByteBuf buffer) {
        return new ClientboundPlayerStatePacket(buffer.readUtf(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean());
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(dimension);
        buffer.writeInt(x);
        buffer.writeInt(y);
        buffer.writeInt(z);
        buffer.writeBoolean(dead);
    }
}

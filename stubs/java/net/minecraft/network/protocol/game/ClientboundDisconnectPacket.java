// Stand-in for Minecraft's disconnect packet: the reason a client is disconnected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.Packet;

public record ClientboundDisconnectPacket(Component reason) implements Packet {
    public static final String ID = "minecraft:disconnect";

    public static ClientboundDisconnectPacket read(RegistryFriendlyByteBuf buffer) {
        return new ClientboundDisconnectPacket(ComponentSerialization.read(buffer));
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        ComponentSerialization.write(buffer, reason);
    }
}

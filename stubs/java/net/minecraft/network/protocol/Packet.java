// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a vanilla packet, named by an id and written as bytes.
package net.minecraft.network.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface Packet {
    String id();

    void write(RegistryFriendlyByteBuf buffer);
}

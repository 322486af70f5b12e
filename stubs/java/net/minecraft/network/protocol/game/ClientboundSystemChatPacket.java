// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket: a chat or action-bar line.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.Packet;

/**
 * Minecraft encodes it through a stream codec; this stub writes and reads fields by hand.
 */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet {
    public static final String ID = "minecraft:system_chat";

    public static ClientboundSystemChatPacket read(RegistryFriendlyByteBuf buffer) {
        return new ClientboundSystemChatPacket(ComponentSerialization.read(buffer), buffer.readBoolean());
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        ComponentSerialization.write(buffer, content);
        buffer.writeBoolean(overlay);
    }
}

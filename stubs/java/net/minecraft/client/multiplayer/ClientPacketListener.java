// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of the
// connection; it reads the vanilla packets (chat, action bar, tab list, the player's state, disconnect) from
// their bytes and hands the rest to Fabric's receivers.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import stub.launcher.Connection;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection.End connection;
    /** The tab list: profile name and display name (null for the name alone) by profile id, in join order. */
    private final Map<UUID, ClientboundPlayerInfoUpdatePacket.Entry> tabList = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, Connection.End connection, Set<String> receivedChannels) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.listen(receivedChannels, this::receive, minecraft::onDisconnected);
    }

    private void receive(String channel, byte[] bytes) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(bytes);
        switch (channel) {
            case ClientboundSystemChatPacket.ID -> {
                ClientboundSystemChatPacket packet = ClientboundSystemChatPacket.read(buffer);
                if (packet.overlay()) {
                    minecraft.gui.setOverlayMessage(packet.content());
                } else {
                    minecraft.gui.addChat(packet.content());
                }
            }
            case ClientboundPlayerInfoUpdatePacket.ID -> {
                ClientboundPlayerInfoUpdatePacket packet = ClientboundPlayerInfoUpdatePacket.read(buffer);
                for (ClientboundPlayerInfoUpdatePacket.Entry entry : packet.entries()) {
                    // An entry already listed is replaced whole, name included, whatever the
                    // actions say; Minecraft applies only the listed actions' fields to the
                    // existing entry.
                    if (packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER) || tabList.containsKey(entry.profileId())) {
                        tabList.put(entry.profileId(), entry);
                    }
                }
            }
            case ClientboundPlayerStatePacket.ID -> minecraft.setPlayerState(ClientboundPlayerStatePacket.read(buffer));
            case ClientboundPlayerInfoRemovePacket.ID -> tabList.remove(ClientboundPlayerInfoRemovePacket.read(buffer).profileId());
            // The reason only goes to chat, after a fixed English prefix; Minecraft's listener
            // closes the connection and shows the reason on a disconnect screen.
            case ClientboundDisconnectPacket.ID -> minecraft.gui.addChat(Component.literal("Disconnected: ")
                    .append(ClientboundDisconnectPacket.read(buffer).reason()));
            default -> minecraft.receivePayload(channel, bytes);
        }
    }

    public Map<UUID, ClientboundPlayerInfoUpdatePacket.Entry> tabList() {
        return tabList;
    }

    public Connection.End connection() {
        return connection;
    }
}

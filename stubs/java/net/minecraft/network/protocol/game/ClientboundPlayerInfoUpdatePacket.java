// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket: tab-list
// entries (id, name, display name) added or updated on the clients.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) implements Packet {
    public static final String ID = "minecraft:player_info_update";

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this(actions, players.stream()
                .map(player -> new Entry(player.getUUID(), player.getName().getString(), player.getTabListDisplayName()))
                .toList());
    }

    public static ClientboundPlayerInfoUpdatePacket read(RegistryFriendlyByteBuf buffer) {
        EnumSet<Action> actions = EnumSet.noneOf(Action.class);
        for (int i = buffer.readInt(); i > 0; i--) {
            actions.add(Action.valueOf(buffer.readUtf()));
        }
        List<Entry> entries = new ArrayList<>();
        for (int i = buffer.readInt(); i > 0; i--) {
            entries.add(new Entry(UUID.fromString(buffer.readUtf()), buffer.readUtf(), ComponentSerialization.read(buffer)));
        }
        return new ClientboundPlayerInfoUpdatePacket(actions, entries);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeInt(actions.size());
        actions.forEach(action -> buffer.writeUtf(action.name()));
        buffer.writeInt(entries.size());
        // Each entry carries id, name and display name whatever the actions; Minecraft writes the
        // name only with ADD_PLAYER and each other field only for its own action.
        for (Entry entry : entries) {
            buffer.writeUtf(entry.profileId().toString());
            buffer.writeUtf(entry.name());
            ComponentSerialization.write(buffer, entry.displayName());
        }
    }

    /**
     * Only two actions exist here; Minecraft's enum also covers game mode, latency, listing, chat
     * session and list order updates.
     */
    public enum Action {
        ADD_PLAYER,
        UPDATE_DISPLAY_NAME
    }

    public record Entry(UUID profileId, String name, Component displayName) {
    }
}

// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client of one install: its world and player as
// the server last said, its connection, the screen and lines it shows, work queued for its thread, and in
// singleplayer the integrated server it hosts.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import stub.launcher.Connection;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** The world the client is in, or null in the menus. */
    public Level level;
    public LocalPlayer player;
    private MinecraftServer singleplayerServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Connects to a server (the integrated one in singleplayer); this client's receivers are its channels. */
    public void connect(Connection.End end, MinecraftServer integratedServer) {
        singleplayerServer = integratedServer;
        connection = new ClientPacketListener(this, end, ClientPlayNetworking.receivedChannels());
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Queues work for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A client tick: the queued work, the open screen, then the tick listeners. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The server said where the player is: the first time, the client has joined; a dead player sees the death screen. */
    public void setPlayerState(ClientboundPlayerStatePacket state) {
        Identifier dimension = Identifier.parse(state.dimension());
        if (level == null || !level.dimension().identifier().equals(dimension)) {
            level = new Level(new ResourceKey<>(dimension));
        }
        BlockPos position = new BlockPos(state.x(), state.y(), state.z());
        boolean joined = player == null;
        if (joined) {
            player = new LocalPlayer(gui, position, state.dead());
        } else {
            player.setState(position, state.dead());
        }
        if (state.dead() && !(gui.screen() instanceof DeathScreen)) {
            gui.setScreen(new DeathScreen(0, () -> gui.setScreen(null), () -> connection.connection().close()));
        } else if (!state.dead() && gui.screen() instanceof DeathScreen) {
            gui.setScreen(null);
        }
        if (joined) {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {
            }, this);
        }
    }

    public void onDisconnected() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        level = null;
        player = null;
        singleplayerServer = null;
        gui.setScreen(null);
    }

    /** A payload on a channel that no vanilla packet uses goes to this client's receivers, if any. */
    public void receivePayload(String channel, byte[] bytes) {
        ClientPlayNetworking.receive(this, channel, bytes);
    }

    /** The tab list as this client shows it: each entry's display name, or its name. */
    public List<String> tabList() {
        List<String> names = new ArrayList<>();
        if (connection != null) {
            connection.tabList().values().forEach(entry ->
                    names.add(entry.displayName() != null ? entry.displayName().getString() : entry.name()));
        }
        return names;
    }
}

// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client of one install, its connection to a
// server and what it shows.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import stub.launcher.Connection;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** The world the client is in, or null in the menus. */
    public Level level;
    private MinecraftServer singleplayerServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void connect(Connection.End end) {
        connection = new ClientPacketListener(this, end, Set.of());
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

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void onDisconnected() {
        connection = null;
    }

    /** A payload on a channel that no vanilla packet uses: a client without receivers drops it. */
    public void receivePayload(String channel, byte[] bytes) {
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

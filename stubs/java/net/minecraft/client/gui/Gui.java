// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the chat and action-bar lines a client has shown,
// kept as the text a player reads, and the screen open over them in a window of a given size.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final List<String> shown = new ArrayList<>();
    private Screen screen;
    private int width = 427;
    private int height = 240;

    public void addChat(Component message) {
        shown.add("chat: " + message.getString());
    }

    /**
     * Takes no animate-colour flag, unlike Minecraft's setOverlayMessage(Component, boolean).
     */
    public void setOverlayMessage(Component message) {
        shown.add("action bar: " + message.getString());
    }

    /** The lines shown since the last call. */
    public List<String> takeShown() {
        List<String> lines = List.copyOf(shown);
        shown.clear();
        return lines;
    }

    public Screen screen() {
        return screen;
    }

    /** Shows the screen (null for none), built for the window's size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(width, height);
        }
    }

    /** Resizes the window (in GUI pixels, 427 x 240 to start); the open screen lays itself out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }
}

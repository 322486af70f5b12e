// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmLinkScreen: asks before opening a web
// address. Opening records the address in lastOpenedUrl (there is no browser); either answer returns to the
// screen it came from.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    /** The address last opened from a link screen in this install, or null. */
    public static String lastOpenedUrl;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url) {
        // Unlike Minecraft, no button here copies the address.
        super(callback, Component.translatable("chat.link.confirm"), Component.literal(url),
                Component.translatable("chat.link.open"), Component.translatable("gui.cancel"));
    }

    public static void confirmLinkNow(Screen parent, String url) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new ConfirmLinkScreen(open -> {
            if (open) {
                lastOpenedUrl = url;
            }
            minecraft.gui.setScreen(parent);
        }, url));
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents: shared pieces of text.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component ELLIPSIS = Component.literal("...");

    private CommonComponents() {
    }
}

// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player, as the server
// last said (block position, dead or alive); its overlay messages go to the action bar.
package net.minecraft.client.player;

import net.minecraft.client.gui.Gui;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
    private final Gui gui;
    private BlockPos position;

    public LocalPlayer(Gui gui, BlockPos position, boolean dead) {
        this.gui = gui;
        setState(position, dead);
    }

    public void setState(BlockPos position, boolean dead) {
        this.position = position;
        this.dead = dead;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /**
     * This is always empty here, while Minecraft gives the player's name.
     */
    @Override
    public Component getDisplayName() {
        return Component.empty();
    }

    public void sendOverlayMessage(Component message) {
        gui.setOverlayMessage(message);
    }
}

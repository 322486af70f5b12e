// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player with a name, id, level,
// block position and dead or alive state; its death builds the vanilla death message and broadcasts it
// through the server's player list.
package net.minecraft.server.level;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerStatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    public ServerGamePacketListenerImpl connection;
    private final NameAndId profile;
    private ServerLevel level;
    private BlockPos position;
    private boolean spectator;
    private boolean sleeping;
    private boolean sleptLongEnough;

    public ServerPlayer(NameAndId profile, ServerLevel level, BlockPos position) {
        this.profile = profile;
        this.level = level;
        this.position = position;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public NameAndId nameAndId() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    @Override
    public Component getDisplayName() {
        // Minecraft adds team formatting, a hover card and insertion to this name; the stub
        // returns the bare literal name.
        return getName();
    }

    /** The name the tab list shows instead of the profile name; none in vanilla. */
    public Component getTabListDisplayName() {
        return null;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void teleportTo(ServerLevel level, BlockPos position) {
        this.level = level;
        this.position = position;
        sendState();
    }

    /** Tells the player's client where it is and whether it is dead. */
    public void sendState() {
        connection.send(new ClientboundPlayerStatePacket(level.dimension().identifier().toString(),
                position.getX(), position.getY(), position.getZ(), dead));
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    public void die(DamageSource source) {
        dead = true;
        sendState();
        Component deathMessage = source.getLocalizedDeathMessage(this);
        // The message goes to every player; Minecraft first checks the showDeathMessages game rule
        // and team visibility.
        level.getServer().getPlayerList().broadcastSystemMessage(deathMessage, false);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isSleepingLongEnough() {
        // The flag is set by hand here; Minecraft counts sleep ticks and needs 100 of them.
        return sleeping && sleptLongEnough;
    }

    public void setSleptLongEnough(boolean sleptLongEnough) {
        this.sleptLongEnough = sleptLongEnough;
    }
}

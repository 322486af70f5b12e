package dev.dradavio.deathrespawnnotifier.mixin;

import dev.dradavio.deathrespawnnotifier.notification.PlayerDeathRespawnTracker;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDeathMessageMixin {
    /**
     * The death message broadcast to the player list is swapped for the tracker's replacement,
     * which is the vanilla message itself when death broadcasts are off.
     */
    @ModifyArg(method = "die", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/players/PlayerList;broadcastSystemMessage(Lnet/minecraft/network/chat/Component;Z)V"))
    private Component dradavioDeathRespawnNotifier$deathMessage(Component vanillaDeathMessage) {
        // The cast through Object is needed because this mixin class is not declared as a
        // ServerPlayer subtype; at runtime this is the dying player.
        Component message = PlayerDeathRespawnTracker.replacementDeathMessage((ServerPlayer) (Object) this, vanillaDeathMessage);
        // The route is recorded with the message actually returned, so the record holds the
        // vanilla text whenever no replacement applies.
        PlayerDeathRespawnTracker.recordDeathBroadcastRoute("player_list", message);
        return message;
    }
}

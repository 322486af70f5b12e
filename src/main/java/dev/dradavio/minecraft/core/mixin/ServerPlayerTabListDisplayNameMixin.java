/*
 * Runs after the server player's tab-list display name is computed and swaps in a decorated name
 * from TabListDisplayNames.
 */
package dev.dradavio.minecraft.core.mixin;

import dev.dradavio.minecraft.core.tablist.TabListDisplayNames;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerTabListDisplayNameMixin {
    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void dradavioFabricCore$getTabListDisplayName(CallbackInfoReturnable<Component> callback) {
        // The cast goes through Object because the mixin class is not a ServerPlayer subtype at
        // compile time.
        ServerPlayer player = (ServerPlayer) (Object) this;
        TabListDisplayNames.DecorationResult decorated = TabListDisplayNames.decorate(player, callback.getReturnValue());
        // The return value is replaced only when the decorator reports a change; otherwise the
        // original component stands.
        if (decorated.changed()) {
            callback.setReturnValue(decorated.value());
        }
    }
}

/*
 * Adds one centered line of death details to the death screen after the vanilla text is collected.
 * The text comes from DeathRespawnNotifierClient.deathScreenDetails(), and detailsY places it
 * between the death score and the first button. The line is skipped when there is no text or too
 * little room.
 */
package dev.dradavio.deathrespawnnotifier.mixin;

import dev.dradavio.deathrespawnnotifier.client.DeathRespawnNotifierClient;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin extends Screen {
    private static final int VANILLA_FIRST_BUTTON_OFFSET_Y = 72;
    private static final int VANILLA_DEATH_SCORE_Y = 100;
    private static final int DETAILS_ABOVE_BUTTONS_GAP_Y = 14;
    private static final int DETAILS_BELOW_SCORE_GAP_Y = 14;
    private static final int DEFAULT_DETAILS_Y = 115;
    /**
     * Sentinel meaning "don't draw". A shown position is never below 114, so -1 can't clash with
     * one.
     */
    private static final int HIDDEN_DETAILS_Y = -1;

    protected DeathScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at the end of visitText, so the details line is added after all of the screen's own
     * text.
     */
    @Inject(method = "visitText", at = @At("TAIL"))
    private void dradavioDeathRespawnNotifier$deathDetails(ActiveTextCollector textCollector, CallbackInfo callback) {
        Component details = DeathRespawnNotifierClient.deathScreenDetails();
        if (details == null) {
            return;
        }

        int y = detailsY(height);
        if (y == HIDDEN_DETAILS_Y) {
            return;
        }

        textCollector.accept(TextAlignment.CENTER, width / 2, y, details);
    }

    /**
     * Worked example: height 240 gives firstButtonY 132 and y = min(115, 118) = 115, which is at
     * least 114 (score line plus 14), so it is shown. Height 200 gives firstButtonY 122 and y =
     * 108, so it is hidden.
     */
    private static int detailsY(int screenHeight) {
        int firstButtonY = screenHeight / 4 + VANILLA_FIRST_BUTTON_OFFSET_Y;
        int y = Math.min(DEFAULT_DETAILS_Y, firstButtonY - DETAILS_ABOVE_BUTTONS_GAP_Y);
        int minimumY = VANILLA_DEATH_SCORE_Y + DETAILS_ABOVE_BUTTONS_GAP_Y;
        return y >= minimumY ? y : HIDDEN_DETAILS_Y;
    }
}

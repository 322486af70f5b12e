// Stand-in for Minecraft's net.minecraft.client.gui.screens.DeathScreen: the "You Died!" screen with the score
// and the Respawn and Title Screen buttons. visitText gives its lines of text.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final int score;
    private final Runnable respawn;
    private final Runnable titleScreen;

    /** respawn and titleScreen are what the two buttons do. */
    public DeathScreen(int score, Runnable respawn, Runnable titleScreen) {
        super(Component.translatable("deathScreen.title"));
        this.score = score;
        this.respawn = respawn;
        this.titleScreen = titleScreen;
    }

    @Override
    protected void init() {
        // Minecraft keeps both buttons inactive for the first 20 ticks; here they work at once.
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), button -> respawn.run())
                .bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.titleScreen"), button -> titleScreen.run())
                .bounds(width / 2 - 100, height / 4 + 96, 200, 20).build());
    }

    /** The player has to choose a button. */
    @Override
    public void onClose() {
    }

    public void visitText(ActiveTextCollector textCollector) {
        textCollector.accept(TextAlignment.CENTER, width / 2, 30, title);
        textCollector.accept(TextAlignment.CENTER, width / 2, 100, Component.translatable("deathScreen.score.value", score));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        visitText(graphics.textRenderer());
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a screen with a title, a size, the client
// and its font, and a tree of widgets built by init(). Clicks, scrolling and keys go to its children (Escape
// closes it); a frame draws its renderables in the order added.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft != null ? minecraft.font : null;
    }

    /** Shows the screen at the given size: builds its widgets anew. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    /** The window changed size. */
    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearFocus();
        clearWidgets();
        init();
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    @Override
    public List<GuiEventListener> children() {
        return children;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addRenderableOnly(T widget) {
        renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public void clearFocus() {
        setFocused((GuiEventListener) null);
    }

    /** Focuses the first active, visible widget, or nothing. */
    protected void setInitialFocus() {
        setFocused(children.stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.active && widget.visible)
                .findFirst().orElse(null));
    }

    /**
     * Escape always closes here and any other key goes straight to super; Minecraft's Screen first
     * asks shouldCloseOnEsc() and also moves focus with Tab and the arrow keys.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected void updateNarrationState(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, title);
        if (getFocused() instanceof NarratableEntry focused) {
            focused.updateNarration(output);
        }
    }

    /** Narrates the screen now. */
    protected void triggerImmediateNarration(boolean onlyChanged) {
        // Every narrated element is dropped and onlyChanged is ignored; Minecraft's screen hands
        // the narration to the narrator.
        updateNarrationState((type, text) -> {
        });
    }
}

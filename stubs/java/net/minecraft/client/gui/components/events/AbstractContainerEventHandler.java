// Stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler: an element
// holding children; a click goes to the child that takes it, which gets the focus, and keys go to the focused
// child.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractContainerEventHandler implements GuiEventListener {
    private GuiEventListener focused;

    public abstract List<? extends GuiEventListener> children();

    public GuiEventListener getFocused() {
        return focused;
    }

    /** Focuses the child (null for none); the child focused before loses its focus. */
    public void setFocused(GuiEventListener child) {
        if (focused == child) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        if (!focused) {
            setFocused(null);
        }
    }

    @Override
    public boolean isFocused() {
        return focused != null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(event, doubleClick)) {
                // The click may have rebuilt the children; a child no longer shown is not focused.
                if (children().contains(child)) {
                    setFocused(child);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focused != null && focused.keyPressed(event);
    }
}

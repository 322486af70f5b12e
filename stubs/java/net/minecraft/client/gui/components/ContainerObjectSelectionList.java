// Stand-in for Minecraft's net.minecraft.client.gui.components.ContainerObjectSelectionList: a scrolling list
// of rows, each an entry holding widgets. Rows are stacked from the list's top (or centred when
// centerListVertically and they are shorter than the list); only rows inside the list are drawn and take
// clicks. Clicks, keys and the focus go through the focused entry to its widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int defaultEntryHeight;
    protected boolean centerListVertically = true;
    private final List<E> entries = new ArrayList<>();
    private final List<Integer> entryHeights = new ArrayList<>();
    private double scrollAmount;
    private E focusedEntry;

    /**
     * The minecraft argument is ignored here, unlike Minecraft, whose list keeps it.
     */
    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int defaultEntryHeight) {
        super(0, y, width, height, Component.empty());
        this.defaultEntryHeight = defaultEntryHeight;
    }

    public List<E> children() {
        return entries;
    }

    protected void addEntry(E entry, int height) {
        entries.add(entry);
        entryHeights.add(height);
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    protected int scrollBarX() {
        return getRowRight() + 6;
    }

    private int contentHeight() {
        return entryHeights.stream().mapToInt(Integer::intValue).sum();
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - height);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0.0D, Math.min(maxScrollAmount(), amount));
    }

    /** Scrolls just enough for the whole row to be inside the list. */
    public void scrollToEntry(E entry) {
        int index = entries.indexOf(entry);
        if (index < 0) {
            return;
        }
        int top = rowTop(index);
        int bottom = top + entryHeights.get(index);
        if (top < getY()) {
            setScrollAmount(scrollAmount - (getY() - top));
        } else if (bottom > getY() + height) {
            setScrollAmount(scrollAmount + (bottom - getY() - height));
        }
    }

    private int rowTop(int index) {
        int top = getY() - (int) scrollAmount;
        if (centerListVertically && contentHeight() < height) {
            top += (height - contentHeight()) / 2;
        }
        for (int i = 0; i < index; i++) {
            top += entryHeights.get(i);
        }
        return top;
    }

    private boolean rowShown(int index) {
        int top = rowTop(index);
        return top + entryHeights.get(index) > getY() && top < getY() + height;
    }

    public void setFocused(GuiEventListener entry) {
        if (focusedEntry != null && focusedEntry != entry) {
            focusedEntry.setFocused(null);
        }
        @SuppressWarnings("unchecked")
        E focused = (E) entry;
        focusedEntry = focused;
    }

    /** Losing the focus also clears the focus inside the list. */
    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) {
            setFocused((GuiEventListener) null);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            int top = rowTop(i);
            if (rowShown(i) && event.y() >= top && event.y() < top + entryHeights.get(i)) {
                if (entry.mouseClicked(event, doubleClick)) {
                    if (entries.contains(entry)) {
                        setFocused(entry);
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double before = scrollAmount;
        setScrollAmount(scrollAmount - scrollY * defaultEntryHeight / 2.0D);
        return scrollAmount != before;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focusedEntry != null && focusedEntry.keyPressed(event);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        if (focusedEntry != null && focusedEntry.getFocused() instanceof NarratableEntry narratable) {
            narratable.updateNarration(output);
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(getY(), getY() + height);
        boolean mouseInside = isMouseOver(mouseX, mouseY);
        for (int i = 0; i < entries.size(); i++) {
            if (rowShown(i)) {
                Entry<E> entry = entries.get(i);
                entry.x = getRowLeft();
                entry.y = rowTop(i);
                boolean hovered = mouseInside && mouseY >= entry.y && mouseY < entry.y + entryHeights.get(i);
                entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
            }
        }
        graphics.disableScissor();
        if (maxScrollAmount() > 0) {
            int barHeight = Math.max(8, height * height / contentHeight());
            int barY = getY() + (int) (scrollAmount * (height - barHeight) / maxScrollAmount());
            // The scroll bar is a flat grey rectangle here, unlike Minecraft, which draws it with
            // scroller sprites.
            graphics.fill(scrollBarX(), barY, scrollBarX() + 6, barY + barHeight, 0xFF808080);
        }
    }

    /** A row of the list: its widgets, drawn from the row's top-left corner. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractContainerEventHandler {
        private int x;
        private int y;

        public int getContentX() {
            return x;
        }

        public int getContentY() {
            return y;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends NarratableEntry> narratables();

        public void visitWidgets(Consumer<AbstractWidget> consumer) {
            children().forEach(child -> {
                if (child instanceof AbstractWidget widget) {
                    widget.visitWidgets(consumer);
                }
            });
        }
    }
}

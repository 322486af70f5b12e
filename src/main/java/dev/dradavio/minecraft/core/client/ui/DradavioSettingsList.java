/*
 * A scrolling settings list that stacks rows of text, spacers and controls, where each row is an
 * entry whose height is fixed when it is added. The add methods either build a wrapped text widget
 * or take the caller's widgets. They work out the row height from widget heights plus padding and
 * register one entry. On each frame every entry positions its widgets from its current content
 * origin and then renders them. Only control widgets are reported as entry children, so input,
 * focus and narration skip text and descriptions, while visitWidgets still reaches every widget.
 * interactionWidgets and focusWidget walk those same children lists.
 */
package dev.dradavio.minecraft.core.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public final class DradavioSettingsList extends ContainerObjectSelectionList<DradavioSettingsList.Entry> {

    /**
     * Minimum height for section, text and control rows, and also the item height handed to the
     * superclass; compact text and spacers are not raised to it.
     */
    public static final int DEFAULT_ROW_HEIGHT = 24;

    /**
     * Used to measure and wrap every MultiLineTextWidget this list creates.
     */
    private final Font font;
    /**
     * Width available to row content; text wrap widths subtract indents from it, and getRowWidth
     * adds 4 to it.
     */
    private final int contentWidth;

    public DradavioSettingsList(Minecraft minecraft, Font font, int width, int height, int top, int contentWidth) {
        super(minecraft, width, height, top, DEFAULT_ROW_HEIGHT);
        this.font = font;
        this.contentWidth = contentWidth;
        // Turns off the superclass's vertical centering, so the rows start at the top.
        this.centerListVertically = false;
    }

    /**
     * Section heading: one row with 8px above and 4px below, no indent. For example, a 9px line
     * gives 9 + 8 + 4 = 21, which the default-height floor raises to 24.
     */
    public MultiLineTextWidget addSection(Component text) {
        return addText(text, 1, 8, 4, 0, true);
    }

    /**
     * Body text with 2px above and 6px below, wrapped to at most maxRows lines across the full
     * content width.
     */
    public MultiLineTextWidget addText(Component text, int maxRows) {
        return addText(text, maxRows, 2, 6, 0, true);
    }

    public MultiLineTextWidget addText(Component text, int maxRows, int indent) {
        return addText(text, maxRows, 2, 6, indent, true);
    }

    /**
     * Compact text uses 1px padding on each side and skips the default-height floor, so a single
     * 9px line takes an 11px row rather than 24.
     */
    public MultiLineTextWidget addCompactText(Component text, int maxRows, int indent) {
        return addText(text, maxRows, 1, 1, indent, false);
    }

    /**
     * The height is used exactly as given, with no DEFAULT_ROW_HEIGHT floor.
     */
    public void addSpacer(int height) {
        addEntry(new SpacerEntry(), height);
    }

    /**
     * Row height is the widget height plus 4 (2px top padding and 2px below), but never under 24.
     * A 20px button gets 24, while a 30px widget gets 34.
     */
    public <T extends AbstractWidget> T addControl(T widget) {
        addEntry(new WidgetEntry(widget, 2, 0, true), Math.max(DEFAULT_ROW_HEIGHT, widget.getHeight() + 4));
        return widget;
    }

    public <T extends AbstractWidget> T addControl(T widget, int indent) {
        addEntry(new WidgetEntry(widget, 2, indent, true), Math.max(DEFAULT_ROW_HEIGHT, widget.getHeight() + 4));
        return widget;
    }

    /**
     * Wraps the single trailing widget with List.of, so a null trailing widget throws
     * NullPointerException.
     */
    public <T extends AbstractWidget, U extends AbstractWidget> T addControl(
            T widget,
            U trailingWidget,
            int leadingIndent,
            int trailingGap
    ) {
        return addControl(widget, List.of(trailingWidget), leadingIndent, trailingGap);
    }

    /**
     * Lays out the main widget followed by the trailing widgets on one line. trailingGap separates
     * the main widget from the first trailing widget and each trailing widget from the next.
     */
    public <T extends AbstractWidget> T addControl(
            T widget,
            List<? extends AbstractWidget> trailingWidgets,
            int leadingIndent,
            int trailingGap
    ) {
        // The row is sized from the tallest of the widgets. A 20px widget with a 14px trailing
        // widget gives max(24, 20 + 4) = 24.
        int rowHeight = Math.max(DEFAULT_ROW_HEIGHT, controlHeight(widget, trailingWidgets) + 4);
        addEntry(new WidgetWithTrailingWidgetsEntry(widget, trailingWidgets, 2, leadingIndent, trailingGap), rowHeight);
        return widget;
    }

    /**
     * Defaults to a description indented 24px under the widget, capped at two lines, with the
     * widget itself unindented.
     */
    public <T extends AbstractWidget> T addControl(T widget, Component description) {
        return addControl(widget, description, 24, 2);
    }

    public <T extends AbstractWidget> T addControl(
            T widget,
            Component description,
            int descriptionIndent,
            int descriptionMaxRows
    ) {
        return addControl(widget, description, descriptionIndent, descriptionMaxRows, 0);
    }

    public <T extends AbstractWidget> T addControl(
            T widget,
            Component description,
            int descriptionIndent,
            int descriptionMaxRows,
            int widgetIndent
    ) {
        // The description's x is widgetIndent + descriptionIndent, so its wrap width subtracts
        // both. It is clamped to at least 1 so that large indents never yield a zero or negative
        // width.
        MultiLineTextWidget descriptionWidget = new MultiLineTextWidget(0, 0, description, font)
                .setMaxWidth(Math.max(1, contentWidth - widgetIndent - descriptionIndent))
                .setMaxRows(descriptionMaxRows);
        // The extra 10 covers 2px top padding, a 2px gap before the description and 6px below it.
        // A 20px widget with an 18px two-line description gives 48.
        int rowHeight = Math.max(DEFAULT_ROW_HEIGHT, widget.getHeight() + descriptionWidget.getHeight() + 10);
        addEntry(new DescribedWidgetEntry(widget, descriptionWidget, 2, 2, descriptionIndent, widgetIndent), rowHeight);
        return widget;
    }

    /**
     * Single trailing widget form; like the undescribed variant it goes through List.of, so null
     * is rejected.
     */
    public <T extends AbstractWidget, U extends AbstractWidget> T addControl(
            T widget,
            U trailingWidget,
            Component description,
            int descriptionIndent,
            int descriptionMaxRows,
            int leadingIndent,
            int trailingGap
    ) {
        return addControl(
                widget,
                List.of(trailingWidget),
                description,
                descriptionIndent,
                descriptionMaxRows,
                leadingIndent,
                trailingGap
        );
    }

    public <T extends AbstractWidget> T addControl(
            T widget,
            List<? extends AbstractWidget> trailingWidgets,
            Component description,
            int descriptionIndent,
            int descriptionMaxRows,
            int leadingIndent,
            int trailingGap
    ) {
        // Here the description indent is measured from leadingIndent, which is where the main
        // widget starts.
        MultiLineTextWidget descriptionWidget = new MultiLineTextWidget(0, 0, description, font)
                .setMaxWidth(Math.max(1, contentWidth - leadingIndent - descriptionIndent))
                .setMaxRows(descriptionMaxRows);
        // Uses the tallest control, matching where the entry places the description, so the row
        // always fits the description below a tall trailing widget.
        int rowHeight = Math.max(
                DEFAULT_ROW_HEIGHT,
                controlHeight(widget, trailingWidgets) + descriptionWidget.getHeight() + 10
        );
        addEntry(
                new DescribedWidgetWithTrailingWidgetsEntry(
                        widget,
                        trailingWidgets,
                        descriptionWidget,
                        2,
                        2,
                        descriptionIndent,
                        leadingIndent,
                        trailingGap
                ),
                rowHeight
        );
        return widget;
    }

    /**
     * Returns the largest height among the main widget and its trailing widgets. An empty list
     * yields the main widget's height alone.
     */
    private static int controlHeight(AbstractWidget widget, List<? extends AbstractWidget> trailingWidgets) {
        int height = widget.getHeight();
        for (AbstractWidget trailingWidget : trailingWidgets) {
            height = Math.max(height, trailingWidget.getHeight());
        }
        return height;
    }

    @Override
    public int getRowWidth() {
        // Reports rows 4px wider than contentWidth.
        return contentWidth + 4;
    }

    @Override
    protected int scrollBarX() {
        // Puts the scrollbar 8px right of the rows but no closer than 10px to the list's right
        // edge. With width 300, a row right of 250 gives 258, and a row right of 295 is clamped to
        // 290.
        return Math.min(this.width - 10, getRowRight() + 8);
    }

    /**
     * Reaches every widget in row order, including text rows and descriptions that are not entry
     * children.
     */
    public void visitWidgets(Consumer<AbstractWidget> consumer) {
        for (Entry entry : children()) {
            entry.visitWidgets(consumer);
        }
    }

    /**
     * Collects only entry children, so text rows, spacers and descriptions are excluded. Within a
     * row the main widget comes before its trailing widgets, and List.copyOf returns an
     * unmodifiable snapshot.
     */
    public List<AbstractWidget> interactionWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (Entry entry : children()) {
            for (GuiEventListener child : entry.children()) {
                if (child instanceof AbstractWidget widget) {
                    widgets.add(widget);
                }
            }
        }

        return List.copyOf(widgets);
    }

    /**
     * Finds the row holding target by identity and focuses it at both levels: first the widget
     * inside the entry, then the entry inside the list. It then scrolls the row into view. The
     * call returns false for anything that is not an entry child, such as a text widget or a
     * description.
     */
    public boolean focusWidget(AbstractWidget target) {
        for (Entry entry : children()) {
            for (GuiEventListener child : entry.children()) {
                if (child == target) {
                    entry.setFocused(target);
                    setFocused(entry);
                    scrollToEntry(entry);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shared builder for sections and text. The text is wrapped to contentWidth minus the indent,
     * clamped to at least 1, and is placed in a non-interactive WidgetEntry, so it never takes
     * focus or narration.
     */
    private MultiLineTextWidget addText(
            Component text,
            int maxRows,
            int topPadding,
            int bottomPadding,
            int indent,
            boolean enforceDefaultHeight
    ) {
        MultiLineTextWidget widget = new MultiLineTextWidget(0, 0, text, font)
                .setMaxWidth(Math.max(1, contentWidth - indent))
                .setMaxRows(maxRows);
        // The row height is the wrapped text height plus both paddings. For two 9px lines with 2
        // above and 6 below, that is 18 + 8 = 26, already above the floor.
        int rowHeight = widget.getHeight() + topPadding + bottomPadding;
        addEntry(
                new WidgetEntry(widget, topPadding, indent, false),
                enforceDefaultHeight ? Math.max(DEFAULT_ROW_HEIGHT, rowHeight) : rowHeight
        );

        return widget;
    }

    /**
     * Common base for every row type in this list, so children() can be iterated uniformly.
     */
    public abstract static class Entry extends ContainerObjectSelectionList.Entry<Entry> {
    }

    /**
     * Row holding one widget, shifted right by xOffset and down by topPadding. interactive decides
     * whether that widget is exposed for input and narration.
     */
    private static final class WidgetEntry extends Entry {
        private final AbstractWidget widget;
        private final int topPadding;
        private final int xOffset;
        private final boolean interactive;

        private WidgetEntry(AbstractWidget widget, int topPadding, int xOffset, boolean interactive) {
            this.widget = widget;
            this.topPadding = topPadding;
            this.xOffset = xOffset;
            this.interactive = interactive;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Widgets are created at 0,0 and repositioned every frame from the entry's current
            // content origin, because scrolling moves the rows.
            widget.setPosition(getContentX() + xOffset, getContentY() + topPadding);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Non-interactive rows return no children, which keeps plain text out of focus
            // traversal, interactionWidgets and focusWidget.
            return interactive ? List.of(widget) : List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return interactive ? List.of(widget) : List.of();
        }

        @Override
        public void visitWidgets(Consumer<AbstractWidget> consumer) {
            // Visits the widget even when it is not interactive, so visitors still see text
            // widgets.
            widget.visitWidgets(consumer);
        }
    }

    /**
     * Row with a control on top and a wrapped description underneath it.
     */
    private static final class DescribedWidgetEntry extends Entry {
        private final AbstractWidget widget;
        private final MultiLineTextWidget description;
        private final int topPadding;
        private final int descriptionGap;
        private final int descriptionIndent;
        private final int widgetIndent;

        private DescribedWidgetEntry(
                AbstractWidget widget,
                MultiLineTextWidget description,
                int topPadding,
                int descriptionGap,
                int descriptionIndent,
                int widgetIndent
        ) {
            this.widget = widget;
            this.description = description;
            this.topPadding = topPadding;
            this.descriptionGap = descriptionGap;
            this.descriptionIndent = descriptionIndent;
            this.widgetIndent = widgetIndent;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = getContentX();
            int y = getContentY() + topPadding;
            widget.setPosition(x + widgetIndent, y);
            // The description sits descriptionIndent to the right of the widget's own indent and
            // descriptionGap below the widget. A 20px widget at y leaves the description at y +
            // 22.
            description.setPosition(x + widgetIndent + descriptionIndent, y + widget.getHeight() + descriptionGap);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            description.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Only the control is a child, so the description is never focused or narrated.
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(widget);
        }

        @Override
        public void visitWidgets(Consumer<AbstractWidget> consumer) {
            widget.visitWidgets(consumer);
            description.visitWidgets(consumer);
        }
    }

    /**
     * Row with a main widget followed by a horizontal run of trailing widgets.
     */
    private static final class WidgetWithTrailingWidgetsEntry extends Entry {
        private final AbstractWidget widget;
        private final List<AbstractWidget> trailingWidgets;
        private final int topPadding;
        private final int widgetIndent;
        private final int widgetGap;

        private WidgetWithTrailingWidgetsEntry(
                AbstractWidget widget,
                List<? extends AbstractWidget> trailingWidgets,
                int topPadding,
                int widgetIndent,
                int widgetGap
        ) {
            this.widget = widget;
            // List.copyOf detaches the entry from later changes to the caller's list and throws on
            // null elements.
            this.trailingWidgets = List.copyOf(trailingWidgets);
            this.topPadding = topPadding;
            this.widgetIndent = widgetIndent;
            this.widgetGap = widgetGap;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = getContentX();
            int y = getContentY() + topPadding;
            widget.setPosition(x + widgetIndent, y);
            // The trailing run starts one gap past the main widget's right edge.
            positionTrailingWidgets(x + widgetIndent + widget.getWidth() + widgetGap, y, widget);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Children are the main widget first and then the trailing widgets in list order;
            // interactionWidgets and focusWidget see this same order.
            List<GuiEventListener> children = new ArrayList<>(trailingWidgets.size() + 1);
            children.add(widget);
            children.addAll(trailingWidgets);
            return List.copyOf(children);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            List<NarratableEntry> narratables = new ArrayList<>(trailingWidgets.size() + 1);
            narratables.add(widget);
            narratables.addAll(trailingWidgets);
            return List.copyOf(narratables);
        }

        @Override
        public void visitWidgets(Consumer<AbstractWidget> consumer) {
            widget.visitWidgets(consumer);
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.visitWidgets(consumer);
            }
        }

        /**
         * Centers each trailing widget vertically against the main widget, rounding down. A 20px
         * main widget with a 14px trailing widget gives an offset of 3. A trailing widget taller
         * than the main one stays top-aligned because of max(0, ...), and each step advances by
         * the widget's width plus the gap.
         */
        private void positionTrailingWidgets(int startX, int y, AbstractWidget primary) {
            int currentX = startX;
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.setPosition(
                        currentX,
                        y + Math.max(0, (primary.getHeight() - trailingWidget.getHeight()) / 2)
                );
                currentX += trailingWidget.getWidth() + widgetGap;
            }
        }
    }

    /**
     * Combines the trailing-widget row with a description placed below the controls.
     */
    private static final class DescribedWidgetWithTrailingWidgetsEntry extends Entry {
        private final AbstractWidget widget;
        private final List<AbstractWidget> trailingWidgets;
        private final MultiLineTextWidget description;
        private final int topPadding;
        private final int descriptionGap;
        private final int descriptionIndent;
        private final int widgetIndent;
        private final int widgetGap;

        private DescribedWidgetWithTrailingWidgetsEntry(
                AbstractWidget widget,
                List<? extends AbstractWidget> trailingWidgets,
                MultiLineTextWidget description,
                int topPadding,
                int descriptionGap,
                int descriptionIndent,
                int widgetIndent,
                int widgetGap
        ) {
            this.widget = widget;
            this.trailingWidgets = List.copyOf(trailingWidgets);
            this.description = description;
            this.topPadding = topPadding;
            this.descriptionGap = descriptionGap;
            this.descriptionIndent = descriptionIndent;
            this.widgetIndent = widgetIndent;
            this.widgetGap = widgetGap;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = getContentX();
            int y = getContentY() + topPadding;
            // The description goes below the tallest control rather than the main widget alone, so
            // a taller trailing widget cannot overlap it; this matches the row height computed at
            // add time.
            int descriptionY = y + controlHeight(widget, trailingWidgets) + descriptionGap;
            widget.setPosition(x + widgetIndent, y);
            positionTrailingWidgets(x + widgetIndent + widget.getWidth() + widgetGap, y);
            description.setPosition(x + widgetIndent + descriptionIndent, descriptionY);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
            // The description renders last, after all controls.
            description.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            List<GuiEventListener> children = new ArrayList<>(trailingWidgets.size() + 1);
            children.add(widget);
            children.addAll(trailingWidgets);
            return List.copyOf(children);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            List<NarratableEntry> narratables = new ArrayList<>(trailingWidgets.size() + 1);
            narratables.add(widget);
            narratables.addAll(trailingWidgets);
            return List.copyOf(narratables);
        }

        @Override
        public void visitWidgets(Consumer<AbstractWidget> consumer) {
            widget.visitWidgets(consumer);
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.visitWidgets(consumer);
            }
            description.visitWidgets(consumer);
        }

        /**
         * Trailing widgets are centered against the main widget only, the same way as in the
         * undescribed variant, even though the description offset uses the tallest control.
         */
        private void positionTrailingWidgets(int startX, int y) {
            int currentX = startX;
            for (AbstractWidget trailingWidget : trailingWidgets) {
                trailingWidget.setPosition(
                        currentX,
                        y + Math.max(0, (widget.getHeight() - trailingWidget.getHeight()) / 2)
                );
                currentX += trailingWidget.getWidth() + widgetGap;
            }
        }
    }

    /**
     * Draws nothing and has no children or narratables, so it only contributes its row height.
     */
    private static final class SpacerEntry extends Entry {
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {}

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }

    }
}

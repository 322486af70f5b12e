/*
 * A text-only clickable label that sizes itself to its message and draws it in a normal or hover
 * colour, optionally underlined while hovered or focused. Its width is the text width plus 2,
 * capped by maximumWidth. The width is recomputed whenever the message or the cap changes, and at
 * draw time the text is fitted to that width less 2. The underlined copy is cached when the
 * message changes, so drawing does not rebuild it.
 */
package dev.dradavio.minecraft.core.client.ui;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class DradavioLinkButton extends Button {
    private static final int VERTICAL_PADDING = 2;
    private final Font font;
    private final int textColor;
    private final int hoverTextColor;
    private final boolean underlineOnHover;
    private final int verticalPadding;
    private Component underlinedMessage;
    private int maximumWidth = Integer.MAX_VALUE;

    public DradavioLinkButton(Font font, int x, int y, Component message, OnPress onPress) {
        this(font, x, y, message, onPress, 0xFF7FDBFF, 0xFFBFEFFF, true, VERTICAL_PADDING);
    }

    public DradavioLinkButton(Font font, int x, int y, Component message, OnPress onPress, int textColor, int hoverTextColor, boolean underlineOnHover) {
        this(font, x, y, message, onPress, textColor, hoverTextColor, underlineOnHover, VERTICAL_PADDING);
    }

    public DradavioLinkButton(Font font, int x, int y, Component message, OnPress onPress, int textColor, int hoverTextColor, boolean underlineOnHover, int verticalPadding) {
        // A height of lineHeight + 4 leaves room for the default 2-pixel padding above and below
        // the text.
        super(x, y, Objects.requireNonNull(font).width(message) + 2, font.lineHeight + 4, message, onPress, DEFAULT_NARRATION);
        this.font = font;
        this.textColor = textColor;
        this.hoverTextColor = hoverTextColor;
        this.underlineOnHover = underlineOnHover;
        this.verticalPadding = verticalPadding;
        // Rebuilds the underlined copy once every field of this class has been assigned.
        refreshCachedMessages(message);
    }

    public DradavioLinkButton setMaximumWidth(int maximumWidth) {
        // Clamped to at least 1, so a zero or negative cap still leaves a positive width.
        this.maximumWidth = Math.max(1, maximumWidth);
        updateWidth();
        return this;
    }

    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        refreshCachedMessages(message);
        updateWidth();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Component text = underlineOnHover && isHoveredOrFocused() ? underlinedMessage : getMessage();
        DradavioUiText.FittedText fittedText = DradavioUiText.fit(font, text, Math.max(0, getWidth() - 2));
        // Inactive links use a fixed grey whether or not they are hovered.
        int color = !active ? 0xFF7A7A7A : isHoveredOrFocused() ? hoverTextColor : textColor;
        graphics.text(font, fittedText.text(), getX(), getY() + verticalPadding, color);
    }

    private void refreshCachedMessages(Component message) {
        this.underlinedMessage = message.copy().withStyle(ChatFormatting.UNDERLINE);
    }

    private void updateWidth() {
        // setMessage runs from the super constructor before font is assigned
        if (font != null) {
            // For a 50-pixel message and a cap of 40, the width becomes min(52, 40) = 40.
            setWidth(Math.min(font.width(getMessage()) + 2, maximumWidth));
        }
    }
}

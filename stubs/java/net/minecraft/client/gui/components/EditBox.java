// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text field holding a value up to a
// maximum length, with a cursor; every change of the value goes to the responder. While focused and editable,
// Backspace deletes before the cursor and Left/Right move it.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPosition;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the value, cut to the maximum length, with the cursor at its end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPosition = value.length();
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Inserts text at the cursor, as typing does, within the maximum length. */
    public void insertText(String text) {
        if (!editable) {
            return;
        }
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        int cursor = cursorPosition + inserted.length();
        setValue(value.substring(0, cursorPosition) + inserted + value.substring(cursorPosition));
        cursorPosition = cursor;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int position) {
        cursorPosition = Math.max(0, Math.min(value.length(), position));
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cursor index comes from a fixed width per character here, unlike Minecraft, which
        // measures the shown text with the font. For example, with x = 10 and a click at 30, the
        // index is (30 - 10 - 4) / Font.CHAR_WIDTH.
        setCursorPosition(((int) event.x() - getX() - 4) / Font.CHAR_WIDTH);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !editable) {
            return false;
        }
        // Only Backspace, Left and Right are handled in this stub, unlike Minecraft, whose field
        // also takes Delete, Home, End, selection and clipboard keys.
        if (event.key() == KeyEvent.BACKSPACE && cursorPosition > 0) {
            int cursor = cursorPosition - 1;
            setValue(value.substring(0, cursor) + value.substring(cursorPosition));
            cursorPosition = cursor;
        } else if (event.isLeft() || event.isRight()) {
            setCursorPosition(cursorPosition + (event.isLeft() ? -1 : 1));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        return Component.translatable("gui.narrate.editBox", getMessage(), value);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        // The text is always shown from its first character and no cursor is drawn, unlike
        // Minecraft, which scrolls the text to keep the cursor in view and draws it.
        String shown = font.substrByWidth(Component.literal(value), getWidth() - 8).getString();
        graphics.text(font, () -> shown, getX() + 4, getY() + (getHeight() - 8) / 2, editable ? textColor : textColorUneditable);
    }
}

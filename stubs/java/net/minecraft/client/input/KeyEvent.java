// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent: a key pressed, by its GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) implements InputWithModifiers {
    public static final int ESCAPE = 256;
    public static final int ENTER = 257;
    public static final int BACKSPACE = 259;
    public static final int RIGHT = 262;
    public static final int LEFT = 263;
    public static final int SPACE = 32;

    public boolean isEscape() {
        return key == ESCAPE;
    }

    /**
     * Only Enter and Space count; Minecraft also treats keypad Enter as a selection.
     */
    public boolean isSelection() {
        return key == ENTER || key == SPACE;
    }

    public boolean isLeft() {
        return key == LEFT;
    }

    public boolean isRight() {
        return key == RIGHT;
    }
}

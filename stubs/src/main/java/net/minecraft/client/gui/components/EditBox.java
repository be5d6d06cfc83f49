// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typing at the cursor up to the maximum length, backspace, delete, arrows,
 * home and end; every change of the value goes to the responder. The hint shows while it is empty
 * and unfocused.
 */
public class EditBox implements GuiEventListener {

    private final Font font;
    private final int width;
    private final int height;
    private int x;
    private int y;
    public boolean visible = true;
    private boolean focused;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int maxLength = 32;
    private String value = "";
    private int cursor;
    private int shownFrom;
    private Component hint;
    private Consumer<String> responder;

    /**
     * The message argument is ignored in this stub, whereas the game's EditBox keeps it as the
     * widget's message.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int argb) {
        this.textColor = argb;
    }

    /** A value longer than the new limit is cut to it. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changed(value.substring(0, maxLength), maxLength);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Replaces the value (cut to the maximum length), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed(cut, cut.length());
    }

    public String getValue() {
        return value;
    }

    private void changed(String text, int at) {
        value = text;
        cursor = at;
        if (responder != null) {
            responder.accept(text);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && mx < x + width && my >= y && my < y + height;
    }

    /** A left click on the field puts the cursor at the character under the pointer. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        int column = (int) ((event.x() - textX()) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), shownFrom + column));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !focused) {
            return false;
        }
        // This stub handles only these editing keys. The game's EditBox also supports a selection
        // extended with shift, word-wise moves and deletes with control, and select-all, copy, cut
        // and paste, none of which exist here.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    changed(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts at the cursor while there is room; control characters and the section sign are refused as in chat. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!visible || !focused || c < ' ' || c == 127 || c == '§') {
            return false;
        }
        String typed = new String(Character.toChars(c));
        if (value.length() + typed.length() <= maxLength) {
            changed(value.substring(0, cursor) + typed + value.substring(cursor), cursor + typed.length());
        }
        return true;
    }

    private int textX() {
        return bordered ? x + 4 : x;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        if (bordered) {
            graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int textY = bordered ? y + (height - 8) / 2 : y;
        int room = bordered ? width - 8 : width;
        // The shown part follows the cursor.
        shownFrom = Math.min(shownFrom, cursor);
        while (font.width(value.substring(shownFrom, cursor)) > room) {
            shownFrom++;
        }
        if (value.isEmpty() && !focused && hint != null) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), room), textX(), textY, 0xFF808080, true);
            return;
        }
        graphics.text(font, font.plainSubstrByWidth(value.substring(shownFrom), room), textX(), textY, textColor, true);
        if (focused) {
            int cursorX = textX() + font.width(value.substring(shownFrom, cursor));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight, textColor);
        }
    }
}

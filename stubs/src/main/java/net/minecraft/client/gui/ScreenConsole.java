// Stand-in only (not a class of the game): the client console's keyboard, pointer and screenshots.
package net.minecraft.client.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

/**
 * Console lines, as a player's hands would do them:
 * <ul>
 * <li>{@code key NAME}: presses and releases a key ({@code a}…{@code z}, {@code 0}…{@code 9},
 * {@code escape, enter, space, tab, backspace, delete, left, right, up, down, home, end}). As in
 * the game, the press goes to the open screen ({@code keyPressed}, then {@code charTyped} for a key
 * that types) or, without one, clicks the key mappings; the release lets the mappings go and
 * reaches the screen's {@code keyReleased}.
 * <li>{@code click X Y [right]}: moves the pointer there and presses the button;
 * {@code release X Y}: drags to there when it moved, then releases it; {@code scroll X Y AMOUNT}.
 * <li>{@code type TEXT}: every character of the text to the open screen.
 * <li>{@code screenshot FILE}: paints the open screen into a PNG of the GUI size.
 * <li>{@code modmenu}: opens the first config screen the {@code modmenu} entrypoints give, over the
 * open screen.
 * </ul>
 */
public final class ScreenConsole {

    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("tab", GLFW.GLFW_KEY_TAB),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("delete", GLFW.GLFW_KEY_DELETE),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("home", GLFW.GLFW_KEY_HOME), Map.entry("end", GLFW.GLFW_KEY_END));

    private static int button = GLFW.GLFW_MOUSE_BUTTON_LEFT;

    private ScreenConsole() {
    }

    /** Adds the commands to the client's console. */
    public static void register() {
        Main.COMMANDS.put("key", ScreenConsole::key);
        Main.COMMANDS.put("click", rest -> {
            String[] a = rest.strip().split("\\s+");
            button = a.length > 2 && a[2].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
            Screen screen = moveTo(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            if (screen != null) {
                screen.mouseClicked(new MouseButtonEvent(gui().mouseX, gui().mouseY, button), false);
            }
        });
        Main.COMMANDS.put("release", rest -> {
            String[] a = rest.strip().split("\\s+");
            double fromX = gui().mouseX;
            double fromY = gui().mouseY;
            Screen screen = moveTo(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            MouseButtonEvent event = new MouseButtonEvent(gui().mouseX, gui().mouseY, button);
            if (screen != null && (fromX != event.x() || fromY != event.y())) {
                screen.mouseDragged(event, event.x() - fromX, event.y() - fromY);
            }
            if (gui().screen() != null) {
                gui().screen().mouseReleased(event);
            }
        });
        Main.COMMANDS.put("scroll", rest -> {
            String[] a = rest.strip().split("\\s+");
            Screen screen = moveTo(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            if (screen != null) {
                screen.mouseScrolled(gui().mouseX, gui().mouseY, 0, Double.parseDouble(a[2]));
            }
        });
        Main.COMMANDS.put("type", rest -> rest.codePoints().forEach(c -> {
            if (gui().screen() != null) {
                gui().screen().charTyped(new CharacterEvent(c));
            }
        }));
        Main.COMMANDS.put("screenshot", rest -> {
            File file = new File(rest.strip());
            try {
                if (file.getAbsoluteFile().getParentFile() != null) {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                }
                ImageIO.write(gui().paint(Minecraft.getInstance().getResourceManager()).image(), "png", file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Main.print("Saved screenshot " + file);
        });
        Main.COMMANDS.put("modmenu", rest -> {
            for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                Screen config = api.getModConfigScreenFactory().create(gui().screen());
                if (config != null) {
                    Minecraft.getInstance().setScreen(config);
                    return;
                }
            }
            Main.print("No mod gives a config screen");
        });
    }

    private static Gui gui() {
        return Minecraft.getInstance().gui;
    }

    /** Moves the pointer, telling the open screen; gives that screen, or null. */
    private static Screen moveTo(double x, double y) {
        gui().mouseX = x;
        gui().mouseY = y;
        Screen screen = gui().screen();
        if (screen != null) {
            screen.mouseMoved(x, y);
        }
        return screen;
    }

    private static void key(String rest) {
        String name = rest.strip().toLowerCase(Locale.ROOT);
        char typed = name.equals("space") ? ' ' : name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) && name.charAt(0) < 128 ? name.charAt(0) : 0;
        Integer code = typed > ' ' ? Integer.valueOf(Character.toUpperCase(typed)) : NAMED.get(name);
        if (code == null) {
            Main.print("Unknown key: " + name);
            return;
        }
        KeyEvent event = new KeyEvent(code, 0, 0);
        if (gui().screen() == null) {
            KeyMapping.set(code, true);
            KeyMapping.click(code);
        } else {
            gui().screen().keyPressed(event);
            if (typed != 0 && gui().screen() != null) {
                gui().screen().charTyped(new CharacterEvent(typed));
            }
        }
        KeyMapping.set(code, false);
        if (gui().screen() != null) {
            gui().screen().keyReleased(event);
        }
    }
}

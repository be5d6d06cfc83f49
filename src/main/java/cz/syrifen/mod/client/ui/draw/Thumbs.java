/*
 * Draws preview images for cosmetics, emotes and bubbles at fixed positions. When Sprites reports
 * a texture missing, it falls back to a tinted square showing the item's first letter. Cosmetic
 * placeholders take their tint from the rarity. The other placeholders use fixed RGB values equal
 * to TEXT_DIM, LAKE and WARN without alpha.
 */
package cz.syrifen.mod.client.ui.draw;

import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.Locale;

import net.minecraft.resources.Identifier;

public final class Thumbs {

    public static final int THUMB = 32;
    public static final int ICON = 16;

    private Thumbs() {}

    public static void cosmetic(ThemedDraw d, CosmeticDefinition def, int x, int y) {
        Identifier texture = def.thumbnailId();
        if (Sprites.exists(texture)) {
            d.texture(texture, x, y, THUMB, THUMB, THUMB, THUMB, -1);
        } else {
            placeholder(d, new Rect(x, y, THUMB, THUMB), UiText.cosmeticName(def), def.rarity().rgb());
        }
    }

    public static void unknown(ThemedDraw d, int x, int y, int size) {
        placeholder(d, new Rect(x, y, size, size), "?", 0x6E7499);
    }

    public static void emote(ThemedDraw d, EmoteDefinition def, int x, int y) {
        Identifier texture = def.iconId();
        if (Sprites.exists(texture)) {
            // The emote icon is treated as a 16x16 texture and drawn scaled up to the 32 px
            // thumbnail size.
            d.texture(texture, x, y, THUMB, THUMB, ICON, ICON, -1);
        } else {
            placeholder(d, new Rect(x, y, THUMB, THUMB), UiText.emoteName(def), 0x63BCCB);
        }
    }

    public static void bubble(ThemedDraw d, BubbleDefinition def, int x, int y, int size) {
        Identifier texture = def.textureId();
        if (Sprites.exists(texture)) {
            d.texture(texture, x, y, size, size, ICON, ICON, -1);
        } else {
            placeholder(d, new Rect(x, y, size, size), UiText.bubbleName(def), 0xD9A441);
        }
    }

    private static void placeholder(ThemedDraw d, Rect r, String name, int tintRgb) {
        d.fill(r, Theme.withAlpha(tintRgb, 60));
        d.border(r, Theme.withAlpha(tintRgb, 120));
        // offsetByCodePoints takes one full code point, so a surrogate pair is never split. An
        // empty name shows "?".
        String initial = name.isEmpty() ? "?" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
        d.textCentered(initial, r, Theme.opaque(tintRgb));
    }
}

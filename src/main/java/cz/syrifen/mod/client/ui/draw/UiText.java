package cz.syrifen.mod.client.ui.draw;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Rarity;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.Locale;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Translated display strings for the menu. Each data definition carries its own
 * {@code nameKey} / {@code descriptionKey}; when the current locale has no
 * translation for it, the definition's {@code fallbackName()} (or a prettified
 * id) is shown instead.
 */
public final class UiText {
    private UiText() {
    }

    /** Translate a key with optional format arguments. */
    public static String tr(String key, Object... args) {
        // An untranslated key comes back as the key text itself, which is why the name lookups
        // below check has() before calling this.
        return Component.translatable(key, args).getString();
    }

    /** Whether the current locale has a translation for {@code key}. */
    public static boolean has(String key) {
        return Language.getInstance().has(key);
    }

    public static String cosmeticName(CosmeticDefinition definition) {
        return has(definition.nameKey()) ? tr(definition.nameKey()) : definition.fallbackName();
    }

    public static String cosmeticDescription(CosmeticDefinition definition) {
        // With no translation the description is empty rather than falling back to the name.
        return has(definition.descriptionKey()) ? tr(definition.descriptionKey()) : "";
    }

    public static String emoteName(EmoteDefinition definition) {
        return has(definition.nameKey()) ? tr(definition.nameKey()) : definition.fallbackName();
    }

    public static String bubbleName(BubbleDefinition definition) {
        // Bubbles have no fallback name here, so the last segment of the id path is prettified
        // instead.
        return has(definition.nameKey()) ? tr(definition.nameKey()) : humanize(definition.id().getPath());
    }

    public static String slotName(Slot slot) {
        // Slot, rarity and channel labels skip the has() check, so an untranslated one shows its
        // raw key.
        return tr("syrifen.slot." + slot.id());
    }

    public static String rarityName(Rarity rarity) {
        return tr("syrifen.rarity." + rarity.id());
    }

    public static String channelName(ColorChannel channel) {
        return tr("syrifen.channel." + channel.id());
    }

    /** A cosmetic category id as a translated label, or prettified when untranslated. */
    public static String categoryName(String category) {
        String key = "syrifen.category." + category;
        return has(key) ? tr(key) : humanize(category);
    }

    /** An emote category id as a translated label, or prettified when untranslated. */
    public static String emoteCategoryName(String category) {
        String key = "syrifen.emote_category." + category;
        return has(key) ? tr(key) : humanize(category);
    }

    /** Last path segment, prettified: {@code neon_aura_01} → "Neon Aura 01". */
    static String humanize(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole path is kept; "fx/neon_aura" →
        // "neon_aura".
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();

        for (String word : name.split("_")) {
            // Leading, trailing or doubled underscores yield empty words, which are dropped; an
            // all-underscore path gives "".
            if (word.isEmpty()) {
                continue;
            }

            if (!out.isEmpty()) {
                out.append(' ');
            }

            // Only the first letter is upper-cased, with the root locale; the rest keeps its case,
            // so "big_NEON" → "Big NEON".
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }

        return out.toString();
    }
}

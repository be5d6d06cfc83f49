package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Rarity;
import cz.syrifen.mod.core.Slot;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * A loaded, immutable cosmetic from {@code wardrobe/cosmetics/}. {@code capeSpec} is null outside
 * the slot cape; materials and channels keep the file order.
 */
public record CosmeticDefinition(
        Identifier id, Slot slot, String category, Rarity rarity, int sort, List<String> tags,
        Geometry geometry, Map<String, Material> materials, Map<ColorChannel, Integer> colors,
        Set<ColorChannel> channels, List<Palette> palettes, List<Animation> animations,
        Rules rules, Credit credit, CapeSpec capeSpec) {

    public CosmeticDefinition {
        tags = List.copyOf(tags);
        materials = Collections.unmodifiableMap(new LinkedHashMap<>(materials));
        EnumMap<ColorChannel, Integer> copy = new EnumMap<>(ColorChannel.class);
        copy.putAll(colors);
        colors = Collections.unmodifiableMap(copy);
        channels = Collections.unmodifiableSet(new LinkedHashSet<>(channels));
        palettes = List.copyOf(palettes);
        animations = List.copyOf(animations);
    }

    /** Whether the player may colour this channel. */
    public boolean offers(ColorChannel channel) {
        return channels.contains(channel);
    }

    /** The designed colour of a channel, or {@code fallback} when the file gives none. */
    public int defaultColor(ColorChannel channel, int fallback) {
        return colors.getOrDefault(channel, fallback);
    }

    /** Cubes plus quads. */
    public int primitiveCount() {
        return geometry.primitiveCount();
    }

    public boolean isCape() {
        return slot == Slot.CAPE;
    }

    /** The texture of a material, in the cosmetic's namespace. */
    public Identifier textureId(Material material) {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), material.texturePath());
    }

    /** The 32×32 thumbnail: {@code <ns>:textures/gui/cosmetic/<path>.png}. */
    public Identifier thumbnailId() {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/gui/cosmetic/" + id.getPath() + ".png");
    }

    /**
     * Translation key of the name: {@code syrifen.cosmetic.<path, / as .>}, with the namespace
     * after {@code cosmetic.} when it is not syrifen.
     */
    public String nameKey() {
        String path = id.getPath().replace('/', '.');
        return "syrifen.cosmetic." + (id.getNamespace().equals("syrifen") ? path : id.getNamespace() + "." + path);
    }

    /** Translation key of the description: the name key plus {@code .description}. */
    public String descriptionKey() {
        return nameKey() + ".description";
    }

    /** The capitalised file name, "big_wave__2" as "Big Wave 2", where no translation is known. */
    public String fallbackName() {
        StringBuilder out = new StringBuilder();
        for (String word : id.getPath().substring(id.getPath().lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}

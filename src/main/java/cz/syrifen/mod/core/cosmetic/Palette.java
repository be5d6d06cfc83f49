/*
 * Holds a named palette whose colors are copied into an enum-keyed map and wrapped as
 * unmodifiable, so later edits to the caller's map never show through.
 */
package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.ColorChannel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** A named color palette keyed by color channel. */
public record Palette(String name, Map<ColorChannel, Integer> colors) {
    public Palette {
        EnumMap<ColorChannel, Integer> copy = new EnumMap<>(ColorChannel.class);
        copy.putAll(colors);
        colors = Collections.unmodifiableMap(copy);
    }
}

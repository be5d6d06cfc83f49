// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.item.properties.select;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The select properties item model files can name; the stand-in ships none of the game's own. */
public final class SelectItemModelProperties {

    public static final ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private SelectItemModelProperties() {
    }
}

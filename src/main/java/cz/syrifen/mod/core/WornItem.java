package cz.syrifen.mod.core;

import net.minecraft.resources.Identifier;

/** One worn cosmetic: its id and the colours chosen for it. */
public record WornItem(Identifier id, Tint tint) {

    public WornItem withTint(Tint tint) {
        return new WornItem(id, tint);
    }
}

package cz.syrifen.mod.client.render.mesh;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import java.util.List;

/**
 * A cosmetic ready to draw: parts in geometry order, materials (culled first, then blended), the animations
 * that resolved, the total quad count and the problems met while baking.
 */
public record BakedCosmetic(CosmeticDefinition definition, BakedPart[] parts, BakedMaterial[] materials,
                            BakedAnimation[] animations, int quadCount, List<String> problems) {

    /** Whether some part moves, so the cosmetic is drawn through per-part matrices. */
    public boolean hasDynamicParts() {
        for (BakedPart part : parts) {
            if (part.dynamic()) {
                return true;
            }
        }
        return false;
    }
}

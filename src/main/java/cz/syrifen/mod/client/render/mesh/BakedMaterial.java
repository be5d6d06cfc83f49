package cz.syrifen.mod.client.render.mesh;

import cz.syrifen.mod.core.cosmetic.Material;

/**
 * The quads of one material.
 *
 * @param index     the material's position in the definition's material declarations
 * @param vertices  eight floats a vertex, four vertices a quad: x, y, z in blocks, u, v in 0..1, normal x, y, z
 * @param quadPart  a part index a quad, -1 where the vertices are already at rest
 * @param culled    whether the material is drawn with back faces culled (not blended)
 */
public record BakedMaterial(Material material, int index, float[] vertices, int[] quadPart, int quadCount,
                            boolean culled) {
}

package cz.syrifen.mod.client.render.mesh;

/**
 * One part of a baked cosmetic.
 *
 * @param parent  index of the parent part, -1 for a root; always lower than the part's own index
 * @param pivotX  pivot in blocks
 * @param restX   rest rotation in radians
 * @param dynamic whether the part or an ancestor is animated, so its quads are drawn through a part matrix
 */
public record BakedPart(String name, int parent, float pivotX, float pivotY, float pivotZ,
                        float restX, float restY, float restZ, boolean dynamic) {
}

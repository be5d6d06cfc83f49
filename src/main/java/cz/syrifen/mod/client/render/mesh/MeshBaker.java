/*
 * Converts a cosmetic definition into per-material arrays of interleaved vertices, along with its
 * parts, animations, total quad count and a list of problems. bake first resolves animation
 * targets to part and material indices, then builds the parts in list order with their rest
 * matrices, then creates one Builder per usable material. Cape boxes (for capes), cubes and
 * authored quads all pass through bakeCube or bakeQuad into Builder.add, which computes a normal
 * and writes transformed vertices. Anything unusable is recorded in problems and skipped instead
 * of throwing. A single 20-float face array is shared and overwritten for every face.
 */
package cz.syrifen.mod.client.render.mesh;

import cz.syrifen.mod.core.cosmetic.Animation;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Cube;
import cz.syrifen.mod.core.cosmetic.CubeUv;
import cz.syrifen.mod.core.cosmetic.Face;
import cz.syrifen.mod.core.cosmetic.Geometry;
import cz.syrifen.mod.core.cosmetic.Material;
import cz.syrifen.mod.core.cosmetic.Part;
import cz.syrifen.mod.core.cosmetic.Quad;
import cz.syrifen.mod.core.cosmetic.UvRect;
import cz.syrifen.mod.core.cosmetic.Vec3;
import cz.syrifen.mod.core.cosmetic.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Turns a {@link CosmeticDefinition} into a {@link BakedCosmetic}: per-material vertex arrays,
 * resolved part hierarchy and animations, plus a list of problems found along the way.
 */
public final class MeshBaker {

    /**
     * Converts pixel units to blocks at 16 pixels per block, so a pivot of 8 becomes 0.5.
     */
    private static final float PIXEL = 1f / 16f;
    /**
     * Degrees-to-radians factor; 90 * DEG is about 1.5708.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    private MeshBaker() {
    }

    /** {@link #bake(CosmeticDefinition, Predicate)} where every material is usable. */
    public static BakedCosmetic bake(CosmeticDefinition definition) {
        return bake(definition, m -> true);
    }

    /**
     * Bakes what can be baked and leaves the rest out, rather than refusing the whole cosmetic.
     * Materials rejected by {@code usable} (or whose test throws) are skipped and reported.
     */
    public static BakedCosmetic bake(CosmeticDefinition definition, Predicate<Material> usable) {
        List<String> problems = new ArrayList<>();
        Geometry geometry = definition.geometry();
        // Clamped to at least 1 so the UV division in emit never divides by zero; a declared width
        // of 0 becomes 1.
        float texW = Math.max(1, geometry.textureWidth());
        float texH = Math.max(1, geometry.textureHeight());

        List<Part> sourceParts = geometry.parts();
        Map<String, Integer> partIndex = new HashMap<>();
        // putIfAbsent keeps the first part with a given name, so later duplicates can never be
        // found as parents or animation targets.
        for (int i = 0; i < sourceParts.size(); i++) partIndex.putIfAbsent(sourceParts.get(i).name(), i);
        // A material's index is its position in the materials map's iteration order. Animation
        // targets, Builder indices and cape layers all use this index.
        List<String> materialNames = new ArrayList<>(definition.materials().keySet());

        // Which parts any animation moves.
        boolean[] animated = new boolean[sourceParts.size()];
        List<BakedAnimation> animations = new ArrayList<>();
        for (Animation animation : definition.animations()) {
            // An absent or unknown name becomes -1, and only animation kinds that need a part or
            // material reject that value.
            int part = animation.part() == null ? -1 : partIndex.getOrDefault(animation.part(), -1);
            int material = animation.material() == null ? -1 : materialNames.indexOf(animation.material());
            if (animation.kind().needsPart() && part < 0) {
                problems.add("animation " + animation.kind().id() + " names an unknown part " + animation.part());
                continue;
            }
            if (animation.kind().needsMaterial() && material < 0) {
                problems.add("animation " + animation.kind().id() + " names an unknown material " + animation.material());
                continue;
            }
            if (part >= 0) animated[part] = true;
            animations.add(BakedAnimation.of(animation, part, material));
        }

        // Parts. A part's rest transform is its parent's rest transform applied to its own local
        // one at the resting angles. A part is dynamic if it or any ancestor is animated.
        BakedPart[] parts = new BakedPart[sourceParts.size()];
        Matrix4f[] rest = new Matrix4f[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Part part = sourceParts.get(i);
            int parent = part.parent() == null ? -1 : partIndex.getOrDefault(part.parent(), -1);
            // A parent must have a lower index so that parts[parent] and rest[parent] are already
            // filled. This also rejects a part naming itself (parent == i), and such a part is
            // then treated as a root.
            if (part.parent() != null && (parent < 0 || parent >= i)) {
                problems.add("part " + part.name() + " has a parent that is unknown or comes later: "
                        + part.parent());
                parent = -1;
            }
            // Because parents come first, dynamic passes down the tree: if part 0 is animated and
            // part 1 is its child, part 1 is dynamic too.
            boolean dynamic = animated[i] || (parent >= 0 && parts[parent].dynamic());
            parts[i] = new BakedPart(part.name(), parent,
                    finite(part.pivot().x()) * PIXEL, finite(part.pivot().y()) * PIXEL,
                    finite(part.pivot().z()) * PIXEL,
                    finite(part.rotation().x()) * DEG, finite(part.rotation().y()) * DEG,
                    finite(part.rotation().z()) * DEG, dynamic);
            // All-zero deltas and offsets give the pose at the resting angles.
            Matrix4f local = PartMatrices.local(parts[i], 0, 0, 0, 0, 0, 0, new Matrix4f());
            // The parent's matrix is copied because mul changes its receiver; without the copy,
            // rest[parent] would be overwritten.
            rest[i] = parent >= 0 ? new Matrix4f(rest[parent]).mul(local) : local;
        }

        // Materials, in declaration order; only those that pass the usability test get a builder.
        Map<String, Builder> builders = new LinkedHashMap<>();
        for (Map.Entry<String, Material> entry : definition.materials().entrySet()) {
            Material material = entry.getValue();
            boolean ok;
            try {
                // A test that throws counts the same as one that returns false.
                ok = usable.test(material);
            } catch (RuntimeException ignored) {
                ok = false;
            }
            if (!ok) {
                problems.add("material " + entry.getKey() + " is not drawn: texture " + material.texture()
                        + " is missing");
                continue;
            }
            builders.put(entry.getKey(),
                    new Builder(material, materialNames.indexOf(entry.getKey()), !material.mode().blended()));
        }

        // Holds four corners of five floats each (x, y, z, u, v). Builder.add copies the values
        // out before the next face overwrites them.
        float[] face = new float[20];

        // Capes: one cape box per drawable material, each layer inflated a little further out.
        if (definition.isCape()) {
            for (Map.Entry<String, Builder> entry : builders.entrySet()) {
                int layer = materialNames.indexOf(entry.getKey());
                // Cape boxes always use a 64×32 texture size, no transform and part -1. The layer
                // is the material's index among all declared materials, including skipped ones.
                bakeCube(capeBox(entry.getKey(), layer), entry.getValue(), null, -1,
                        64f, 32f, face, problems);
            }
        }

        for (int p = 0; p < parts.length; p++) {
            Part part = sourceParts.get(p);
            // For static parts the rest matrix is baked into the vertices and the quads are tagged
            // -1. Dynamic parts get no transform and are tagged with their own index p.
            Matrix4f transform = parts[p].dynamic() ? null : rest[p];
            int quadPart = parts[p].dynamic() ? p : -1;

            for (Cube cube : part.cubes()) {
                Builder builder = builders.get(cube.material());
                // A material that is declared but was rejected has already been reported, so only
                // undeclared names add a problem here.
                if (builder == null) {
                    if (!definition.materials().containsKey(cube.material())) {
                        problems.add("cube with unknown material " + cube.material());
                    }
                    continue;
                }
                bakeCube(cube, builder, transform, quadPart, texW, texH, face, problems);
            }
            for (Quad quad : part.quads()) {
                Builder builder = builders.get(quad.material());
                if (builder == null) {
                    if (!definition.materials().containsKey(quad.material())) {
                        problems.add("quad with unknown material " + quad.material());
                    }
                    continue;
                }
                bakeQuad(quad, builder, transform, quadPart, texW, texH, face, problems);
            }
        }

        // Culled materials first, then the blended ones, each group in declaration order.
        List<BakedMaterial> opaque = new ArrayList<>();
        List<BakedMaterial> blended = new ArrayList<>();
        int quads = 0;
        for (Builder builder : builders.values()) {
            // Materials that ended up with no quads are dropped entirely.
            if (builder.quads == 0) continue;
            BakedMaterial baked = builder.build();
            quads += baked.quadCount();
            (builder.culled ? opaque : blended).add(baked);
        }
        opaque.addAll(blended);

        return new BakedCosmetic(definition, parts, opaque.toArray(BakedMaterial[]::new),
                animations.toArray(BakedAnimation[]::new), quads, List.copyOf(problems));
    }

    /** The cube a cape is made of; each further layer is inflated by another 0.1 pixel. */
    public static Cube capeBox(String material, int layer) {
        // A 10×16×1-pixel box starting at (-5, 0, -1). Layer 2 inflates it by 0.2, and a negative
        // layer is clamped to no inflation.
        return new Cube(material, new Vec3(-5f, 0f, -1f), new Vec3(10f, 16f, 1f),
                new CubeUv.Box(0f, 0f), Math.max(0, layer) * 0.1f, false);
    }

    // ---------- cube ----------

    private static void bakeCube(Cube cube, Builder builder, Matrix4f transform, int quadPart,
                                 float texW, float texH, float[] face, List<String> problems) {
        float ox = finite(cube.origin().x());
        float oy = finite(cube.origin().y());
        float oz = finite(cube.origin().z());
        float w = finite(cube.size().x());
        float h = finite(cube.size().y());
        float d = finite(cube.size().z());
        float inflate = finite(cube.inflate());

        Map<Face, UvRect> rects;
        boolean explicit;
        // Faces uses the given rectangles directly, while Box derives a rectangle per side from
        // its (u, v) corner and the cube size.
        if (cube.uv() instanceof CubeUv.Faces faces) {
            rects = faces.rects();
            explicit = true;
        } else if (cube.uv() instanceof CubeUv.Box box) {
            rects = CubeFaces.netRects(finite(box.u()), finite(box.v()), w, h, d, cube.mirror());
            explicit = false;
        } else {
            problems.add("cube without uv");
            return;
        }

        for (Face side : Face.values()) {
            UvRect rect = rects.get(side);
            // A side with no rectangle produces no face, so Faces UVs can leave sides out.
            if (rect == null) continue;
            CubeFaces.face(ox, oy, oz, w, h, d, inflate, side, rect, cube.mirror(), explicit, face);
            builder.add(face, false, transform, quadPart, texW, texH, problems);
        }
    }

    // ---------- an authored quad ----------

    private static void bakeQuad(Quad quad, Builder builder, Matrix4f transform, int quadPart,
                                 float texW, float texH, float[] face, List<String> problems) {
        List<Vertex> vertices = quad.vertices();
        if (vertices.size() < 3 || vertices.size() > 4) {
            problems.add("quad with " + vertices.size() + " corners");
            return;
        }
        // A triangle repeats its last corner as the fourth.
        for (int i = 0; i < 4; i++) {
            // For a triangle, the step i = 3 reads corner 2 again. The resulting zero-length edge
            // adds nothing to the Newell sums, so the normal is still the triangle's.
            Vertex v = vertices.get(Math.min(i, vertices.size() - 1));
            face[i * 5] = v.x();
            face[i * 5 + 1] = v.y();
            face[i * 5 + 2] = v.z();
            face[i * 5 + 3] = v.u();
            face[i * 5 + 4] = v.v();
        }
        // Quad coordinates are not passed through finite; add rejects any non-finite values
        // instead.
        builder.add(face, quad.doubleSided(), transform, quadPart, texW, texH, problems);
    }

    private static float finite(float value) {
        // NaN or an infinity becomes 0, so one bad number shifts a position rather than dropping
        // the whole cosmetic.
        return Float.isFinite(value) ? value : 0f;
    }

    // ---------- per-material accumulation ----------

    /**
     * Accumulates one material's quads as interleaved vertices (position in blocks, normalized UV,
     * normal), eight floats per vertex.
     */
    private static final class Builder {
        private final Material material;
        private final int index;
        private final boolean culled;

        /**
         * 512 floats hold 16 quads of 32 floats each, matching the 16 slots in quadPart; ensure
         * doubles both as needed.
         */
        private float[] vertices = new float[512];
        private int[] quadPart = new int[16];
        private int quads;

        private final Vector3f scratch = new Vector3f();

        Builder(Material material, int index, boolean culled) {
            this.material = material;
            this.index = index;
            this.culled = culled;
        }

        /**
         * @param face five floats -- position in pixels and UV in texels -- per corner, four corners.
         */
        void add(float[] face, boolean doubleSided, Matrix4f transform, int part,
                 float texW, float texH, List<String> problems) {
            // A single non-finite value rejects the whole face with one problem entry.
            for (float value : face) {
                if (!Float.isFinite(value)) {
                    problems.add("face with a number that is not finite");
                    return;
                }
            }
            // Face normal by Newell's method.
            float nx = 0, ny = 0, nz = 0;
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float xi = face[i * 5], yi = face[i * 5 + 1], zi = face[i * 5 + 2];
                float xj = face[j * 5], yj = face[j * 5 + 1], zj = face[j * 5 + 2];
                // For corners (0,0,0), (1,0,0), (1,1,0), (0,1,0), only the step i = 2 contributes:
                // nz = (1-0)*(1+1) = 2. The vector's length is twice the face area.
                nx += (yi - yj) * (zi + zj);
                ny += (zi - zj) * (xi + xj);
                nz += (xi - xj) * (yi + yj);
            }
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Degenerate faces are dropped silently, without a problem entry.
            if (length < 1.0e-5f) return; // zero area: there is no face
            // The sign is flipped, so the worked square above ends up with normal (0, 0, -1).
            nx = -nx / length;
            ny = -ny / length;
            nz = -nz / length;

            emit(face, true, nx, ny, nz, transform, part, texW, texH);
            // The back copy has its corners in reverse order and a negated normal, and only culled
            // materials get it.
            if (doubleSided && culled) {
                emit(face, false, -nx, -ny, -nz, transform, part, texW, texH);
            }
        }

        private void emit(float[] face, boolean reversed, float nx, float ny, float nz,
                          Matrix4f transform, int part, float texW, float texH) {
            ensure();
            if (transform != null) {
                // transformDirection ignores translation, and normalize restores unit length after
                // float error.
                transform.transformDirection(scratch.set(nx, ny, nz)).normalize();
                nx = scratch.x;
                ny = scratch.y;
                nz = scratch.z;
            }
            // Each quad takes 4 vertices of 8 floats, so quad 3 starts at float 96.
            int base = quads * 4 * 8;
            for (int i = 0; i < 4; i++) {
                // When reversed, corners are read in the order 3, 2, 1, 0, which flips the
                // winding.
                int src = (reversed ? 3 - i : i) * 5;
                // Positions are scaled to blocks before transforming, because the rest matrices
                // were built from pivots already in blocks.
                float x = face[src] * PIXEL, y = face[src + 1] * PIXEL, z = face[src + 2] * PIXEL;
                if (transform != null) {
                    transform.transformPosition(scratch.set(x, y, z));
                    x = scratch.x;
                    y = scratch.y;
                    z = scratch.z;
                }
                int at = base + i * 8;
                vertices[at] = x;
                vertices[at + 1] = y;
                vertices[at + 2] = z;
                // Texel coordinates become 0..1 here.
                vertices[at + 3] = face[src + 3] / texW;
                vertices[at + 4] = face[src + 4] / texH;
                vertices[at + 5] = nx;
                vertices[at + 6] = ny;
                vertices[at + 7] = nz;
            }
            quadPart[quads] = part;
            quads++;
        }

        private void ensure() {
            // Each emit adds exactly one quad, so a single doubling is always enough.
            if ((quads + 1) * 4 * 8 > vertices.length) {
                vertices = Arrays.copyOf(vertices, vertices.length * 2);
            }
            if (quads + 1 > quadPart.length) {
                quadPart = Arrays.copyOf(quadPart, quadPart.length * 2);
            }
        }

        BakedMaterial build() {
            // Both arrays are trimmed to exactly quads entries, which drops the unused capacity.
            return new BakedMaterial(material, index, Arrays.copyOf(vertices, quads * 4 * 8),
                    Arrays.copyOf(quadPart, quads), quads, culled);
        }
    }
}

package cz.syrifen.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.syrifen.mod.client.render.mesh.BakedCosmetic;
import cz.syrifen.mod.client.render.mesh.BakedMaterial;

import java.util.ArrayDeque;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Deferred drawing of one baked material. It keeps references to the baked
 * geometry and copies of the part matrices, and returns itself to a pool once
 * it has rendered.
 */
final class MeshDraw implements SubmitNodeCollector.CustomGeometryRenderer {

	/** Objects waiting to be reused, so a frame does not allocate any. */
	private static final ArrayDeque<MeshDraw> POOL = new ArrayDeque<>();

	/** Pooled objects kept around once they have all rendered. */
	private static final int POOL_LIMIT = 4096;

	/** The material to draw, owned by its mesh. */
	private BakedMaterial material;

	/** ARGB tint. */
	private int color;

	/** Packed light coordinates. */
	private int light;

	/** Packed overlay coordinates. */
	private int overlay;

	/** Number of entries of {@link #parts} actually in use. */
	private int partCount;

	/** Whether per-part matrices are applied; false draws with the node pose only. */
	private boolean dynamic;

	/** Part matrices, set only on the animated path. */
	private Matrix4f[] parts = new Matrix4f[0];

	/** Pose * part, prepared per frame. */
	private Matrix4f[] combined = new Matrix4f[0];

	/** Normal matrices matching {@link #combined}. */
	private Matrix3f[] normals = new Matrix3f[0];

	/** The drawn cosmetic, for failure reports. */
	private Identifier cosmeticId;


	/** For the pool; fields are assigned by {@link #obtain}. */
	private MeshDraw() {
	}


	/**
	 * Hands out a recorder for one material.
	 *
	 * @param cosmetic the mesh being drawn
	 * @param material the material to draw
	 * @param color tint as ARGB
	 * @param light packed light coordinates
	 * @param overlay packed overlay coordinates
	 * @param partMatrices part matrices posed to the cosmetic origin, or null
	 *        when no part is posed
	 * @return a reused or new recorder with every field set
	 */
	static MeshDraw obtain(final BakedCosmetic cosmetic, final BakedMaterial material, final int color,
			final int light, final int overlay, final Matrix4f[] partMatrices) {
		// pollFirst gives null on an empty pool, and only then is a new object made.
		MeshDraw draw = POOL.pollFirst();
		if (draw == null) draw = new MeshDraw();
		draw.material = material;
		draw.color = color;
		draw.light = light;
		draw.overlay = overlay;
		draw.cosmeticId = cosmetic.definition().id();
		draw.dynamic = partMatrices != null;
		// Set on both paths, but stream reads it only when dynamic is true.
		draw.partCount = cosmetic.parts().length;
		if (draw.dynamic) {
			// Must run before the copy below, which writes into existing matrices; partMatrices
			// needs at least partCount entries.
			draw.ensure(draw.partCount);
			// Values are copied, so the caller may reuse its own matrices as soon as this returns.
			for (int i = 0; i < draw.partCount; ++i) draw.parts[i].set(partMatrices[i]);
		}
		return draw;
	}

	/**
	 * Streams the whole material into the consumer. A broken mesh is blocked here
	 * instead of ending the frame.
	 *
	 * @param pose the pose matrix of the node being drawn
	 * @param consumer the consumer bound to the material's render type
	 */
	@Override
	public void render(final PoseStack.Pose pose, final VertexConsumer consumer) {
		try {
			stream(pose, consumer);
		} catch (final RuntimeException e) {
			// Only RuntimeException is caught; the cosmetic is blocked so later frames skip it.
			CosmeticMeshes.block(this.cosmeticId, "failed to draw", e);
		} finally {
			// Dropping these keeps a pooled object from holding a mesh alive; the scratch matrices
			// stay for reuse.
			this.material = null;
			this.cosmeticId = null;
			// A bounded pool: once the cap is hit the object is left to the GC.
			if (POOL.size() < POOL_LIMIT) POOL.addLast(this);
		}
	}

	/**
	 * Writes the material, multiplying each quad by its part's matrix on top of
	 * the pose of the node.
	 */
	private void stream(final PoseStack.Pose pose, final VertexConsumer consumer) {
		final Matrix4f poseMatrix = pose.pose();
		final Matrix3f poseNormal = pose.normal();
		// Fold the pose into the per-part matrices once; from here the per-quad
		// transform is one lookup.
		if (this.dynamic) {
			for (int i = 0; i < this.partCount; ++i) {
				// combined = pose × part, so the part transform applies first; normals = pose
				// normal × the part's upper 3×3, renormalised per vertex below.
				this.combined[i].set(poseMatrix).mul(this.parts[i]);
				this.normals[i].set(this.parts[i]).mulLocal(poseNormal);
			}
		}
		final float[] vertices = this.material.vertices();
		final int[] quadPart = this.material.quadPart();
		final int quads = this.material.quadCount();
		for (int quad = 0; quad < quads; ++quad) {
			final int part = quadPart[quad];
			final Matrix4f transform;
			final Matrix3f normal;
			// A negative part means the quad follows no part; on the static path every quad uses
			// the node pose whatever its part.
			if (part >= 0 && this.dynamic) {
				transform = this.combined[part];
				normal = this.normals[part];
			} else {
				transform = poseMatrix;
				normal = poseNormal;
			}
			for (int corner = 0; corner < 4; ++corner) {
				// Eight floats per vertex: position, uv, normal.
				final int offset = (quad * 4 + corner) * 8;
				final float x = vertices[offset];
				final float y = vertices[offset + 1];
				final float z = vertices[offset + 2];
				// JOML mCR is column C, row R, so this is transform × (x, y, z, 1) with no
				// perspective divide.
				final float px = transform.m00() * x + transform.m10() * y + transform.m20() * z + transform.m30();
				final float py = transform.m01() * x + transform.m11() * y + transform.m21() * z + transform.m31();
				final float pz = transform.m02() * x + transform.m12() * y + transform.m22() * z + transform.m32();
				float nx0 = vertices[offset + 5];
				float ny0 = vertices[offset + 6];
				float nz0 = vertices[offset + 7];
				float nx = normal.m00() * nx0 + normal.m10() * ny0 + normal.m20() * nz0;
				float ny = normal.m01() * nx0 + normal.m11() * ny0 + normal.m21() * nz0;
				float nz = normal.m02() * nx0 + normal.m12() * ny0 + normal.m22() * nz0;
				// A scaled matrix leaves the rotated normal non-unit, so renormalise here.
				float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				// A zero-length normal is passed on unchanged instead of being divided by zero.
				if (length > 1.0E-6f) {
					nx /= length;
					ny /= length;
					nz /= length;
				}
				consumer.addVertex(px, py, pz, this.color, vertices[offset + 3], vertices[offset + 4], this.overlay,
						this.light, nx, ny, nz);
			}
		}
	}

	/**
	 * Grows the scratch arrays so they hold {@code count} parts.
	 *
	 * @param count the number of parts to hold afterwards
	 */
	private void ensure(final int count) {
		if (this.parts.length >= count) return;
		// Grows to at least double: holding 3 and asked for 5 gives max(5, 6) = 6.
		final int size = Math.max(count, this.parts.length * 2);
		this.parts = grow(this.parts, size);
		this.combined = grow(this.combined, size);
		final Matrix3f[] next = new Matrix3f[size];
		// Existing matrices are carried over and only the new slots are allocated.
		for (int i = 0; i < size; ++i) next[i] = i < this.normals.length ? this.normals[i] : new Matrix3f();
		this.normals = next;
	}

	/**
	 * @param old the array to extend
	 * @param size the length to reach
	 * @return a copy of {@code old} at the requested length
	 */
	private static Matrix4f[] grow(final Matrix4f[] old, final int size) {
		final Matrix4f[] next = new Matrix4f[size];
		// Same carry-over as the normals: old matrices kept, new ones made only past the old
		// length.
		for (int i = 0; i < size; ++i) next[i] = i < old.length ? old[i] : new Matrix4f();
		return next;
	}
}

package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.mesh.BakedCosmetic;
import cz.syrifen.mod.client.render.mesh.BakedMaterial;
import cz.syrifen.mod.client.render.mesh.MeshBaker;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Material;
import cz.syrifen.mod.core.cosmetic.RenderMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Baked meshes, cached per definition. Nothing is baked up front: a cosmetic is
 * baked the first time it is asked for.
 *
 * <p>A cosmetic that fails to bake or to draw is blocked until the caches are
 * cleared.
 */
public final class CosmeticMeshes {
	/** One bound cosmetic: the baked mesh and its per-material render types.
	 * types[] and fullBright[] follow material order. */
	public record Entry(BakedCosmetic baked, RenderType[] types, boolean[] fullBright) {
	}

	/**
	 * Keys compare by reference, so only the same definition instance hits the cache.
	 */
	private static final Map<CosmeticDefinition, Entry> CACHE = new IdentityHashMap<>();
	/** Ids of cosmetics blocked until the next clear. */
	private static final Set<Identifier> BLOCKED = new HashSet<>();
	/** Cached answers to whether a texture exists in the resource manager. */
	private static final Map<Identifier, Boolean> TEXTURES = new HashMap<>();
	/** The WardrobeData snapshot the caches belong to; a new one clears them. */
	private static WardrobeData seen;

	private CosmeticMeshes() {
	}

	/** Null when the cosmetic is blocked or its model does not bake. */
	public static Entry get(CosmeticDefinition definition) {
		// The snapshot is checked first, so a new WardrobeData never gets old entries or an old
		// blocklist.
		checkSnapshot();
		if (BLOCKED.contains(definition.id())) {
			return null;
		}
		Entry cached = CACHE.get(definition);
		if (cached != null) {
			return cached;
		}
		// LinkageError is caught as well, so a baking failure of that kind blocks the cosmetic
		// instead of ending the render.
		try {
			BakedCosmetic baked = MeshBaker.bake(
					definition, material -> textureExists(definition.textureId(material)));
			for (String problem : baked.problems()) {
				// The key combines id and problem, so each problem logs once until clear resets
				// LogOnce.
				LogOnce.warn(definition.id() + "|" + problem, "cosmetic " + definition.id() + ": " + problem, null);
			}
			BakedMaterial[] materials = baked.materials();
			RenderType[] types = new RenderType[materials.length];
			boolean[] fullBright = new boolean[materials.length];
			for (int i = 0; i < materials.length; i++) {
				Material material = materials[i].material();
				types[i] = renderType(material.mode(), definition.textureId(material));
				fullBright[i] = material.mode().fullBright();
			}
			Entry entry = new Entry(baked, types, fullBright);
			CACHE.put(definition, entry);
			return entry;
		} catch (RuntimeException | LinkageError e) {
			// a bad model must not crash the player rendering
			block(definition.id(), "could not be baked", e);
			return null;
		}
	}

	static RenderType renderType(RenderMode mode, Identifier texture) {
		return switch (mode) {
			// EMISSIVE shares the cutout type; its glow comes only from the fullBright light.
			case CUTOUT, EMISSIVE -> RenderTypes.entityCutoutCull(texture);
			case TRANSLUCENT -> RenderTypes.entityTranslucent(texture);
			case EMISSIVE_TRANSLUCENT -> RenderTypes.entityTranslucentEmissive(texture);
		};
	}

	/** Excludes the cosmetic from every future draw until the next clear. */
	public static void block(Identifier id, String why, Throwable error) {
		BLOCKED.add(id);
		LogOnce.warn(id + "|blocked", "cosmetic " + id + " " + why
				+ "; it is not drawn until the next resource reload", error);
	}

	public static boolean isBlocked(Identifier id) {
		return BLOCKED.contains(id);
	}

	/** Drops the caches and the blocklist, so every cosmetic gets one more try. */
	public static void clear() {
		CACHE.clear();
		BLOCKED.clear();
		TEXTURES.clear();
		LogOnce.reset();
	}

	static boolean textureExists(Identifier texture) {
		Boolean known = TEXTURES.get(texture);
		if (known != null) {
			return known;
		}
		boolean exists;
		try {
			exists = Minecraft.getInstance().getResourceManager().getResource(texture).isPresent();
		} catch (RuntimeException e) {
			// A lookup that throws is treated as a missing texture and cached as false.
			exists = false;
		}
		TEXTURES.put(texture, exists);
		return exists;
	}

	private static void checkSnapshot() {
		WardrobeData now = WardrobeData.current();
		// Compared by reference. Any new snapshot clears the caches, the blocklist and LogOnce.
		if (now != seen) {
			clear();
			seen = now;
		}
	}
}

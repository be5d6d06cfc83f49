package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.anim.AnimationInput;
import cz.syrifen.mod.client.render.rules.EmotePlayback;
import cz.syrifen.mod.client.render.rules.EmotePose;
import cz.syrifen.mod.client.render.rules.Visibility;
import cz.syrifen.mod.core.ConflictRules;
import cz.syrifen.mod.core.EffectiveLoadout;
import cz.syrifen.mod.core.HelmetRule;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WornFlags;
import cz.syrifen.mod.core.emote.BubbleDefinition;

import java.util.UUID;

/**
 * What the renderer knows about one player, in plain fields read on the spot.
 */
public final class PlayerSlot {

	/** The player the slot belongs to. */
	final UUID uuid;

	/** The player's stored loadout, or empty. */
	private Loadout loadout;
	/** Worn helmet / elytra at the last refresh. */
	private boolean helmet;
	private boolean elytra;
	/** Hat-with-helmet rules snapshot from the last refresh. */
	private HelmetRule hatWithHelmet;
	private boolean hideWingsWithElytra;
	/** Published definitions snapshot from the last refresh. */
	private WardrobeData data;
	/** Conflict resolution of the worn cosmetics, recomputed only on refresh. */
	private EffectiveLoadout effective = EffectiveLoadout.NOTHING;

	/** Baked meshes the renderer draws each frame: slot and tint, no lookups. */
	final WornCosmetic[] worn = new WornCosmetic[Slot.values().length];
	/** How many entries of {@link #worn} are in use. */
	int wornCount;
	/** Whether a cape was among the worn cosmetics at the last rebuild. */
	private boolean wornCape;

	/** Animation input of the player. */
	final AnimationInput input = new AnimationInput();
	/** The moment the animation input was last updated. */
	long lastFrameNanos;
	/** Turning rate and airborne flag for {@link #input}. */
	float turnRate;
	boolean airborne;
	/** Eased vertical velocity. */
	float vertical;

	/** Emote playback state of the player. */
	final EmotePlayback playback = new EmotePlayback();
	/** Reused emote pose output. */
	final EmotePose pose = new EmotePose();

	/** The bubble over the player, or null once it has faded out. */
	BubbleDefinition bubble;
	/** Ticks the bubble has been alive; the fade reads it at render time. */
	float bubbleTicks;

	/** When the player was last seen, for pruning stale slots. */
	long lastSeenNanos;

	/** The player's visibility; every visible cosmetic draw is guarded by it. */
	Visibility.Verdict verdict = Visibility.Verdict.SHOWN;

	/** Whether this is the local player. */
	boolean local;

	PlayerSlot(final UUID uuid) {
		this.uuid = uuid;
	}


	/**
	 * @return the player this slot belongs to
	 */
	public UUID uuid() {
		return this.uuid;
	}

	/**
	 * @return whether any visible cosmetic is worn now
	 */
	public boolean drawsCosmetics() {
		// Blocked meshes still count in wornCount, so this can be true while nothing is actually
		// drawn.
		return this.verdict == Visibility.Verdict.SHOWN && this.wornCount > 0;
	}

	/**
	 * @return the visibility verdict of the player
	 */
	public Visibility.Verdict verdict() {
		return this.verdict;
	}

	/**
	 * @return whether a cape cosmetic that is not blocked is visibly worn now
	 */
	public boolean drawsCape() {
		// wornCape is a cheap early exit before the loop.
		if (this.verdict != Visibility.Verdict.SHOWN || !this.wornCape) return false;
		for (int i = 0; i < this.wornCount; ++i)
			if (this.worn[i].slot == Slot.CAPE && !CosmeticMeshes.isBlocked(this.worn[i].mesh.baked().definition().id())) return true;
		return false;
	}

	/**
	 * @return the resolved conflict result of the worn cosmetics
	 */
	public EffectiveLoadout effective() {
		return this.effective;
	}


	/**
	 * Recomputes the slot, and only when something it reads actually moved. The
	 * change is detected by identity and content equality, so an identical
	 * snapshot refreshed again costs a few comparisons instead of a resolve and a
	 * rebuild.
	 *
	 * @param next the freshly fetched loadout, or null
	 * @param isHelmet whether a helmet is worn now
	 * @param isElytra whether an elytra is worn now
	 * @param hat the hat-with-helmet rule currently in the wardrobe config
	 * @param hideWings whether worn wings hide while an elytra is worn
	 * @param snapshot the current published definitions snapshot
	 */
	void refresh(final Loadout next, final boolean isHelmet, final boolean isElytra, final HelmetRule hat, final boolean hideWings,
			final WardrobeData snapshot) {
		// Never null from here on, so the equals below always has a receiver.
		final Loadout wanted = next == null ? Loadout.EMPTY : next;
		// Snapshot and rule are compared by identity, the loadout by identity first and then by
		// equals; data starts null, so the first refresh with a snapshot always rebuilds.
		if (snapshot == this.data && isHelmet == this.helmet && isElytra == this.elytra && hat == this.hatWithHelmet
				&& hideWings == this.hideWingsWithElytra && (wanted == this.loadout || wanted.equals(this.loadout))
				// The blocked state is not part of the inputs above, so a blocked mesh
				// must not suppress the rebuild that would replace it.
				&& !anyBlocked()) return;
		// Stored before rebuild, which reads these fields instead of the arguments.
		this.loadout = wanted;
		this.helmet = isHelmet;
		this.elytra = isElytra;
		this.hatWithHelmet = hat;
		this.hideWingsWithElytra = hideWings;
		this.data = snapshot;
		rebuild();
	}

	/**
	 * Forces the next refresh to rebuild even with unchanged inputs.
	 */
	void invalidate() {
		// Null fails the identity check in refresh against any real snapshot.
		this.data = null;
	}

	/**
	 * Resolves the worn mesh entries from the current loadout, definitions
	 * snapshot, and worn equipment.
	 */
	private void rebuild() {
		// Cleared so entries past the new wornCount keep no stale mesh alive.
		for (int i = 0; i < this.worn.length; ++i) this.worn[i] = null;
		this.wornCount = 0;
		this.wornCape = false;
		this.effective = ConflictRules.resolve(this.loadout, this.data.cosmetics(), this.hatWithHelmet, this.hideWingsWithElytra,
				new WornFlags(this.helmet, this.elytra));
		for (final EffectiveLoadout.Drawn drawn : this.effective.drawn()) {
			// Blocked meshes are skipped here, so anyBlocked turns true only for something blocked
			// after this rebuild.
			if (CosmeticMeshes.isBlocked(drawn.definition().id())) continue;
			final CosmeticMeshes.Entry mesh = CosmeticMeshes.get(drawn.definition());
			// Every kept entry has at least one material.
			if (mesh == null || mesh.baked().materials().length == 0) continue;
			// Entries are packed from 0 to wornCount − 1 with no gaps.
			this.worn[this.wornCount++] = new WornCosmetic(mesh, drawn.slot(), drawn.item().tint());
			if (drawn.slot() == Slot.CAPE) this.wornCape = true;
		}
	}

	/**
	 * @return whether some worn cosmetic sits on the local block list
	 */
	private boolean anyBlocked() {
		for (int i = 0; i < this.wornCount; ++i) if (CosmeticMeshes.isBlocked(this.worn[i].mesh.baked().definition().id())) return true;
		return false;
	}
}

package cz.syrifen.mod.client.render.anim;

/**
 * What the animations of one player read this frame; filled by the cosmetic layer before any
 * {@link Animator#evaluate}.
 */
public final class AnimationInput {

    /** Whether the cosmetic being evaluated follows the head. */
    public boolean headAnchored;
    /** Seconds since the previous frame of this player, 0..0.25. */
    public float delta;
    /** The player's age in seconds: the animation clock. */
    public float seconds;
    /** Limb swing speed, 0 standing, about 1 running. */
    public float walk;
    public boolean sneaking;
    public boolean gliding;
    public boolean swimming;
    /** Head yaw relative to the body and head pitch, degrees. */
    public float headYaw;
    public float headPitch;
    /** Body turning speed, degrees a second, signed. */
    public float turnRate;
    /** Neither on the ground, in water nor climbing. */
    public boolean airborne;
    /** Blocks moved up since the previous tick (negative falling). */
    public float vertical;
    /** The animations setting; off leaves every cosmetic at rest. */
    public boolean enabled;
}

package cz.syrifen.mod.core.emote;

import cz.syrifen.mod.core.cosmetic.Vec3;

/** A bone's rotation in degrees and offset in pixels at one moment. */
public record Pose(Vec3 rotation, Vec3 position) {

    public static final Pose ZERO = new Pose(Vec3.ZERO, Vec3.ZERO);
}

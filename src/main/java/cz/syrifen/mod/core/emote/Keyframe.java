package cz.syrifen.mod.core.emote;

import cz.syrifen.mod.core.cosmetic.Vec3;

/**
 * A value at {@code t} ticks: degrees for rotation, pixels for position. {@code ease} shapes the
 * way to the next keyframe.
 */
public record Keyframe(float t, Vec3 value, Easing ease) {
}

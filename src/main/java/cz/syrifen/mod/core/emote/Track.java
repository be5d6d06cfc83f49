package cz.syrifen.mod.core.emote;

import cz.syrifen.mod.core.cosmetic.Vec3;

import java.util.List;

/** The keyframes of one bone, each list in time order. */
public record Track(List<Keyframe> rotation, List<Keyframe> position) {

    public Track {
        rotation = List.copyOf(rotation);
        position = List.copyOf(position);
    }

    /** The pose at {@code t} ticks; before the first and after the last keyframe its value holds. */
    public Pose sample(float t) {
        return new Pose(sample(rotation, t), sample(position, t));
    }

    private static Vec3 sample(List<Keyframe> frames, float t) {
        if (frames.isEmpty()) {
            return Vec3.ZERO;
        }
        Keyframe a = frames.get(0);
        if (t <= a.t()) {
            return a.value();
        }
        for (int i = 1; i < frames.size(); i++) {
            Keyframe b = frames.get(i);
            if (t <= b.t()) {
                // Times are strictly increasing, so the span is never 0; the ease is the earlier key's.
                float k = a.ease().apply((t - a.t()) / (b.t() - a.t()));
                Vec3 p = a.value();
                Vec3 q = b.value();
                return new Vec3(p.x() + (q.x() - p.x()) * k, p.y() + (q.y() - p.y()) * k, p.z() + (q.z() - p.z()) * k);
            }
            a = b;
        }
        return a.value();
    }
}

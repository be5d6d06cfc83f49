package cz.syrifen.mod.core.emote;

import java.util.Locale;

/** A part of the player model an emote moves; the ordinal indexes pose arrays. */
public enum Bone {
    HEAD,
    BODY,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG;

    /** Matches the lower-case id only, e.g. "left_arm"; unknown or null ids return null. */
    public static Bone byId(String id) {
        for (Bone bone : values()) {
            if (bone.name().toLowerCase(Locale.ROOT).equals(id)) {
                return bone;
            }
        }
        return null;
    }
}

package cz.syrifen.mod.core.cosmetic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One authored animation of a cosmetic: a kind that moves a part or fades a material, with its
 * axis ({@code "x"}, {@code "y"}, {@code "z"} or null), its parameters by name, and for
 * {@link Kind#SWEEP} the two points in pixels. {@code t} below is the time in seconds, a wave is
 * {@code sin(2π·t/period)}; a negative amplitude moves the other way, for mirrored parts.
 */
public record Animation(Kind kind, String part, String material, String axis,
                        Map<String, Double> params, Vec3 from, Vec3 to) {

    public Animation {
        // Keeps the order of Kind.params().
        params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    /** The kinds a file may name in {@code kind}. */
    public enum Kind {
        /** Turns the part about the axis at {@code speed} degrees a second. */
        SPIN("spin", true, false, "y", new Param("speed", 90, -1440, 1440)),
        /** Rocks the part about the axis: {@code amplitude} degrees times the wave. */
        SWAY("sway", true, false, "z", new Param("amplitude", 10, -180, 180), new Param("period", 2, 0.05, 60)),
        /** Moves the part along the axis: {@code amplitude} pixels times the wave. */
        BOB("bob", true, false, "y", new Param("amplitude", 1, -64, 64), new Param("period", 2, 0.05, 60)),
        /**
         * Beats the part about the axis: {@code amplitude} degrees times {@code sin(2π·speed·t)},
         * scaled by 1 while gliding, otherwise by {@code idle + (1 - idle)·min(1, walk)}.
         */
        FLAP("flap", true, false, "y", new Param("amplitude", 20, -90, 90), new Param("speed", 1, 0.05, 10),
                new Param("idle", 0.25, 0, 1)),
        /** Fades the material between {@code min} and {@code max} strength: {@code min + (max - min)·(0.5 + 0.5·wave)}. */
        PULSE("pulse", false, true, null, new Param("min", 0.4, 0, 1), new Param("max", 1, 0, 1),
                new Param("period", 2, 0.05, 60)),
        /** Moves the part from {@code from} to {@code to} and back: {@code from + (to - from)·(0.5 - 0.5·cos(2π·t/period))}. */
        SWEEP("sweep", true, false, null, new Param("period", 2, 0.05, 60));

        private final String id;
        private final boolean needsPart;
        private final boolean needsMaterial;
        private final String defaultAxis;
        private final List<Param> params;

        Kind(String id, boolean needsPart, boolean needsMaterial, String defaultAxis, Param... params) {
            this.id = id;
            this.needsPart = needsPart;
            this.needsMaterial = needsMaterial;
            this.defaultAxis = defaultAxis;
            this.params = List.of(params);
        }

        /** The spelling in files, e.g. "spin". */
        public String id() {
            return id;
        }

        public boolean needsPart() {
            return needsPart;
        }

        public boolean needsMaterial() {
            return needsMaterial;
        }

        /** The axis when the file names none; null for a kind without an axis. */
        public String defaultAxis() {
            return defaultAxis;
        }

        /** The numeric parameters the kind reads, with their defaults and ranges. */
        public List<Param> params() {
            return params;
        }

        /** Matches the lower-case id only; unknown or null ids return null. */
        public static Kind byId(String id) {
            for (Kind kind : values()) {
                if (kind.id.equals(id)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /** A numeric parameter: its key in the file, the value when absent, and its range. */
    public record Param(String name, double fallback, double min, double max) {
    }
}

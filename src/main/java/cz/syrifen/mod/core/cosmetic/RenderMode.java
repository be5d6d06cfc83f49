/*
 * Lists the render modes a material may request, each pairing a file id with two flags,
 * full-bright lighting and alpha blending; the emissive modes differ from the plain ones only in
 * fullBright.
 */
package cz.syrifen.mod.core.cosmetic;

/** Render behavior requested by a material. */
public enum RenderMode {
    /** Binary alpha cutout. */
    CUTOUT("cutout", false, false),
    /** Alpha blending. */
    TRANSLUCENT("translucent", false, true),
    /** Full-bright binary cutout rendering. */
    EMISSIVE("emissive", true, false),
    /** Full-bright alpha blending. */
    EMISSIVE_TRANSLUCENT("emissive_translucent", true, true);

    private final String id;
    private final boolean fullBright;
    private final boolean blended;

    RenderMode(String id, boolean fullBright, boolean blended) {
        this.id = id;
        this.fullBright = fullBright;
        this.blended = blended;
    }

    public String id() {
        return id;
    }

    public boolean fullBright() {
        return fullBright;
    }

    public boolean blended() {
        return blended;
    }

    /**
     * Matching uses the exact id, so "Cutout" or null finds nothing and returns null, and the
     * caller must choose its own fallback.
     */
    public static RenderMode byId(String id) {
        for (RenderMode mode : values()) {
            if (mode.id.equals(id)) {
                return mode;
            }
        }
        return null;
    }
}

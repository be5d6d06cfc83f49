package cz.syrifen.mod.core.cosmetic;

/** Who made a cosmetic and under which licence; empty texts when the file names none. */
public record Credit(String author, String license) {

    public static final Credit NONE = new Credit("", "");
}

package cz.syrifen.mod.core.emote;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A speech-bubble style from {@code wardrobe/bubbles/}. */
public record BubbleDefinition(
        Identifier id, int sort, List<String> tags,
        int lifetime, Motion motion, String texture) {

    /** The bubble file format this build parses. */
    public static final int FORMAT = 1;

    /** Longest accepted lifetime. */
    public static final int MAX_LIFETIME = 400;

    /** How the bubble moves while shown. */
    public enum Motion {
        POP("pop"),
        FLOAT("float");

        private final String id;

        Motion(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Unknown or null ids return null.
         */
        public static Motion byId(String id) {
            for (Motion m : values()) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
            return null;
        }
    }

    public BubbleDefinition {
        // Immutable copy of the tags.
        tags = List.copyOf(tags);
    }

    /** Location of the bubble PNG. */
    public Identifier textureId() {
        // Resolved in the bubble's own namespace: id ns:x with texture "a/b" gives
        // ns:textures/gui/bubble/a/b.png.
        return Identifier.fromNamespaceAndPath(
                id.getNamespace(), "textures/gui/bubble/" + texture + ".png");
    }

    /** Translation key of the display name: {@code syrifen.bubble.<path>}. */
    public String nameKey() {
        // The syrifen namespace is left out of the key. syrifen:round/big gives
        // syrifen.bubble.round.big, and other:big gives syrifen.bubble.other.big.
        String key;
        if (id.getNamespace().equals("syrifen")) {
            key = id.getPath().replace('/', '.');
        } else {
            key = id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return "syrifen.bubble." + key;
    }
}

package cz.syrifen.mod.link;

import cz.syrifen.mod.core.Slot;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * A message on the wardrobe channel. Ids are paths of {@code syrifen:} cosmetics.
 *
 * <ul>
 *   <li>{@code allow|<id>,<id>,…}: the cosmetics the player owns, all of them; an empty body owns
 *       none.</li>
 *   <li>{@code wear|<player uuid>|<items>} from the server: what that player shows; no items means
 *       nothing. The client sends {@code wear|<items>} ({@link #wear}) about itself.</li>
 * </ul>
 *
 * <p>Items are joined by {@code ;}, each {@code <slot>:<id>} or {@code <slot>:<id>:<colours>}
 * where the colours are primary, secondary and accent joined by {@code ,}, each six hex digits
 * {@code RRGGBB} or {@code -} for an untinted channel. Slots are {@link Slot#id()}.
 */
public sealed interface WardrobeMessage {

    record Allow(Set<String> ids) implements WardrobeMessage {
    }

    record Wear(UUID player, Map<Slot, Item> items) implements WardrobeMessage {
    }

    /** One worn piece; {@code colors} is null when untinted, else at least three values, -1 each untinted channel. */
    record Item(String id, int[] colors) {
    }

    /** The message in {@code text}; empty when any part of it is malformed. */
    static Optional<WardrobeMessage> parse(String text) {
        if (text == null) {
            return Optional.empty();
        }
        try {
            if (text.startsWith("allow|")) {
                String body = text.substring(6);
                Set<String> ids = new HashSet<>();
                for (String id : body.isEmpty() ? new String[0] : body.split(",", -1)) {
                    ids.add(path(id));
                }
                return Optional.of(new Allow(Set.copyOf(ids)));
            }
            String[] parts = text.split("\\|", -1);
            if (!parts[0].equals("wear") || parts.length != 3) {
                return Optional.empty();
            }
            Map<Slot, Item> items = new EnumMap<>(Slot.class);
            for (String entry : parts[2].isEmpty() ? new String[0] : parts[2].split(";", -1)) {
                String[] piece = entry.split(":", -1);
                Slot slot = Slot.byId(piece[0]);
                if (slot == null || piece.length < 2 || piece.length > 3) {
                    return Optional.empty();
                }
                items.put(slot, new Item(path(piece[1]), piece.length == 3 ? colors(piece[2]) : null));
            }
            return Optional.of(new Wear(UUID.fromString(parts[1]), items));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /** The client's wear message about itself, items in slot order. */
    static String wear(Map<Slot, Item> items) {
        StringBuilder text = new StringBuilder("wear|");
        for (Slot slot : Slot.values()) {
            Item item = items.get(slot);
            if (item != null) {
                text.append(text.length() > 5 ? ";" : "").append(slot.id()).append(':').append(item.id());
                if (item.colors() != null) {
                    for (int i = 0; i < item.colors().length; i++) {
                        int color = item.colors()[i];
                        text.append(i == 0 ? ':' : ',').append(color == -1 ? "-" : String.format("%06x", color & 0xFFFFFF));
                    }
                }
            }
        }
        return text.toString();
    }

    /** {@code id} when it is a cosmetic path; throws IllegalArgumentException otherwise. */
    private static String path(String id) {
        if (id.isEmpty() || Identifier.tryParse("syrifen:" + id) == null) {
            throw new IllegalArgumentException("not a cosmetic id: " + id);
        }
        return id;
    }

    /** At least three colours; throws IllegalArgumentException otherwise. */
    private static int[] colors(String text) {
        String[] parts = text.split(",", -1);
        if (parts.length < 3) {
            throw new IllegalArgumentException("fewer than 3 colours: " + text);
        }
        int[] colors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("-|[0-9a-fA-F]{6}")) {
                throw new IllegalArgumentException("not a colour: " + parts[i]);
            }
            colors[i] = parts[i].equals("-") ? -1 : Integer.parseInt(parts[i], 16);
        }
        return colors;
    }
}

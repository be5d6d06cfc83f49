package cz.syrifen.mod.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * What a player wears: at most one item per slot, iterated in slot order, and exactly
 * {@value #EMOTE_PLACES} emote places (the wheel), empty ones holding {@link #NO_EMOTE}.
 * Immutable; compared by value.
 *
 * <p>JSON: {@code {"items": {"hat": {"id": "ns:path", "tint": {"primary": "#RRGGBB"}}},
 * "emotes": ["ns:path", null, ...]}}; a channel left out of {@code tint} keeps its designed colour,
 * and a null emote is an empty place.
 */
public record Loadout(Map<Slot, WornItem> items, List<Identifier> emotes) {

    /** The number of emote places. */
    public static final int EMOTE_PLACES = 8;

    /** Marks an empty emote place. Its path is empty, so it never names an emote file. */
    public static final Identifier NO_EMOTE = Identifier.fromNamespaceAndPath("syrifen", "");

    /** Nothing worn, no emotes. */
    public static final Loadout EMPTY = new Loadout(Map.of(), List.of());

    /**
     * Null items are left out. The emotes are cut or padded to {@value #EMOTE_PLACES} places; a
     * null emote becomes {@link #NO_EMOTE}.
     */
    public Loadout {
        EnumMap<Slot, WornItem> copy = new EnumMap<>(Slot.class);
        items.forEach((slot, item) -> {
            if (item != null) {
                copy.put(slot, item);
            }
        });
        items = Collections.unmodifiableMap(copy);
        List<Identifier> places = new ArrayList<>(EMOTE_PLACES);
        for (int i = 0; i < EMOTE_PLACES; i++) {
            Identifier emote = i < emotes.size() ? emotes.get(i) : null;
            places.add(emote == null ? NO_EMOTE : emote);
        }
        emotes = List.copyOf(places);
    }

    /** The item in a slot, or null. */
    public WornItem get(Slot slot) {
        return items.get(slot);
    }

    /** A copy with the slot set; a null item empties it. */
    public Loadout with(Slot slot, WornItem item) {
        EnumMap<Slot, WornItem> copy = new EnumMap<>(Slot.class);
        copy.putAll(items);
        copy.put(slot, item);
        return new Loadout(copy, emotes);
    }

    public Loadout without(Slot slot) {
        return with(slot, null);
    }

    /** A copy with one emote place set; null empties it. The other places do not move. */
    public Loadout withEmote(int place, Identifier emote) {
        List<Identifier> copy = new ArrayList<>(emotes);
        copy.set(place, emote);
        return new Loadout(items, copy);
    }

    public JsonObject toJson() {
        JsonObject worn = new JsonObject();
        items.forEach((slot, item) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", item.id().toString());
            JsonObject tint = new JsonObject();
            for (ColorChannel channel : ColorChannel.values()) {
                if (item.tint().get(channel) != Tint.DEFAULT) {
                    tint.addProperty(channel.id(), ColorMath.formatHex(item.tint().get(channel)));
                }
            }
            entry.add("tint", tint);
            worn.add(slot.id(), entry);
        });
        JsonArray places = new JsonArray();
        for (Identifier emote : emotes) {
            places.add(emote.equals(NO_EMOTE) ? JsonNull.INSTANCE : new JsonPrimitive(emote.toString()));
        }
        JsonObject json = new JsonObject();
        json.add("items", worn);
        json.add("emotes", places);
        return json;
    }

    /** Reads the JSON of {@link #toJson}, skipping unknown slots, bad ids and bad colours. Never throws. */
    public static Loadout fromJson(JsonObject json) {
        EnumMap<Slot, WornItem> worn = new EnumMap<>(Slot.class);
        if (json.get("items") instanceof JsonObject object) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Slot slot = Slot.byId(entry.getKey());
                Identifier id = entry.getValue() instanceof JsonObject item ? id(item.get("id")) : null;
                if (slot == null || id == null) {
                    continue;
                }
                Tint tint = Tint.NONE;
                if (entry.getValue().getAsJsonObject().get("tint") instanceof JsonObject colors) {
                    for (ColorChannel channel : ColorChannel.values()) {
                        tint = tint.with(channel, ColorMath.parseHex(text(colors.get(channel.id()))));
                    }
                }
                worn.put(slot, new WornItem(id, tint));
            }
        }
        List<Identifier> places = new ArrayList<>();
        if (json.get("emotes") instanceof JsonArray array) {
            for (JsonElement element : array) {
                places.add(id(element));
            }
        }
        return new Loadout(worn, places);
    }

    /** The identifier a JSON string names, or null; the game's tryParse takes no null. */
    private static Identifier id(JsonElement element) {
        String text = text(element);
        return text == null ? null : Identifier.tryParse(text);
    }

    /** The string value of a JSON string, otherwise null. */
    private static String text(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : null;
    }
}

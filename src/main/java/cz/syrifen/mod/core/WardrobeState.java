/*
 * Holds the wardrobe data kept between sessions: the worn loadout, five outfit slots, favourite
 * item ids and hidden player UUIDs. toJson() writes all four in one object. fromJson() rebuilds
 * them and skips anything malformed rather than failing.
 */
package cz.syrifen.mod.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * Everything about the player's wardrobe that persists between sessions.
 */
public final class WardrobeState {

    /** What the player wears. */
    public Loadout loadout = Loadout.EMPTY;

    /**
     * Exactly five saved outfits; an empty one is {@link Loadout#EMPTY}.
     */
    public final List<Loadout> outfits = new ArrayList<>();

    /** Favourite items, in the order they were added. */
    public final Set<Identifier> favorites = new LinkedHashSet<>();

    /** Players whose cosmetics are hidden. */
    public final Set<UUID> hiddenPlayers = new LinkedHashSet<>();

    /**
     * Fills all five slots with EMPTY, so fromJson can set() by index and a blank slot is never
     * absent.
     */
    public WardrobeState() {
        for (int i = 0; i < 5; i++) {
            outfits.add(Loadout.EMPTY);
        }
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("loadout", loadout.toJson());

        // Written in slot order; fromJson reads them back by position.
        JsonArray slots = new JsonArray();
        for (Loadout outfit : outfits) {
            slots.add(outfit.toJson());
        }
        json.add("outfits", slots);

        JsonArray fav = new JsonArray();
        for (Identifier id : favorites) {
            fav.add(id.toString());
        }
        json.add("favorites", fav);

        JsonArray hidden = new JsonArray();
        for (UUID uuid : hiddenPlayers) {
            hidden.add(uuid.toString());
        }
        json.add("hiddenPlayers", hidden);
        return json;
    }

    /**
     * Reads a state, skipping missing or malformed entries; a null object gives the defaults.
     */
    public static WardrobeState fromJson(JsonObject json) {
        WardrobeState state = new WardrobeState();
        if (json == null) {
            return state;
        }

        // A missing or non-object loadout leaves the wearer with Loadout.EMPTY.
        JsonElement loadout = json.get("loadout");
        if (loadout != null && loadout.isJsonObject()) {
            state.loadout = Loadout.fromJson(loadout.getAsJsonObject());
        }

        JsonElement outfits = json.get("outfits");
        if (outfits != null && outfits.isJsonArray()) {
            // The index advances for every element, objects or not. For [{a}, 3, {b}], slots 0 and
            // 2 are filled and slot 1 stays EMPTY, so later outfits keep their places. Elements
            // past the fifth are ignored.
            int slot = 0;
            for (JsonElement e : outfits.getAsJsonArray()) {
                if (slot >= 5) {
                    break;
                }
                if (e.isJsonObject()) {
                    state.outfits.set(slot, Loadout.fromJson(e.getAsJsonObject()));
                }
                slot++;
            }
        }

        JsonElement favorites = json.get("favorites");
        if (favorites != null && favorites.isJsonArray()) {
            for (JsonElement e : favorites.getAsJsonArray()) {
                // Non-string entries and strings that do not parse as identifiers are dropped.
                // Duplicates collapse, and each keeps its first position.
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    Identifier id = Identifier.tryParse(e.getAsString());
                    if (id != null) {
                        state.favorites.add(id);
                    }
                }
            }
        }

        JsonElement hidden = json.get("hiddenPlayers");
        if (hidden != null && hidden.isJsonArray()) {
            for (JsonElement e : hidden.getAsJsonArray()) {
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    try {
                        // Duplicate UUIDs collapse into one entry, kept in first-seen order.
                        state.hiddenPlayers.add(UUID.fromString(e.getAsString()));
                    } catch (IllegalArgumentException ignored) {
                        // Entries that are not UUIDs are skipped.
                    }
                }
            }
        }
        return state;
    }
}

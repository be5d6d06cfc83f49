/*
 * Holds the client's wardrobe settings as public mutable fields and keeps one shared copy, created
 * on the first call to get() from syrifen.json in the Fabric config directory. load() reads that
 * file through parse(), which takes each key on its own and falls back to the field's default when
 * the key is absent or has the wrong type. toJson() and save() write the same keys back. Changes
 * to the shared copy last only in memory until save() is called.
 */
package cz.syrifen.mod.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.SyrifenMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The persistent client configuration of the wardrobe, stored in {@code config/syrifen.json}.
 */
public final class WardrobeConfig {

    /**
     * Pretty printing writes the file indented, one key per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set only by get(); calling load() directly returns a separate object that get() will not
     * see.
     */
    private static WardrobeConfig instance;

    public boolean showMyCosmetics = true;
    public boolean showOthersCosmetics = true;
    public boolean showEmotes = true;
    public boolean showEmoteBubbles = true;
    public boolean showLiveBadge = true;

    public boolean liveNotices = true;

    /** Clamped to 16..128 when read. */
    public int renderDistance = 64;

    /** Clamped to 1..64 when read. */
    public int maxRenderedPlayers = 24;

    public boolean animations = true;

    /** What to do with a hat when a helmet is worn. */
    public HelmetRule hatWithHelmet = HelmetRule.HIDE_HAT;

    public boolean hideWingsWithElytra = true;

    public boolean relayEnabled = true;

    public boolean hubEnabled = true;

    public String hubUrl = "";

    public boolean autoUpdate = true;

    public boolean debug = false;

    /**
     * The first call reads the file, or creates it. Later calls return the same object, so a
     * change made through one caller is seen by all of them.
     */
    public static synchronized WardrobeConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("syrifen.json");
    }

    public static WardrobeConfig load() {
        return load(path());
    }

    /**
     * A missing file is created with the defaults; an unreadable one is logged and the defaults
     * are used without overwriting it.
     */
    public static WardrobeConfig load(Path file) {
        WardrobeConfig config = new WardrobeConfig();
        // With no file, the defaults are written out first. A failed write is only logged, so the
        // defaults are returned either way.
        if (!Files.exists(file)) {
            config.save(file);
            return config;
        }
        try {
            // A root that is not a JSON object makes getAsJsonObject throw, and that lands in the
            // catch below. The file is left untouched.
            return parse(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        } catch (Exception e) {
            SyrifenMod.LOGGER.warn("Could not read {}, using the defaults", file.getFileName(), e);
            return config;
        }
    }

    /**
     * Every field starts from its initializer, so a key that is missing or unreadable keeps that
     * default. For example, "renderDistance": 500 becomes 128, while "renderDistance": "abc" fails
     * getAsInt and stays 64.
     */
    public static WardrobeConfig parse(JsonObject json) {
        WardrobeConfig c = new WardrobeConfig();
        c.showMyCosmetics = bool(json, "showMyCosmetics", c.showMyCosmetics);
        c.showOthersCosmetics = bool(json, "showOthersCosmetics", c.showOthersCosmetics);
        c.showEmotes = bool(json, "showEmotes", c.showEmotes);
        c.showEmoteBubbles = bool(json, "showEmoteBubbles", c.showEmoteBubbles);
        c.showLiveBadge = bool(json, "showLiveBadge", c.showLiveBadge);
        c.liveNotices = bool(json, "liveNotices", c.liveNotices);
        c.renderDistance = clamp(integer(json, "renderDistance", c.renderDistance), 16, 128);
        c.maxRenderedPlayers = clamp(integer(json, "maxRenderedPlayers", c.maxRenderedPlayers), 1, 64);
        c.animations = bool(json, "animations", c.animations);
        // Matched against the enum constant names, ignoring case. An unknown name keeps HIDE_HAT.
        c.hatWithHelmet = helmetRule(json, c.hatWithHelmet);
        c.hideWingsWithElytra = bool(json, "hideWingsWithElytra", c.hideWingsWithElytra);
        c.relayEnabled = bool(json, "relayEnabled", c.relayEnabled);
        c.hubEnabled = bool(json, "hubEnabled", c.hubEnabled);
        // Surrounding whitespace is stripped, so a URL written with padding is stored without it.
        c.hubUrl = string(json, "hubUrl", c.hubUrl).strip();
        c.autoUpdate = bool(json, "autoUpdate", c.autoUpdate);
        c.debug = bool(json, "debug", c.debug);
        return c;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("showMyCosmetics", showMyCosmetics);
        json.addProperty("showOthersCosmetics", showOthersCosmetics);
        json.addProperty("showEmotes", showEmotes);
        json.addProperty("showEmoteBubbles", showEmoteBubbles);
        json.addProperty("showLiveBadge", showLiveBadge);
        json.addProperty("liveNotices", liveNotices);
        json.addProperty("renderDistance", renderDistance);
        json.addProperty("maxRenderedPlayers", maxRenderedPlayers);
        json.addProperty("animations", animations);
        // Stored as the enum constant name, which is the form helmetRule() matches when reading it
        // back.
        json.addProperty("hatWithHelmet", hatWithHelmet.name());
        json.addProperty("hideWingsWithElytra", hideWingsWithElytra);
        json.addProperty("relayEnabled", relayEnabled);
        json.addProperty("hubEnabled", hubEnabled);
        json.addProperty("hubUrl", hubUrl);
        json.addProperty("autoUpdate", autoUpdate);
        json.addProperty("debug", debug);
        return json;
    }

    public synchronized void save() {
        save(path());
    }

    public synchronized void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            // Replaces the whole file with the current fields. An IOException is logged and not
            // rethrown, so callers cannot tell that the write failed.
            Files.writeString(file, GSON.toJson(toJson()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SyrifenMod.LOGGER.error("Could not write {}", file.getFileName(), e);
        }
    }

    private static HelmetRule helmetRule(JsonObject json, HelmetRule fallback) {
        String raw = string(json, "hatWithHelmet", fallback.name());
        for (HelmetRule rule : HelmetRule.values()) {
            if (rule.name().equalsIgnoreCase(raw)) {
                return rule;
            }
        }
        return fallback;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Only a real JSON boolean is accepted. A string "true" or the number 1 gives the fallback.
     */
    private static boolean bool(JsonObject json, String key, boolean fallback) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                ? e.getAsBoolean()
                : fallback;
    }

    /**
     * Gson's getAsInt also parses a numeric string such as "40" and cuts off a fractional part, so
     * 3.7 reads as 3. Anything it cannot convert, JSON null included, throws and gives the
     * fallback.
     */
    private static int integer(JsonObject json, String key, int fallback) {
        try {
            return json.has(key) ? json.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String string(JsonObject json, String key, String fallback) {
        try {
            return json.has(key) ? json.get(key).getAsString() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

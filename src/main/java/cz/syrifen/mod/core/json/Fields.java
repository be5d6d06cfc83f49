package cz.syrifen.mod.core.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

/**
 * A typed view of one JSON object at a path such as {@code geometry.parts[0]}. Every getter
 * reports a wrong value into the {@link Issues} and answers its fallback; a missing key or a
 * JSON null reads as absent, except for {@link #has}.
 */
public final class Fields {

    private final JsonObject object;
    private final String path;
    private final Issues issues;

    public Fields(JsonObject object, String path, Issues issues) {
        this.object = object;
        this.path = path;
        this.issues = issues;
    }

    /** The top level of a file; null, with an error, when it is not a JSON object. */
    public static Fields root(String json, Issues issues) {
        JsonElement element;
        try {
            element = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            issues.error("", "not valid JSON: " + e.getMessage());
            return null;
        }
        if (!element.isJsonObject()) {
            issues.error("", "the top level must be a JSON object");
            return null;
        }
        return new Fields(element.getAsJsonObject(), "", issues);
    }

    /** The path of a key in this object. */
    public String path(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    public Issues issues() {
        return issues;
    }

    public void error(String key, String message) {
        issues.error(path(key), message);
    }

    public void warn(String key, String message) {
        issues.warn(path(key), message);
    }

    /** Whether the key is there, even with a JSON null. */
    public boolean has(String key) {
        return object.has(key);
    }

    public JsonElement element(String key) {
        return object.get(key);
    }

    public Set<Map.Entry<String, JsonElement>> entries() {
        return object.entrySet();
    }

    /** A whole number within [min, max]; otherwise an error and the fallback. */
    public int integer(String key, int fallback, int min, int max) {
        JsonElement value = present(key);
        if (value == null) return fallback;
        Double d = asNumber(value);
        if (d == null || d != Math.rint(d)) {
            error(key, "expected a whole number");
            return fallback;
        }
        if (d < min || d > max) {
            error(key, "must be between " + min + " and " + max);
            return fallback;
        }
        return d.intValue();
    }

    /** A number within [min, max]; otherwise an error and the fallback. */
    public double number(String key, double fallback, double min, double max) {
        JsonElement value = present(key);
        if (value == null) return fallback;
        Double d = asNumber(value);
        if (d == null) {
            error(key, "expected a number");
            return fallback;
        }
        if (d < min || d > max) {
            error(key, "must be between " + text(min) + " and " + text(max));
            return fallback;
        }
        return d;
    }

    public boolean bool(String key, boolean fallback) {
        JsonElement value = present(key);
        if (value == null) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            error(key, "expected true or false");
            return fallback;
        }
        return value.getAsBoolean();
    }

    /** The text, or null when absent or not a string (the latter with an error). */
    public String string(String key) {
        JsonElement value = present(key);
        if (value == null) return null;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            error(key, "expected a string");
            return null;
        }
        return value.getAsString();
    }

    /** The text, or the fallback when absent or not a string. */
    public String string(String key, String fallback) {
        String value = string(key);
        return value == null ? fallback : value;
    }

    /** The text; null with an error when absent. */
    public String requiredString(String key) {
        if (present(key) == null) {
            error(key, "is required");
            return null;
        }
        return string(key);
    }

    /** The child object; null when absent (an error if required) or not an object. */
    public Fields object(String key, boolean required) {
        JsonElement value = present(key);
        if (value == null) {
            if (required) error(key, "is required");
            return null;
        }
        if (!value.isJsonObject()) {
            error(key, "expected an object");
            return null;
        }
        return new Fields(value.getAsJsonObject(), path(key), issues);
    }

    /** The array; null when absent (an error if required) or not an array. */
    public JsonArray array(String key, boolean required) {
        JsonElement value = present(key);
        if (value == null) {
            if (required) error(key, "is required");
            return null;
        }
        if (!value.isJsonArray()) {
            error(key, "expected an array");
            return null;
        }
        return value.getAsJsonArray();
    }

    /** Exactly {@code count} numbers within [min, max]; the fallback when absent or wrong. */
    public float[] floats(String key, int count, float[] fallback, float min, float max) {
        JsonElement value = present(key);
        float[] result = value == null ? null : floats(value, path(key), count, min, max);
        return result == null ? fallback : result;
    }

    /** Exactly {@code count} numbers within [min, max]; null with an error at {@code path}. */
    public float[] floats(JsonElement value, String path, int count, float min, float max) {
        float[] result = new float[count];
        JsonArray array = value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
        boolean ok = array != null && array.size() == count;
        for (int i = 0; ok && i < count; i++) {
            Double d = asNumber(array.get(i));
            ok = d != null && d >= min && d <= max;
            if (ok) result[i] = d.floatValue();
        }
        if (ok) return result;
        issues.error(path, "expected " + count + " numbers between " + text(min) + " and " + text(max));
        return null;
    }

    private JsonElement present(String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    /** A finite JSON number, else null. */
    private static Double asNumber(JsonElement value) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
        double d = value.getAsDouble();
        return Double.isFinite(d) ? d : null;
    }

    private static String text(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }
}

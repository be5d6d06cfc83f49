// Stand-in for DataFixerUpper's interface: only what Syrifen+ calls. The stand-in's one format is JSON (gson).
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Reads a value from JSON. */
@FunctionalInterface
public interface Codec<A> {

    Codec<String> STRING = json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Not a string: " + json);
        }
        return json.getAsString();
    };

    /** @throws IllegalArgumentException when {@code json} is not such a value */
    A parse(JsonElement json);
}

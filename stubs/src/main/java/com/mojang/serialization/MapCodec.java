// Stand-in for DataFixerUpper's class: only what Syrifen+ calls. The stand-in's one format is JSON (gson).
package com.mojang.serialization;

import com.google.gson.JsonObject;

/** Reads a value from the fields of a JSON object. */
public abstract class MapCodec<A> {

    /** A codec of no fields that always gives {@code value}. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject fields) {
                return value;
            }
        };
    }

    /** @throws IllegalArgumentException when the fields do not make such a value */
    public abstract A decode(JsonObject fields);
}

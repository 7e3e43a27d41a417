// Stand-in for Mojang's com.mojang.serialization.MapCodec: reads and writes the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Works on a Gson JsonObject directly, where the public MapCodec reads and writes through
 * DynamicOps and so serves any format.
 */
public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject into);

    public abstract A decode(JsonObject from);

    /** Writes nothing and reads a fresh value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public void encode(A a, JsonObject into) {}
            @Override public A decode(JsonObject from) { return value.get(); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, (JsonElement json) -> {
            if (!json.isJsonObject()) throw new IllegalStateException("Not an object: " + json);
            return decode(json.getAsJsonObject());
        });
    }
}

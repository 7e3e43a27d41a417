// Stand-in for Mojang's com.mojang.serialization.Codec: encodes values to and decodes them from Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(JsonPrimitive::new,
            j -> primitive(j).isBoolean() ? j.getAsBoolean() : number(j).intValue() != 0);
    Codec<Integer> INT = of(JsonPrimitive::new, j -> number(j).intValue());
    Codec<Long> LONG = of(JsonPrimitive::new, j -> number(j).longValue());
    Codec<String> STRING = of(JsonPrimitive::new, j -> primitive(j).getAsString());

    /** Writes the value; throws when it cannot be written. */
    JsonElement toJson(A value);

    /** Reads a value; throws when the JSON does not fit. */
    A fromJson(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> write, Function<JsonElement, A> read) {
        return new Codec<>() {
            @Override public JsonElement toJson(A value) { return write.apply(value); }
            @Override public A fromJson(JsonElement json) { return read.apply(json); }
        };
    }

    private static JsonPrimitive primitive(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) throw new IllegalStateException("Not a primitive: " + json);
        return json.getAsJsonPrimitive();
    }

    private static Number number(JsonElement json) {
        JsonPrimitive p = primitive(json);
        if (!p.isNumber()) throw new IllegalStateException("Not a number: " + json);
        return p.getAsNumber();
    }

    /**
     * ops is ignored: the value always goes to Gson JSON and is cast to T, and any thrown
     * exception becomes the error, where the public Codec encodes through whatever DynamicOps it
     * is given.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success((T) toJson(value));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    /**
     * input is cast to JsonElement whatever ops is, so input of another type fails with a
     * ClassCastException that is caught into an error result.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(fromJson((JsonElement) input));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new UnboundedMapCodec<>(keyCodec, elementCodec);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A a : list) array.add(element.toJson(a));
            return array;
        }, json -> {
            if (!json.isJsonArray()) throw new IllegalStateException("Not a list: " + json);
            List<A> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(element.fromJson(e));
            return List.copyOf(list);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.toJson(from.apply(s)), json -> to.apply(self.fromJson(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, JsonObject into) { into.add(name, self.toJson(value)); }

            @Override public A decode(JsonObject from) {
                JsonElement e = from.get(name);
                if (e == null) throw new IllegalStateException("No key " + name + " in " + from);
                return self.fromJson(e);
            }
        };
    }

    /** A missing field reads as the default, and the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, JsonObject into) {
                if (!Objects.equals(value, defaultValue)) into.add(name, self.toJson(value));
            }

            @Override public A decode(JsonObject from) {
                JsonElement e = from.get(name);
                return e == null || e.isJsonNull() ? defaultValue : self.fromJson(e);
            }
        };
    }
}

// Stand-in for Mojang's com.mojang.serialization.codecs.UnboundedMapCodec: a map as a JSON object with string keys.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> elementCodec;

    public UnboundedMapCodec(Codec<K> keyCodec, Codec<V> elementCodec) {
        this.keyCodec = keyCodec;
        this.elementCodec = elementCodec;
    }

    @Override
    public JsonElement toJson(Map<K, V> map) {
        JsonObject object = new JsonObject();
        map.forEach((k, v) -> object.add(keyCodec.toJson(k).getAsString(), elementCodec.toJson(v)));
        return object;
    }

    @Override
    public Map<K, V> fromJson(JsonElement json) {
        // Input that is not a JSON object throws here, whereas Mojang's codec reports the failure
        // as an error result instead.
        if (!json.isJsonObject()) throw new IllegalStateException("Not a map: " + json);
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
            map.put(keyCodec.fromJson(new JsonPrimitive(e.getKey())), elementCodec.fromJson(e.getValue()));
        return Collections.unmodifiableMap(map);
    }
}

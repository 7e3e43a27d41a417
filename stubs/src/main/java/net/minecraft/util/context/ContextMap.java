// Stand-in for Minecraft's net.minecraft.util.context.ContextMap: typed values by ContextKey (e.g. loot parameters).
package net.minecraft.util.context;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ContextMap {
    private final Map<ContextKey<?>, Object> values;

    private ContextMap(Map<ContextKey<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(ContextKey<T> key) {
        return (T) values.get(key);
    }

    public static final class Builder {
        private final Map<ContextKey<?>, Object> values = new HashMap<>();

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            values.put(key, value);
            return this;
        }

        /**
         * Checks nothing here; Minecraft's create takes a ContextKeySet and throws when a required
         * key is missing.
         */
        public ContextMap create() {
            return new ContextMap(Map.copyOf(values));
        }
    }
}

// Stand-in for Minecraft's net.minecraft.core.Holder: a value, with its registry entry when it has one.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value outside any registry: it is in no tag. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return false; }
    }

    /** A value of a registry; its key and tags come from the registry when asked. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final T value;

        public Reference(Registry<T> owner, T value) {
            this.owner = owner;
            this.value = value;
        }

        @Override public T value() { return value; }

        public ResourceKey<T> key() {
            return owner.getResourceKey(value).orElseThrow(() -> new IllegalStateException("Unregistered: " + value));
        }

        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(tag, value); }
    }
}

// Stand-in for Minecraft's net.minecraft.core.Registry: a table of game objects keyed by id, with their tags (from the tag files).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultKey;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new HashMap<>();
    private boolean frozen;

    /** defaultKey names the value given for unknown ids (null: none). */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Null for an unregistered value even with a defaultKey; Minecraft's defaulted registry
     * returns the default key.
     */
    public @Nullable Identifier getKey(T value) {
        ResourceKey<T> k = keys.get(value);
        return k == null ? null : k.identifier();
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(keys.get(value)); }

    public @Nullable T getValue(@Nullable Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    /**
     * Always a new Reference, so key() throws for unregistered values; Minecraft returns a Direct
     * holder for those.
     */
    public Holder<T> wrapAsHolder(T value) { return new Holder.Reference<>(this, value); }

    /** Adds a value; throws after freeze() or for a taken id. */
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (frozen || byId.containsKey(k.identifier()))
            throw new IllegalStateException((frozen ? "Frozen: " : "Duplicate: ") + k);
        byId.put(k.identifier(), value);
        keys.put(value, k);
        return new Holder.Reference<>(this, value);
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    /** Sets the ids a tag holds, in place of its tag files. */
    public void bindTag(TagKey<T> tag, Collection<Identifier> ids) { tags.put(tag, Set.copyOf(ids)); }

    public boolean isInTag(TagKey<T> tag, T value) {
        Identifier id = getKey(value);
        Set<Identifier> ids = tags.get(tag);
        return id != null && (ids != null ? ids : TagLoader.ids(tag)).contains(id);
    }
}

// Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to registries by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup {
    interface Provider {
        <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

        /**
         * Returns the Registry itself, not Minecraft's RegistryLookup view.
         */
        default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }
    }
}

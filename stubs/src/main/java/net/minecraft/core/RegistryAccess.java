// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: finds registries by their key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The registries held in a registry of registries (such as BuiltInRegistries.REGISTRY). */
    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.getValue(key.identifier()));
            }
        };
    }
}

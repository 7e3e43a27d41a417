// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("air"))));

    private Items() {
    }
}

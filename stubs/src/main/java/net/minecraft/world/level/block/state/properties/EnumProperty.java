// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: a property over some enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        // An empty list is accepted here, where the game throws.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, List<T> values) {
        return new EnumProperty<>(name, clazz, values);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }
}

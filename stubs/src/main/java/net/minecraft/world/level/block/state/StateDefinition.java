// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: every state of an owner, one per property combination.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<Map<Property<?>, Comparable<?>>, S> states;

    private StateDefinition(O owner, Map<Map<Property<?>, Comparable<?>>, S> states) {
        this.owner = owner;
        this.states = states;
    }

    public S any() {
        return states.values().iterator().next();
    }

    public List<S> getPossibleStates() {
        return List.copyOf(states.values());
    }

    /** The state holding exactly these values. */
    S getState(Map<Property<?>, Comparable<?>> values) {
        S state = states.get(values);
        if (state == null) throw new IllegalArgumentException("No state " + values + " for " + owner);
        return state;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Properties are added unchecked; the game's builder throws on a duplicate or
            // malformed name and on a property with fewer than two values.
            Collections.addAll(properties, added);
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(Map.of());
            // Combinations follow the order properties were added, where the game orders
            // properties by name.
            for (Property<?> property : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
                        map.put(property, value);
                        next.add(Map.copyOf(map));
                    }
                }
                combos = next;
            }
            Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) states.put(combo, factory.apply(owner, combo));
            return new StateDefinition<>(owner, states);
        }
    }
}

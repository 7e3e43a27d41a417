// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer: an entry giving one thing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.IntFunction;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected LootPoolSingletonContainer(int weight) {
        super(weight);
    }

    /**
     * The constructor gets only the weight, while Minecraft's entry constructor also gets quality,
     * conditions and functions.
     */
    protected static Builder<?> simpleBuilder(IntFunction<LootPoolSingletonContainer> constructor) {
        return new DummyBuilder(constructor);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }
    }

    static final class DummyBuilder extends Builder<DummyBuilder> {
        private final IntFunction<LootPoolSingletonContainer> constructor;

        DummyBuilder(IntFunction<LootPoolSingletonContainer> constructor) {
            this.constructor = constructor;
        }

        @Override
        protected DummyBuilder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return constructor.apply(weight);
        }
    }
}

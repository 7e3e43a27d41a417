// Stand-in for YACL 3's dev.isxander.yacl3.api.Option: one bound setting with a pending value.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final ControllerBuilder<T> controller;
    private T pendingValue;

    private Option(Builder<T> b) {
        this.name = b.name;
        this.description = b.description;
        this.defaultValue = b.defaultValue;
        this.getter = b.getter;
        this.setter = b.setter;
        this.pendingValue = getter.get();
        this.controller = b.controller.apply(this);
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public Component name() {
        return name;
    }

    public OptionDescription description() {
        return description;
    }

    public ControllerBuilder<T> controller() {
        return controller;
    }

    public T pendingValue() {
        return pendingValue;
    }

    public void requestSet(T value) {
        pendingValue = value;
    }

    public void requestSetDefault() {
        pendingValue = defaultValue;
    }

    /** Writes the pending value through the binding's setter. */
    public void applyValue() {
        // Writes even an unchanged value; the public Option writes only when the pending value
        // differs from the bound one, and reports whether it did.
        setter.accept(pendingValue);
    }

    public static final class Builder<T> {
        private Component name;
        private OptionDescription description = OptionDescription.of();
        private T defaultValue;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter) {
            this.defaultValue = def;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            if (name == null || getter == null || controller == null) {
                throw new IllegalStateException("Option needs a name, a binding and a controller");
            }
            return new Option<>(this);
        }
    }
}

// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.EnumControllerBuilder: cycles an enum's values.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.network.chat.Component;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;
    private ValueFormatter<E> formatter;

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> formatValue(ValueFormatter<E> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public E next(E value) {
        E[] values = enumClass.getEnumConstants();
        return values[(value.ordinal() + 1) % values.length];
    }

    @Override
    public Component format(E value) {
        return formatter != null ? formatter.format(value) : Component.literal(value.name());
    }

    @Override
    public Option<E> option() {
        return option;
    }
}

// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.ControllerBuilder: how an option is edited.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.network.chat.Component;

public interface ControllerBuilder<T> {
    Option<T> option();

    /** What a click on the option's widget makes of the value (the stand-in's widgets step through values). */
    default T next(T value) {
        return value;
    }

    /** The value as the widget shows it. */
    default Component format(T value) {
        return Component.literal(String.valueOf(value));
    }
}

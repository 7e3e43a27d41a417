// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.TickBoxControllerBuilder: an on/off box.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public record TickBoxControllerBuilder(Option<Boolean> option) implements ControllerBuilder<Boolean> {

    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder(option);
    }

    @Override
    public Boolean next(Boolean value) {
        return !value;
    }
}

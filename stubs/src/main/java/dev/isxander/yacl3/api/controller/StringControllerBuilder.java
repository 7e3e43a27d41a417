// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.StringControllerBuilder: a text field.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public record StringControllerBuilder(Option<String> option) implements ControllerBuilder<String> {

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder(option);
    }
}

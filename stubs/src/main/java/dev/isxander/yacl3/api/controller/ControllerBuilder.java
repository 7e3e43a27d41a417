// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.ControllerBuilder: how an option is edited.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public interface ControllerBuilder<T> {
    Option<T> option();
}

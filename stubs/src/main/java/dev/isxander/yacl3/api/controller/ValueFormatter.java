// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.ValueFormatter.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ValueFormatter<T> {
    Component format(T value);
}

// Stand-in for YACL 3's dev.isxander.yacl3.api.OptionDescription: the lines shown under an option.
package dev.isxander.yacl3.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public record OptionDescription(List<Component> text) {

    public static OptionDescription of(Component... description) {
        return new OptionDescription(List.of(description));
    }
}

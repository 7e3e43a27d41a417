// Stand-in for YACL 3's dev.isxander.yacl3.api.ConfigCategory.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Loose options stay in their own list here, whereas YACL puts them into an unnamed root group
 * placed ahead of the named groups.
 */
public record ConfigCategory(Component name, List<Option<?>> options, List<OptionGroup> groups) {

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Component name;
        private final List<Option<?>> options = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            if (name == null) throw new IllegalStateException("Category name must not be null");
            return new ConfigCategory(name, List.copyOf(options), List.copyOf(groups));
        }
    }
}

// Stand-in for YACL 3's dev.isxander.yacl3.api.YetAnotherConfigLib: a built config and its screen.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public record YetAnotherConfigLib(Component title, List<ConfigCategory> categories, Runnable saveFunction) {

    public static Builder createBuilder() {
        return new Builder();
    }

    public Screen generateScreen(@Nullable Screen parent) {
        return new YACLScreen(this, parent);
    }

    public static final class Builder {
        private Component title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable save = () -> {};

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder save(Runnable saveFunction) {
            this.save = saveFunction;
            return this;
        }

        public YetAnotherConfigLib build() {
            // Only the title is checked here; the public builder also refuses to build with no
            // categories.
            if (title == null) throw new IllegalStateException("Title must not be null");
            return new YetAnotherConfigLib(title, List.copyOf(categories), save);
        }
    }
}

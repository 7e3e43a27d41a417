// Stand-in for YACL 3's dev.isxander.yacl3.gui.YACLScreen: a plain screen of the options, two to a row; a click
// steps an option's pending value, Save applies them all and runs the save callback, Done returns to the parent.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    public final @Nullable Screen parent;

    public YACLScreen(YetAnotherConfigLib config, @Nullable Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    public List<Option<?>> options() {
        List<Option<?>> options = new ArrayList<>();
        for (var category : config.categories()) {
            options.addAll(category.options());
            category.groups().forEach(group -> options.addAll(group.options()));
        }
        return options;
    }

    @Override
    protected void init() {
        var options = options();
        for (int i = 0; i < options.size(); i++) {
            var option = options.get(i);
            addRenderableWidget(Button.builder(label(option), b -> {
                step(option);
                rebuildWidgets();
            }).bounds(width / 2 - 205 + i % 2 * 210, 24 + i / 2 * 22, 200, 20).build());
        }
        addRenderableWidget(Button.builder(Component.translatable("yacl.gui.save"), b -> save())
                .bounds(width / 2 - 155, height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 5, height - 26, 150, 20).build());
    }

    private static <T> Component label(Option<T> option) {
        return Component.literal(option.name().getString() + ": " + option.controller().format(option.pendingValue()).getString());
    }

    /**
     * Each option is one button that steps its pending value through the controller's next; YACL
     * instead gives every controller its own widget, such as a text field or slider.
     */
    private static <T> void step(Option<T> option) {
        option.requestSet(option.controller().next(option.pendingValue()));
    }

    private void save() {
        options().forEach(Option::applyValue);
        config.saveFunction().run();
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }
}

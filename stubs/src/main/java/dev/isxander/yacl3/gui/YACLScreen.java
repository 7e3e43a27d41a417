// Stand-in for YACL 3's dev.isxander.yacl3.gui.YACLScreen: the screen generateScreen opens.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.annotations.Nullable;

public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    public final @Nullable Screen parent;

    public YACLScreen(YetAnotherConfigLib config, @Nullable Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }
}

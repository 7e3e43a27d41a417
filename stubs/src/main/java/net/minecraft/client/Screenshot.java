// Stand-in for Minecraft's net.minecraft.client.Screenshot: saves the (blank, since nothing is drawn) frame as a PNG.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> messages) {
        var file = new File(new File(gameDirectory, "screenshots"), name);
        try (var image = new NativeImage(Math.max(1, target.width / downscale), Math.max(1, target.height / downscale), true)) {
            // The file is written and the message sent before grab returns, whereas Minecraft
            // writes the screenshot on a background I/O thread.
            image.writeToFile(file.toPath());
            messages.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            messages.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
}

package com.torrivio.retro64plus.client;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** The desktop's open-file dialog, shown off the client thread so the game keeps drawing. */
public final class FilePicker {
    /** Set while a dialog is up; one at a time. */
    private static volatile boolean open;

    private FilePicker() {}

    public static boolean isOpen() {
        return open;
    }

    /**
     * Shows the dialog with the given filter patterns (e.g. *.z64). The chosen file is handed to
     * onChosen on the client thread; a cancelled dialog calls nothing.
     */
    public static void open(String title, String[] patterns, String description, Consumer<Path> onChosen) {
        open = true;
        Thread thread = new Thread(() -> {
            String chosen;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(patterns.length);
                for (String pattern : patterns) {
                    filters.put(stack.UTF8(pattern));
                }
                filters.flip();
                chosen = TinyFileDialogs.tinyfd_openFileDialog(title, null, filters, description, false);
            } finally {
                open = false;
            }
            if (chosen != null) {
                Minecraft.getInstance().execute(() -> onChosen.accept(Path.of(chosen)));
            }
        }, "Retro64Plus file picker");
        // A dialog left open doesn't keep the game from quitting.
        thread.setDaemon(true);
        thread.start();
    }
}

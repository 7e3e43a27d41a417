// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client's state, task queue, tick and frame (no window).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.entity.player.Input;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread;
    private volatile boolean running = true;
    private final SoundEngine soundEngine = new SoundEngine();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gameThread = Thread.currentThread();
        instance = this;
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The integrated server pauses while a pausing screen is open. */
    public boolean isPaused() {
        var screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs at once on the game thread, otherwise queues for it. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Always queues, to run at the next task drain. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the client tick calls it. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Opens the sound device, makes the renderers and shows the initial screens (the game's start). */
    public void start() {
        soundEngine.open();
        gameRenderer.createRenderers();
        openInitialScreens();
    }

    /** Each initial screen gets the opening of the next one as its "done"; the last closes to the game. */
    private void openInitialScreens() {
        List<Function<Runnable, Screen>> screens = new ArrayList<>();
        gui.addInitialScreens(screens);
        Runnable next = () -> gui.setScreen(null);
        for (var screen : screens.reversed()) {
            Runnable after = next;
            next = () -> gui.setScreen(screen.apply(after));
        }
        next.run();
    }

    /** One client tick: tasks, the connection (the server's view), the screen, the level's entities unless paused,
     *  then the loaders' end-of-tick hooks. */
    public void tick() {
        runAllTasks();
        if (connection != null) connection.tick();
        if (gui.screen() != null) gui.screen().tick();
        if (level != null && !isPaused()) level.tickEntities();
        // The game's own key clicks are used up each tick; the player's input is the movement keys held.
        for (var key : options.keyMappings) {
            while (key.getCategory() == KeyMapping.Category.MOVEMENT && key.consumeClick()) {
                // A click on a movement key does nothing of its own.
            }
        }
        if (player != null) {
            player.input.keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                    options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        }
        // What Fabric's and NeoForge's own hooks into the tick fire; only the running loader's mod listens.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** What the keyboard handler does with a key event: an open screen takes presses, else the key mappings. */
    public void keyPress(int key, boolean down) {
        var screen = gui.screen();
        if (screen != null && down) {
            screen.keyPressed(new KeyEvent(key, 0, 0));
        } else {
            KeyMapping.set(new InputConstants.Key(InputConstants.Type.KEYBOARD, key), down);
        }
    }

    /** One frame: the level's entities, the HUD and the screen. */
    public void renderFrame(float partialTick) {
        gameRenderer.render(this, partialTick);
    }

    public void stop() {
        running = false;
        soundEngine.close();
    }

    public boolean isRunning() {
        return running;
    }
}

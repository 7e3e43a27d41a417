package com.torrivio.retro64plus.sm64;

import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.sm64.lib.Libsm64;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * The process-wide libsm64 instance. {@code sm64_global_init} is slow, so
 * {@link #start} runs {@link #load} on its own thread; the accessors refuse
 * until loading has finished.
 */
public final class LibSM64 {

    public enum Status {
        /** {@link #start} hasn't been called. */
        NOT_STARTED,
        /** Initialising on the native-init thread. */
        LOADING,
        /** Ready; the iface and surface texture are set. */
        READY,
        /** This OS/arch has no bundled library. */
        UNSUPPORTED_SYSTEM,
        /** Loading failed (see {@link #error}). */
        FAILED }

    /**
     * Computed once at class load; on a system with no bundled library it is UNSUPPORTED_SYSTEM,
     * and start() never changes that.
     */
    private static volatile Status status = initialStatus();
    private static volatile @Nullable String error;
    private static volatile @Nullable CompletableFuture<Void> loading;

    // Only non-null once 'ready'
    private static Libsm64 lib;

    /** The texture atlas libsm64 fills from the ROM during init. */
    private static byte[] texture;

    /** Vanilla's power-meter art, read from the ROM. */
    private static RomHud.@Nullable PowerMeter powerMeter;

    /** The coin's spin frames and the counter's glyphs, read from the ROM. */
    private static RomHud.@Nullable CoinArt coinArt;

    /** The models read from the ROM, keyed by {@link RomModels.Kind}. */
    private static Map<RomModels.Kind, RomModels.Model> models = Map.of();

    /**
     * Written last in readAssets, so a thread that reads true also sees powerMeter, coinArt and
     * models as readAssets left them.
     */
    private static volatile boolean assetsRead;

    private static final Libsm64.DebugPrint DEBUG_PRINT =
            message -> Retro64Plus.LOGGER.debug("[libsm64] {}", message);

    private LibSM64() {}

    private static Status initialStatus() {
        return NativePlatform.current().isPresent() ? Status.NOT_STARTED : Status.UNSUPPORTED_SYSTEM;
    }

    public static Status status() {
        return status;
    }

    public static @Nullable String error() {
        return error;
    }

    /**
     * Idempotent: the first call starts the load on a daemon thread, every later one hands
     * back the same future.
     */
    public static synchronized CompletableFuture<Void> start(Rom.Loaded rom, Path modDir) {
        // Later calls get the first future even when it failed; there is no retry, and their rom
        // and modDir are ignored.
        if (loading != null) return loading;
        var platform = NativePlatform.current();
        if (platform.isEmpty()) {
            // Status is not touched here, so it stays UNSUPPORTED_SYSTEM as initialStatus set it.
            return loading = CompletableFuture.failedFuture(new IllegalStateException("unsupported system"));
        }
        status = Status.LOADING;
        // A fresh daemon thread per task, so a slow or hung init never keeps the JVM from exiting.
        loading = CompletableFuture.runAsync(() -> load(rom, modDir, platform.get()), runnable -> {
            Thread thread = new Thread(runnable, "Retro64 Plus native init");
            thread.setDaemon(true);
            thread.start();
        });
        return loading;
    }

    private static void load(Rom.Loaded rom, Path modDir, NativePlatform platform) {
        // Runs before the library load and outside its try, so the ROM art is read even when the
        // library then fails to load.
        readAssets(rom);
        try {
            Path library = Natives.extract(modDir, platform);
            Libsm64 loaded = Native.load(library.toAbsolutePath().toString(), Libsm64.class);
            int version = loaded.sm64_get_version();
            // Checked before sm64_global_init, so a mismatched library ends in FAILED with this
            // message rather than being called.
            if (version != Libsm64.SUPPORTED_VERSION) {
                throw new IllegalStateException("libsm64 reports version " + version
                        + ", expected " + Libsm64.SUPPORTED_VERSION);
            }

            // rom.data() is already big-endian from Rom.load, which is the form handed to the
            // native side.
            Memory romMemory = new Memory(rom.data().length);
            romMemory.write(0, rom.data(), 0, rom.data().length);
            Memory textureMemory = new Memory(Libsm64.TEXTURE_WIDTH * Libsm64.TEXTURE_HEIGHT * 4L);

            long start = System.nanoTime();
            loaded.sm64_global_init(romMemory, textureMemory, DEBUG_PRINT);
            // The array's length is the buffer size allocated above.
            texture = textureMemory.getByteArray(0, (int) textureMemory.size());
            // Assign iface before 'status=READY' (volatile) as there's a happens-before edge
            lib = loaded;
            Retro64Plus.LOGGER.info("libsm64 v{} ready ({} ms, ROM {})",
                    version, (System.nanoTime() - start) / 1_000_000, rom.path());
            // Written last: a reader that sees READY through lib(), texture() or powerMeter() also
            // sees lib and texture set.
            status = Status.READY;
        } catch (Throwable t) {
            Retro64Plus.LOGGER.error("Couldn't load libsm64", t);
            // Set before status, so a reader that sees FAILED also finds the message.
            error = t.getClass().getSimpleName() + ": " + t.getMessage();
            status = Status.FAILED;
            // Rethrown so the future completes exceptionally; checked ones are wrapped because the
            // Runnable can't throw them.
            throw t instanceof RuntimeException r ? r : new RuntimeException(t);
        }
    }

    /**
     * Best effort: whatever can't be read stays unset and callers fall back to the mod's own
     * look. Runs before the library load.
     */
    private static void readAssets(Rom.Loaded rom) {
        try {
            powerMeter = RomHud.powerMeter(rom.data());
        } catch (RuntimeException e) {
            Retro64Plus.LOGGER.warn("Couldn't read the power meter from the ROM; the hearts stay", e);
        }
        try {
            coinArt = RomHud.coinArt(rom.data());
        } catch (RuntimeException e) {
            Retro64Plus.LOGGER.warn("Couldn't read the coin from the ROM; coins use the mod's own look", e);
        }
        try {
            var errors = new ArrayList<Exception>();
            models = RomModels.load(rom.data(), errors);
            for (var e : errors) {
                Retro64Plus.LOGGER.warn("Couldn't read a model from the ROM; it uses the mod's own look", e);
            }
        } catch (RuntimeException e) {
            Retro64Plus.LOGGER.warn("Couldn't read the models from the ROM; they use the mod's own look", e);
        }
        assetsRead = true;
    }

    /**
     * Whether {@link #readAssets} has run. It happens at the start of {@link #load}.
     */
    public static boolean assetsRead() {
        return assetsRead;
    }

    public static Libsm64 lib() {
        if (status != Status.READY) throw new IllegalStateException("libsm64 is " + status);
        return lib;
    }

    public static RomHud.@Nullable PowerMeter powerMeter() {
        // Gated on READY even though readAssets sets it before the library load; after a failed
        // load this throws while coinArt() and model() still return art.
        if (status != Status.READY) throw new IllegalStateException("libsm64 is " + status);
        return powerMeter;
    }

    public static RomHud.@Nullable CoinArt coinArt() {
        // Null until readAssets has finished, and also when the coin couldn't be read.
        return assetsRead ? coinArt : null;
    }

    // Null when the ROM couldn't be read - callers draw their own then.
    public static RomModels.@Nullable Model model(RomModels.Kind kind) {
        return assetsRead ? models.get(kind) : null;
    }

    public static byte[] texture() {
        if (status != Status.READY) throw new IllegalStateException("libsm64 is " + status);
        return texture;
    }
}

package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.config.MarioMusic;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.sm64.lib.Libsm64;

import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC10;
import org.lwjgl.system.MemoryUtil;

/**
 * SM64's sound, played through OpenAL.
 *
 * sm64_audio_tick() renders 16-bit stereo samples at 32 kHz. MarioAudio pulls from that tick and keeps the rendered audio queued in
 * one head-relative OpenAL source, with its gain following the game's volume sliders.
 */
final class MarioAudio {
    // Frames of audio to keep queued at 32 kHz, about 69 ms; MAX_QUEUED is three times that.
    private static final int TARGET_QUEUED = 2200;
    /**
     * While more than this is queued, frame() renders nothing and that engine frame is dropped.
     */
    private static final int MAX_QUEUED = 6600;
    // After a stall, at most this many engine frames are rendered to catch up; the rest is skipped.
    private static final int MAX_CATCH_UP = 3;

    // Stretches sound positions, on top of the 110 SM64 units per block.
    private static final float DISTANCE_SCALE = 4f;

    // libsm64's sequence players.
    private static final int SEQ_PLAYER_LEVEL = 0;
    private static final int SEQ_PLAYER_ENV = 1;
    // SM64's star-collect jingle.
    private static final int SEQ_EVENT_CUTSCENE_COLLECT_STAR = 1;

    private static int source;
    private static long context;

    /**
     * Samples already rendered by the engine but not yet out of the source, one entry per library call.
     */
    private record Queued(int buffer, int frames) {
    }

    private static final ArrayDeque<Queued> QUEUE = new ArrayDeque<>();
    private static final ArrayDeque<Integer> FREE_BUFFERS = new ArrayDeque<>();
    // Interleaved stereo samples for one engine frame.
    private static final short[] SAMPLES = new short[Libsm64.AUDIO_BUFFER_SAMPLES];
    private static ShortBuffer upload;
    // The render position is clock-driven: three engine frames every two client ticks.
    private static long ticks, frames;
    private static boolean failed;
    private static int underruns;
    // The level song playing, -1 for none.
    private static int music = -1;
    // The cap song playing, -1 for none.
    private static int capMusic = -1;
    private static boolean capMusicFading;
    private static final int CAP_FADE_TICKS = 40;
    // The source slot for sounds at a world position.
    static final int WORLD_SOURCE = 63;

    private static final Vec3[] SOURCE_POSITIONS = new Vec3[Libsm64.SOUND_SOURCES];
    // The first of the eight slots entity sounds are spread over.
    static final int FIRST_ENEMY_SOURCE = 55;

    private MarioAudio() {
    }

    /**
     * Once per client tick: keep the queue full.
     */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (failed || LibSM64.status() != LibSM64.Status.READY || mc.level == null) {
            stop();
            return;
        }
        // Ticks don't advance while paused, so unpausing builds no backlog to catch up on.
        if (mc.isPaused()) return;
        // When Minecraft's sound engine restarts, the OpenAL context changes and every handle kept here is dead.
        long current = ALC10.alcGetCurrentContext();
        // Without a current context, every OpenAL call is skipped this tick.
        if (current == 0) return;
        // This has to run before open(), so the stale source name is dropped and a new one is made
        // in the current context.
        if (source != 0 && current != context) forgetContext();
        if (source == 0 && !open()) return;
        updateMusic();

        ticks++;
        // Example: ticks 1, 2, 3, 4 give targets 1, 3, 4, 6, so 20 ticks per second give 30 engine
        // frames.
        long target = ticks * 3 / 2;
        // Example: target 150 with frames at 140 jumps frames to 147, so only three frames are
        // rendered.
        if (target - frames > MAX_CATCH_UP) frames = target - MAX_CATCH_UP;
        while (frames < target) {
            frame(mc);
            frames += 1;
        }
        // The game's master and players volume sliders scale Mario's sound.
        AL10.alSourcef(source, AL10.AL_GAIN,
            mc.options.getSoundSourceVolume(SoundSource.MASTER) *
                mc.options.getSoundSourceVolume(SoundSource.PLAYERS));
    }

    /**
     * One engine frame of audio into the queue.
     */
    private static void frame(Minecraft mc) {
        reclaim();
        // A stopped source has played out its queue. It is rewound so the play check below can
        // start it again.
        if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED) {
            AL10.alSourceRewind(source);
            underruns++;
        }
        moveSources(mc.gameRenderer.mainCamera());
        int queued = queuedFrames();
        if (queued > MAX_QUEUED) return;

        int written = LibSM64.lib().sm64_audio_tick(queued, TARGET_QUEUED, SAMPLES);
        if (written <= 0) return;

        int buffer = FREE_BUFFERS.isEmpty() ? AL10.alGenBuffers() : FREE_BUFFERS.pop();
        // written counts stereo frames, two shorts each. It must stay within SAMPLES, which is
        // what upload was sized for.
        upload.clear().put(SAMPLES, 0, written * 2).flip();
        // Sample rate in Hz, matching the engine's output.
        AL10.alBufferData(buffer, AL10.AL_FORMAT_STEREO16, upload, Libsm64.AUDIO_SAMPLE_RATE);
        AL10.alSourceQueueBuffers(source, buffer);
        // QUEUE keeps the source's queue order. reclaim() relies on this, since unqueueing returns
        // the oldest buffer first.
        QUEUE.add(new Queued(buffer, written));

        // Start playing once half the target is queued.
        if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING &&
            queued + written >= TARGET_QUEUED / 2) AL10.alSourcePlay(source);
    }

    // A failure is logged, and Mario stays silent from then on.
    private static boolean open() {
        try {
            source = AL10.alGenSources();
            // Thrown so the catch below marks audio as failed, and tick() never retries.
            if (AL10.alGetError() != AL10.AL_NO_ERROR || source == 0) throw new IllegalStateException("no source");
            context = ALC10.alcGetCurrentContext();
            // Head-relative, at the listener.
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(source, AL10.AL_POSITION, 0, 0, 0);
            // Native memory, freed in stop() and forgetContext().
            upload = MemoryUtil.memAllocShort(SAMPLES.length);
            // The clock restarts with the source, so a reopened source doesn't try to catch up on
            // time spent closed.
            frames = 0;
            ticks = 0;
            return true;
        } catch (Throwable t) {
            Retro64Plus.LOGGER.error("Couldn't open an OpenAL source for SM64's sound; Mario stays silent", t);
            failed = true;
            source = 0;
            return false;
        }
    }

    /**
     * Idempotent.
     */
    private static void stop() {
        if (source == 0) return;
        // Names made under a context that is gone may belong to the game in the current one: only
        // the bookkeeping is dropped.
        if (ALC10.alcGetCurrentContext() != context) forgetContext();
        else {
            AL10.alSourceStop(source);
            reclaim();
            // Every buffer name is in QUEUE or in FREE_BUFFERS. Both are deleted before the source.
            for (Queued q : QUEUE) AL10.alDeleteBuffers(q.buffer);
            QUEUE.clear();
            while (!FREE_BUFFERS.isEmpty()) AL10.alDeleteBuffers(FREE_BUFFERS.pop());
            AL10.alDeleteSources(source);
            source = 0;
            MemoryUtil.memFree(upload);
            upload = null;
        }
        // Stop the songs while the engine still exists.
        if (LibSM64.status() == LibSM64.Status.READY) {
            if (music >= 0) LibSM64.lib().sm64_stop_background_music((short) music);
            if (capMusic >= 0) LibSM64.lib().sm64_stop_background_music((short) capMusic);
        }
        music = -1;
        capMusic = -1;
        Arrays.fill(SOURCE_POSITIONS, null);
    }

    /**
     * The old OpenAL context is gone, and the names made under it can't be deleted: drop the bookkeeping and let the source reopen
     * in the new context.
     */
    private static void forgetContext() {
        // Only OpenAL bookkeeping is dropped. The song and source-position state carries over to
        // the reopened source.
        QUEUE.clear();
        FREE_BUFFERS.clear();
        source = 0;
        MemoryUtil.memFree(upload);
        upload = null;
        Retro64Plus.LOGGER.info("Minecraft's sound engine restarted; SM64's sound reopens");
    }

    private static void reclaim() {
        int processed = AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED);
        for (int i = 0; i < processed && !QUEUE.isEmpty(); i++) {
            int buffer = AL10.alSourceUnqueueBuffers(source);
            QUEUE.pop();
            FREE_BUFFERS.push(buffer);
        }
    }

    private static int queuedFrames() {
        int total = 0;
        for (Queued q : QUEUE) total += q.frames;
        // The sample offset is into the oldest queued buffer. Example: buffers of 1067 and 1067
        // with offset 500 leave 1634 frames.
        return Math.max(0, total - AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET));
    }

    /// Starts and stops the configured level song and the cap song.
    private static void updateMusic() {
        MarioMusic choice = Retro64PlusConfig.client().music;
        int wanted = LocalMario.isActive() && choice != null ? choice.sequence : -1;
        Libsm64 lib = LibSM64.lib();

        if (wanted != music) {
            if (music >= 0) lib.sm64_stop_background_music((short) music);
            if (wanted >= 0) lib.sm64_play_music((byte) SEQ_PLAYER_LEVEL, (short) (0x0400 | wanted), (short) 0);
            music = wanted;
        }

        // Riding a shell plays the wing cap song when no cap song is wanted and a level song plays. A fading cap song restarts when
        // a cap has more than CAP_FADE_TICKS left again, or on a shell.
        int capsWant = LocalMario.isActive() ? ClientCaps.music() : -1;
        boolean shell = capsWant < 0 && wanted >= 0 && LocalMario.ridingShell();
        int wantedCap = shell ? MarioCap.WING.music : capsWant;
        // A fade in progress is undone by stopping the song and starting it again.
        boolean restart = capMusicFading && (shell || ClientCaps.longest() > CAP_FADE_TICKS);
        if (wantedCap != capMusic || restart) {
            if (capMusic >= 0) lib.sm64_stop_background_music((short) capMusic);
            if (wantedCap >= 0) lib.sm64_play_music((byte) SEQ_PLAYER_LEVEL, (short) (0x0400 | wantedCap), (short) 0);
            capMusic = wantedCap;
            capMusicFading = false;
        } else if (capMusic >= 0 && !shell && !capMusicFading && ClientCaps.longest() <= CAP_FADE_TICKS) {
            // The caps are running out: fade the song.
            lib.sm64_fadeout_background_music((short) capMusic, (short) 600);
            capMusicFading = true;
        }
    }

    /**
     * One-line audio state: whether a source exists and what it is doing.
     */
    static String debugState() {
        if (source == 0) return failed ? "failed" : "closed";
        int state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
        return String.format(Locale.ROOT,
            "source %d %s, %d frames queued, %d audio frames, %d underruns, music %d, cap music %d, gain %.2f",
            source,
            state == AL10.AL_PLAYING ? "playing" : "state 0x" + Integer.toHexString(state),
            queuedFrames(), frames, underruns, music, capMusic, AL10.alGetSourcef(source, AL10.AL_GAIN));
    }

    /**
     * Plays a sound from an entity, on one of the eight entity slots, picked by its id.
     */
    static void playFrom(Entity entity, int sound) {
        if (source == 0) return;
        // floorMod keeps negative ids in range, so slots 55 to 62 are used and WORLD_SOURCE, 63,
        // is never taken.
        int index = FIRST_ENEMY_SOURCE + Math.floorMod(entity.getId(), 8);
        playRemote(index, entity.position().add(0, entity.getBbHeight() / 2.0f, 0), List.of(sound));
    }

    /**
     * A sound at a block position, on the world source. Returns false when audio is down.
     */
    static boolean playAt(Vec3 pos, int sound) {
        if (source == 0) return false;
        playRemote(WORLD_SOURCE, pos, List.of(sound));
        return true;
    }

    /// SM64's star-collect jingle, on the second sequence player.
    static void playStarJingle() {
        if (source == 0) return;
        LibSM64.lib().sm64_play_music((byte) SEQ_PLAYER_ENV, (short) (0x0F00 | SEQ_EVENT_CUTSCENE_COLLECT_STAR), (short) 0);
    }

    /**
     * Plays sounds from a source slot placed at a block position.
     */
    static void playRemote(int sourceIndex, Vec3 pos, Iterable<Integer> sounds) {
        // Out-of-range slots are ignored rather than thrown on.
        if (source == 0 || sourceIndex < 0 || sourceIndex >= SOURCE_POSITIONS.length) return;
        SOURCE_POSITIONS[sourceIndex] = pos;
        moveSource(sourceIndex, Minecraft.getInstance().gameRenderer.mainCamera());
        for (int sound : sounds) LibSM64.lib().sm64_sound_source_play(sourceIndex, sound);
    }

    static void moveRemote(int sourceIndex, Vec3 pos) {
        if (sourceIndex >= 0 && sourceIndex < SOURCE_POSITIONS.length) SOURCE_POSITIONS[sourceIndex] = pos;
    }

    static void releaseRemote(int sourceIndex) {
        if (sourceIndex >= 0 && sourceIndex < SOURCE_POSITIONS.length) SOURCE_POSITIONS[sourceIndex] = null;
    }

    private static void moveSources(Camera camera) {
        for (int i = 0; i < SOURCE_POSITIONS.length; i++)
            if (SOURCE_POSITIONS[i] != null) moveSource(i, camera);
    }

    private static void moveSource(int i, Camera camera) {
        Vec3 rel = SOURCE_POSITIONS[i].subtract(camera.position());
        Vector3fc look = camera.forwardVector();
        Vector3fc up = camera.upVector();
        Vector3fc left = camera.leftVector();
        // Into the camera's frame, in SM64 units: right is +X, up is +Y, forward is -Z.
        float scale = Units.PER_BLOCK * DISTANCE_SCALE;
        // The left vector is negated to give +X as right. The forward vector is negated to give -Z
        // as forward.
        float x = -(float) (rel.x * left.x() + rel.y * left.y() + rel.z * left.z()) * scale;
        float y = (float) (rel.x * up.x() + rel.y * up.y() + rel.z * up.z()) * scale;
        float z = -(float) (rel.x * look.x() + rel.y * look.y() + rel.z * look.z()) * scale;
        LibSM64.lib().sm64_sound_source_move(i, x, y, z);
    }
}

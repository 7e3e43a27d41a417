package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * JNA mapping of the native libsm64 API.
 */
public interface Libsm64 extends Library {
    /** libsm64 version this mapping was written against. */
    int SUPPORTED_VERSION = 11;
    /**
     * Sizes, rates and counts below mirror the native library's limits; changing one here does not
     * change what the native side writes.
     */
    int AUDIO_BUFFER_SAMPLES = 2176;
    int AUDIO_SAMPLE_RATE = 32000;
    int TEXTURE_WIDTH = 704;
    int TEXTURE_HEIGHT = 64;
    /**
     * SM64MarioGeometryBuffers.VERTICES is derived from this value (2040 × 3 = 6120), so the two
     * must change together.
     */
    int GEO_MAX_TRIANGLES = 2040;
    int MAX_BONES = 32;
    int SOUND_SOURCES = 64;

    /**
     * The DebugPrint callback must stay strongly reachable on the Java side for as long as native
     * code may call it, or JNA's callback can be garbage-collected.
     */
    void sm64_global_init(Pointer rom, Pointer outTexture, DebugPrint debugPrint);
    void sm64_global_terminate();

    int sm64_get_version();

    /**
     * A Structure array is passed as one native block, so it should come from Structure.toArray;
     * numSurfaces must not exceed its length.
     */
    void sm64_static_surfaces_load(SM64Surface[] surfaces, int numSurfaces);

    int sm64_mChar_create(float x, float y, float z);
    int sm64_mChar_create_puppet();
    /** Fills {@code out} with the current pose of the character. */
    void sm64_mChar_get_pose(int id, SM64MarioPose out);
    /** Renders the given pose into {@code buf}. */
    void sm64_mChar_render_pose(int id, SM64MarioPose pose, int angleOn, SM64MarioGeometryBuffers buf);
    /** Copies up to {@code maxBones} bones (16 floats each) of the last render into {@code out}. */
    int sm64_last_render_bones(float[] out, int maxBones);
    /** Copies up to {@code maxEntries} sound ids played by the last tick into {@code out}. */
    int sm64_mChar_last_tick_sounds(int[] out, int maxEntries);
    void sm64_mChar_tick(int id, SM64MarioInputs in, SM64MarioState out, SM64MarioGeometryBuffers buf);
    void sm64_mChar_delete(int id);

    void sm64_mChar_teleport(int id, float x, float y, float z);
    void sm64_mChar_set_velocity(int id, float vx, float vy, float vz);
    int sm64_mChar_set_health(int id, short health);
    void sm64_mChar_set_caps(int id, int capType, int frames);
    void sm64_mChar_knockback(int id, int damage, int knockback, float sourceX, float sourceY, float sourceZ);

    int sm64_mChar_grab(int id);
    int sm64_mChar_is_holding(int id);
    void sm64_mChar_drop(int id);
    int sm64_mChar_ride_shell(int id);
    int sm64_mChar_is_riding(int id);

    void sm64_mChar_set_state(int id, int flags);
    void sm64_mChar_set_action(int id, int action);
    void sm64_mChar_set_action_with_arg(int id, int action, int arg);
    void sm64_mChar_set_action_state(int id, short state);
    void sm64_mChar_set_water_level(int id, int level);
    void sm64_mChar_set_gas_level(int id, int level);
    /** Mario's facing angle. */
    void sm64_mChar_set_angle(int id, float angle);

    int sm64_surface_object_create(SM64SurfaceObject obj);
    void sm64_surface_object_move(int id, SM64ObjectTransform transform);
    void sm64_surface_object_delete(int id);

    /**
     * out must have room for the samples the native side writes.
     */
    int sm64_audio_tick(int prevSamples, int wantedSamples, short[] out);
    void sm64_seq_player_play_sequence(byte player, byte seqId, short delayFrames);
    void sm64_play_music(byte player, short seqArgs, short fadeFrames);
    void sm64_stop_background_music(short seqId);
    void sm64_fadeout_background_music(short seqId, short fadeFrames);
    short sm64_get_current_background_music();
    void sm64_sound_source_move(int slot, float x, float y, float z);
    void sm64_sound_source_play(int slot, int sound);
    void sm64_play_sound_global(int sound);

    int sm64_set_volume(float volume);
    /**
     * The byte maps to a C 8-bit argument.
     */
    void sm64_set_redive(byte enabled);
    void sm64_set_ground_pound_jump(byte enabled);

    interface DebugPrint extends Callback {
        void invoke(String message);
    }
}

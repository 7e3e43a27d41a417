// Stand-in for Minecraft's net.minecraft.client.sounds.SoundEngine: opens OpenAL Soft through LWJGL and makes its context current.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundEngine");
    private long device;
    private long context;

    /** With no device (or no OpenAL) the game goes on silent, as the real one does. */
    public void open() {
        try {
            device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0) {
                LOGGER.warn("Couldn't open a sound device; the game runs without sound");
                return;
            }
            var capabilities = ALC.createCapabilities(device);
            context = ALC10.alcCreateContext(device, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(context);
            AL.createCapabilities(capabilities);
            LOGGER.info("Sound engine started on {}", ALC10.alcGetString(device, ALC10.ALC_DEVICE_SPECIFIER));
        } catch (LinkageError | RuntimeException e) {
            LOGGER.warn("Couldn't start OpenAL; the game runs without sound", e);
            device = 0;
        }
    }

    public void close() {
        if (device == 0) return;
        ALC10.alcMakeContextCurrent(0);
        if (context != 0) ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
        device = context = 0;
    }
}

// Stand-in for Minecraft's net.minecraft.client.Options: camera type, sound volumes, key mappings and the hide-GUI toggle.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean hideGui;
    /** The movement keys (GLFW codes: W, S, A, D, space, left shift, left control). */
    public final KeyMapping keyUp = movement("key.forward", 87);
    public final KeyMapping keyDown = movement("key.back", 83);
    public final KeyMapping keyLeft = movement("key.left", 65);
    public final KeyMapping keyRight = movement("key.right", 68);
    public final KeyMapping keyJump = movement("key.jump", 32);
    public final KeyMapping keyShift = movement("key.sneak", 340);
    public final KeyMapping keySprint = movement("key.sprint", 341);
    /** The key mappings the controls screen lists: the game's, then those the loaders add for the mods. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyDown, keyLeft, keyRight, keyJump, keyShift, keySprint));

    private static KeyMapping movement(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, key, KeyMapping.Category.MOVEMENT);
    }
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        this.cameraType = type;
    }

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, Math.clamp(volume, 0.0F, 1.0F));
    }
}

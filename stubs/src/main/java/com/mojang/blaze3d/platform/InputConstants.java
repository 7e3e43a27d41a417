// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key codes and their types.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    private InputConstants() {}

    /**
     * Minecraft's key types are KEYSYM, SCANCODE and MOUSE; this stub has only KEYBOARD and MOUSE.
     */
    public enum Type { KEYBOARD, MOUSE }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }
    }
}

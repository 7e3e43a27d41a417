package com.torrivio.retro64plus.sm64;

/** Tests on SM64 action values, whose flag bits say what kind of action it is. */
public final class Actions {
    private Actions() {}

    public static boolean has(int action, int flag) {
        return (action & flag) != 0;
    }
}

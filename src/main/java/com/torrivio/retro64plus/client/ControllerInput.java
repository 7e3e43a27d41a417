package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.config.ClientSettings;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * Plays Mario with the first gamepad: left stick moves, A jumps, B punches, LT/LB is Z, the right
 * stick turns the view. Everything reads zero unless Mario is active, the setting is on and a
 * gamepad is connected.
 */
public final class ControllerInput {
    /** Degrees per tick the view turns at full right-stick deflection and look speed 1. */
    private static final float TURN_PER_TICK = 10.0F;
    private static final GLFWGamepadState STATE = GLFWGamepadState.create();

    /** Left stick, deadzone applied; forward is stick up. */
    public static float stickForward, stickRight;
    public static boolean a, b, z;
    /** Right stick, deadzone applied. */
    private static float lookRight, lookDown;

    private ControllerInput() {}

    /** Reads the gamepad; safe to call more than once a tick. */
    public static void poll() {
        ClientSettings settings = Retro64PlusConfig.client();
        // Before glfwInit GLFW only reports NOT_INITIALIZED and returns false: no gamepad.
        if (!settings.controller || !LocalMario.isActive()
                || !GLFW.glfwJoystickIsGamepad(GLFW.GLFW_JOYSTICK_1)
                || !GLFW.glfwGetGamepadState(GLFW.GLFW_JOYSTICK_1, STATE)) {
            stickForward = stickRight = lookRight = lookDown = 0F;
            a = b = z = false;
            return;
        }
        float deadzone = (float) settings.controllerDeadzone;
        // GLFW's stick Y grows downward.
        float[] left = deadzone(STATE.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X),
                -STATE.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y), deadzone);
        stickRight = left[0];
        stickForward = left[1];
        float[] right = deadzone(STATE.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X),
                STATE.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y), deadzone);
        lookRight = right[0];
        lookDown = right[1];
        a = pressed(GLFW.GLFW_GAMEPAD_BUTTON_A);
        b = pressed(GLFW.GLFW_GAMEPAD_BUTTON_B);
        // Triggers rest at -1 and reach 1 when fully pulled.
        z = pressed(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER)
                || STATE.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER) > 0F;
    }

    /** Turns the player's view with the right stick. */
    public static void tickActions(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || (lookRight == 0F && lookDown == 0F)) return;
        float speed = TURN_PER_TICK * (float) Retro64PlusConfig.client().controllerLookSpeed;
        player.setYRot(player.getYRot() + lookRight * speed);
        player.setXRot(Math.clamp(player.getXRot() + lookDown * speed, -90F, 90F));
    }

    private static boolean pressed(int button) {
        return STATE.buttons(button) == GLFW.GLFW_PRESS;
    }

    /**
     * A stick as {x, y}: zero inside the deadzone, then rescaled so it still reaches 1 at full
     * deflection.
     */
    private static float[] deadzone(float x, float y, float deadzone) {
        float length = (float) Math.sqrt(x * x + y * y);
        if (length <= deadzone) return new float[] {0F, 0F};
        float scale = Math.min(1F, (length - deadzone) / (1F - deadzone)) / length;
        return new float[] {x * scale, y * scale};
    }
}

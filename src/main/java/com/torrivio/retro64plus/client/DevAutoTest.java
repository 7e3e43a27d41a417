package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.LibSM64;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

/**
 * A scripted test run, development environments only and only with a
 * {@code retro64plus_dev/autotest} file in the game folder: once the ROM is loaded and a world
 * is open it turns Mario on, walks, jumps, punches and ground pounds, then logs what Mario's
 * counters and the SM64 sounds saw and quits. Inactive everywhere else.
 */
public final class DevAutoTest {
    /** True while the script drives Mario; LocalMario then reads the inputs below. */
    public static boolean active;
    public static float forward, right;
    public static boolean jump, punch, crouch;

    private static final int END = 140;

    private static boolean armed;
    private static boolean started;
    private static int ticks;
    private static int soundsHeard, soundsPlayed;

    private DevAutoTest() {}

    public static void init() {
        armed = Services.PLATFORM.isDevelopmentEnvironment()
                && Files.exists(Services.PLATFORM.gameDir().resolve("retro64plus_dev").resolve("autotest"));
        if (armed) Retro64Plus.LOGGER.info("Dev auto-test armed");
    }

    public static void tick() {
        if (!armed) return;
        Minecraft mc = Minecraft.getInstance();
        // Mario is turned on once, as soon as he can be.
        if (!started && LibSM64.status() == LibSM64.Status.READY && mc.player != null && mc.gui.screen() == null) {
            started = true;
            if (!LocalMario.isActive()) LocalMario.toggle();
        }
        LocalMario mario = LocalMario.active();
        active = mario != null;
        if (!active) return;
        // At 20 ticks a second: walk 3 s, jumping at 1 s; punch; jump and ground pound; walk right.
        ticks++;
        forward = ticks < 60 ? 1F : 0F;
        right = ticks >= 110 && ticks < 130 ? 1F : 0F;
        jump = ticks >= 20 && ticks < 24 || ticks >= 80 && ticks < 84;
        punch = ticks >= 64 && ticks < 68;
        crouch = ticks >= 88 && ticks < 92;
        if (ticks < END) return;
        Retro64Plus.LOGGER.info("Dev auto-test: knockbacks {}, ground pounds {}, star dances {}, grabs {}, throws {},"
                + " teleports {}, shell rides {}, hits {}, held bob-omb {}; SM64 sounds {} heard, {} played",
                mario.knockbacks, mario.groundPounds, mario.starDances, mario.grabs, mario.throwsMade,
                mario.teleports, mario.shellRides, mario.hits(), mario.heldBobomb(), soundsHeard, soundsPlayed);
        Retro64Plus.LOGGER.info("Dev auto-test: {}; {}; {}", MarioAudio.debugState(), ClientCaps.debugState(),
                PowerMeterHud.debugState());
        armed = active = false;
        mc.stop();
    }

    /** Every SM64 sound the server sent, and whether it could be played. */
    public static void onSound(int sound, boolean played) {
        if (!active) return;
        soundsHeard++;
        if (played) soundsPlayed++;
    }
}

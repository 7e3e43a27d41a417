/*
 * Holds one player's local preferences as public fields. Each field carries a SerialEntry comment
 * that SettingsFile writes above it in the file. clean() repairs the loaded values in place,
 * replacing nulls, an unknown character key and non-finite or out-of-range numbers, and returns
 * the same object. characterChoice() turns the character key into a MarioCharacter.
 */
package com.torrivio.retro64plus.config;

import com.torrivio.retro64plus.MarioCharacter;

/** Local preferences (retro64plus-client.json5). */
public final class ClientSettings {
    @SerialEntry(comment = """
            Path to your Super Mario 64 (USA) ROM, if you'd rather not copy it into the retro64plus
            folder. Leave empty to use the folder.""")
    public String romPath = "";

    @SerialEntry(comment = """
            Who you play as: "mario", "luigi" or "skin" (your own skin on Mario's skeleton).
            The Character key (unbound by default, in Controls) cycles through them in game.""")
    public String character = "mario";

    @SerialEntry(comment = """
            SM64 music while you're Mario: OFF, or one of the game's tracks.
            Follows the Players volume slider, as Mario's voice does.""")
    public MarioMusic music = MarioMusic.OFF;

    @SerialEntry(comment = """
            Always show SM64's power meter while you're Mario. Off: as in SM64, it slides in when
            you're hurt or under water and away again at full power.""")
    public boolean powerMeterAlwaysShown = false;

    @SerialEntry(comment = """
            Where the power meter sits: TOP (top middle, as in SM64) or HOTBAR (left of the hotbar).""")
    public PowerMeterPosition powerMeterPosition = PowerMeterPosition.TOP;

    @SerialEntry(comment = """
            Where the coin counter sits: TOP_LEFT (as in SM64), TOP_RIGHT or HIDDEN.""")
    public CoinHudPosition coinCounterPosition = CoinHudPosition.TOP_LEFT;

    @SerialEntry(comment = "Show the coin counter when you're not Mario too.")
    public boolean coinCounterAlwaysShown = false;

    @SerialEntry(comment = """
            Play Mario with a gamepad: left stick moves, A jumps, B punches, LT/LB is Z,
            the right stick turns the camera. Only while you're Mario.""")
    public boolean controller = true;

    @SerialEntry(comment = "How far a stick must move before it counts (0 to 0.9).")
    public double controllerDeadzone = 0.15;

    @SerialEntry(comment = "How fast the right stick turns the camera (0.1 to 4).")
    public double controllerLookSpeed = 1.0;

    /**
     * Falls back to MARIO whenever byKey finds no match, so callers get a character even if the
     * field changed after the last clean().
     */
    public MarioCharacter characterChoice() {
        MarioCharacter choice = MarioCharacter.byKey(this.character);
        return choice != null ? choice : MarioCharacter.MARIO;
    }

    /** Fills missing or out-of-range values. */
    public ClientSettings clean() {
        if (this.romPath == null) this.romPath = "";
        // Null is replaced first because strip() on null would throw; stripping lets a pasted path
        // with a stray space or newline still be used.
        this.romPath = this.romPath.strip();
        // The null test comes first so byKey never sees null; any key byKey does not recognise is
        // reset to "mario".
        if (this.character == null || MarioCharacter.byKey(this.character) == null) {
            this.character = "mario";
        }
        if (this.music == null) this.music = MarioMusic.OFF;
        if (this.powerMeterPosition == null) this.powerMeterPosition = PowerMeterPosition.TOP;
        if (this.coinCounterPosition == null) this.coinCounterPosition = CoinHudPosition.TOP_LEFT;
        // Math.clamp keeps NaN as NaN, so non-finite values get the default first: 1.5 becomes
        // 0.9, -0.2 becomes 0.0, and NaN becomes 0.15.
        if (!Double.isFinite(this.controllerDeadzone)) this.controllerDeadzone = 0.15;
        this.controllerDeadzone = Math.clamp(this.controllerDeadzone, 0.0, 0.9);
        // Same order for look speed: 10 becomes 4.0, 0 becomes 0.1, and infinity becomes the
        // default 1.0 rather than 4.0.
        if (!Double.isFinite(this.controllerLookSpeed)) this.controllerLookSpeed = 1.0;
        this.controllerLookSpeed = Math.clamp(this.controllerLookSpeed, 0.1, 4.0);
        return this;
    }
}

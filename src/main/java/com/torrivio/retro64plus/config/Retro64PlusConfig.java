package com.torrivio.retro64plus.config;

import com.torrivio.retro64plus.platform.Services;

import java.nio.file.Path;

/**
 * The mod's settings: client prefs on each machine, balance on the server. Server code reads
 * {@link #server()}; the client reads {@link #client()}.
 */
public final class Retro64PlusConfig {
    /**
     * Both files start out holding defaults, so server() gives defaults until loadServer() runs.
     */
    private static final SettingsFile<ClientSettings> CLIENT = new SettingsFile<>(
            configDir().resolve("retro64plus-client.json5"), ClientSettings.class, ClientSettings::new);
    private static final SettingsFile<ServerSettings> SERVER = new SettingsFile<>(
            configDir().resolve("retro64plus-server.json5"), ServerSettings.class, ServerSettings::new);

    private static boolean clientLoaded;

    private Retro64PlusConfig() {}

    /**
     * Saving straight after cleaning writes corrected values back and adds any fields the file
     * lacked.
     */
    public static void loadClient() {
        CLIENT.load();
        CLIENT.instance().clean();
        CLIENT.save();
        clientLoaded = true;
    }

    /** The loaded client preferences; loads them on first use. */
    public static ClientSettings client() {
        // Only the client loads lazily; the server side must call loadServer() itself.
        if (!clientLoaded) loadClient();
        return CLIENT.instance();
    }

    /** A fresh copy of the client's defaults. */
    public static ClientSettings clientDefaults() {
        return CLIENT.defaults();
    }

    /**
     * Cleaning first keeps out-of-range edits out of the file.
     */
    public static void saveClient() {
        CLIENT.instance().clean();
        CLIENT.save();
    }

    public static void loadServer() {
        SERVER.load();
        SERVER.instance().clean();
        SERVER.save();
    }

    /** The balance settings last loaded. */
    public static ServerSettings server() {
        return SERVER.instance();
    }

    private static Path configDir() {
        return Services.PLATFORM.gameDir().resolve("config");
    }
}

package com.torrivio.retro64plus.platform;

import java.util.ServiceLoader;

/**
 * Finds the running loader's implementations of the platform interfaces. Each loader jar lists
 * only its own in META-INF/services, so the first one found is the right one.
 */
public final class Services {
    public static final PlatformHelper PLATFORM = load(PlatformHelper.class);
    public static final NetworkHelper NETWORK = load(NetworkHelper.class);

    private Services() {}

    /** Loads the single implementation of the given service, or fails if the jar lists none. */
    public static <T> T load(Class<T> type) {
        // This class's own loader, so the mod's service files are found whatever loader set up the
        // context class loader.
        return ServiceLoader.load(type, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " implementation found"));
    }
}

/*
 * Holds the loader's ClientEvents implementation, loaded through Services.load.
 */
package com.torrivio.retro64plus.platform;

public final class ClientServices {
    public static final ClientEvents EVENTS = Services.load(ClientEvents.class);

    private ClientServices() {}
}

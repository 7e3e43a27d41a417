/*
 * Starts the client side on Fabric by first registering the client network receivers and then
 * running the shared client setup.
 */
package com.torrivio.retro64plus.fabric;

import com.torrivio.retro64plus.client.Retro64PlusClient;
import com.torrivio.retro64plus.fabric.platform.FabricNetworkHelper;

import net.fabricmc.api.ClientModInitializer;

/** Fabric client entry point. */
public final class Retro64PlusFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FabricNetworkHelper.registerClientReceivers();
        Retro64PlusClient.init();
    }
}

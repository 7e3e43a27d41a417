package com.torrivio.retro64plus;

import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.Retro64PlusNetwork;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.server.ServerMarios;
import com.torrivio.retro64plus.server.ServerShop;
import com.torrivio.retro64plus.server.ServerStars;
import com.torrivio.retro64plus.stars.Stars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic mod identity and entry point. Each loader's entry point calls {@link #init()}.
 */
public final class Retro64Plus {

    /** The mod's id. */
    public static final String MOD_ID = "retro64plus";

    /** Shared logger for the mod. */
    public static final Logger LOGGER = LoggerFactory.getLogger("Retro64 Plus");

    private Retro64Plus() {
    }

    /**
     * Common entry point. Registers the items and content, then the server glue, then the network.
     */
    public static void init() {
        LOGGER.info("Retro64 Plus starting on {}", Services.PLATFORM.loaderName());
        // Must run first. It assigns CAP_CHARGE, COIN_SHOP and RECHARGE_MUSHROOM and fills CAPS.
        // Until then these fields are null and CAPS is empty.
        Retro64PlusItems.register();
        Coins.register();
        Stars.register();
        Enemies.register();
        ServerMarios.init();
        ServerCoins.init();
        ServerStars.init();
        ServerShop.init();
        Retro64PlusNetwork.register();
    }
}

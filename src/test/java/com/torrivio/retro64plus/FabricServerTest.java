package com.torrivio.retro64plus;

import org.junit.jupiter.api.BeforeAll;

/** The dedicated server started by Fabric. */
class FabricServerTest extends ServerStart {
    @BeforeAll
    static void startFabric() throws Exception {
        start("fabric");
    }
}

package com.torrivio.retro64plus;

import org.junit.jupiter.api.BeforeAll;

/** The dedicated server started by NeoForge. */
class NeoForgeServerTest extends ServerStart {
    @BeforeAll
    static void startNeoForge() throws Exception {
        start("neoforge");
    }
}

/*
 * Reruns ChompYardTest's test with the NeoForge loader instead of Fabric.
 */
package com.torrivio.retro64plus.world;

class ChompYardNeoForgeTest extends ChompYardTest {
    @Override
    String loader() {
        return "neoforge";
    }
}

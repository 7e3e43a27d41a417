/*
 * Runs the inherited cap text check again under the NeoForge loader.
 */
package com.torrivio.retro64plus;

class TranslationsNeoForgeTest extends TranslationsTest {
    @Override
    String loader() {
        return "neoforge";
    }
}

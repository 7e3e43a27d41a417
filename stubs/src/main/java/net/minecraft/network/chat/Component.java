// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat and screen text.
package net.minecraft.network.chat;

/**
 * Only the factories; the game's interface also gives a style, contents and siblings.
 */
public interface Component extends FormattedText {
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key with its held state and click count.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every key mapping made, as the game keeps them to match key events. */
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = new InputConstants.Key(type, keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** A key event: every mapping on that key is held or released (a press counts one click). */
    public static void set(InputConstants.Key key, boolean down) {
        for (var mapping : ALL) {
            if (mapping.defaultKey.equals(key)) mapping.setDown(down);
        }
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isDown() {
        return isDown;
    }

    /** A press counts one click; releasing only clears the held state. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static final List<Category> CATEGORIES = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));

        public static Category register(Identifier id) {
            var category = new Category(id);
            if (CATEGORIES.contains(category)) throw new IllegalArgumentException("Category already registered: " + id);
            CATEGORIES.add(category);
            return category;
        }
    }
}

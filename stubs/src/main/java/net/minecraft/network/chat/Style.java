// Stand-in for Minecraft's net.minecraft.network.chat.Style: how text is drawn (here only its colour).
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable Integer color) {
    public static final Style EMPTY = new Style(null);
}

// Stand-in for Minecraft's net.minecraft.util.context.ContextKey: the name of a typed context value.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    public Identifier name() { return name; }
    @Override public String toString() { return "<parameter " + name + ">"; }
}

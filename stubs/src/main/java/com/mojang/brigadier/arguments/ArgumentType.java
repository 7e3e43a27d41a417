// Stand-in for Mojang's com.mojang.brigadier.arguments.ArgumentType: the kind of a command argument.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}

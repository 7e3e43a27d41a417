// Stand-in for Mojang's com.mojang.serialization.DynamicOps: names the data format; the stand-in codecs speak JSON only.
package com.mojang.serialization;

public interface DynamicOps<T> {
}

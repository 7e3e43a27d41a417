// Stand-in for Minecraft's net.minecraft.util.Prediction: whether an inventory change is also predicted on the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}

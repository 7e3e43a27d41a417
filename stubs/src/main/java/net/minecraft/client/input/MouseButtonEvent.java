// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: a mouse click in GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}

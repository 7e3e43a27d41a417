// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection, present while joined.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

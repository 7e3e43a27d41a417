// Stand-in for FML's net.neoforged.fml.IExtensionPoint: marker for a mod's extension points.
package net.neoforged.fml;

public interface IExtensionPoint {
}

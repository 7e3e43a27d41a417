// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder: an owner of synched data (an entity).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    /** Called after a value changes; entities override it to react. */
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
}

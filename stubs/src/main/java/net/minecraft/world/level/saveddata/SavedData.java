// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: level-wide data with a dirty flag.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}

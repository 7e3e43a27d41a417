// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's values shared with clients.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder owner;
    private final Map<Integer, Item<?>> items;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Item<?>> items) {
        this.owner = owner;
        this.items = items;
    }

    /** The next id for the class: ids go on from the nearest superclass that defines any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
                                                               EntityDataSerializer<T> serializer) {
        // No upper limit on ids here; the game rejects ids above 254.
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        Item<?> item = items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Undefined synched data id " + accessor.id() + " for " + owner);
        return (Item<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = item(accessor);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            owner.onSyncedDataUpdated(accessor);
        }
    }

    /** The values changed since the last call (or, with all, every value that differs from its default). */
    private List<DataValue<?>> pack(boolean all) {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items.values()) {
            if (all ? !Objects.equals(item.value, item.initial) : item.dirty) out.add(item.pack());
            if (!all) item.dirty = false;
        }
        return out;
    }

    /**
     * Both return an empty list when nothing qualifies, where the game returns null.
     */
    public List<DataValue<?>> packDirty() { return pack(false); }
    public List<DataValue<?>> getNonDefaultValues() { return pack(true); }

    /** Every value, dirty flags untouched: what the client's twins copy each tick. */
    public List<DataValue<?>> getAllValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items.values()) out.add(item.pack());
        return out;
    }

    /** Applies values received from the other side. */
    public void assignValues(List<DataValue<?>> values) {
        // Goes through set, so a received value marks its item dirty and notifies the owner only
        // on a change; the game leaves items clean, checks the serializer and notifies for every
        // value.
        for (DataValue<?> v : values) assign(v);
    }

    private <T> void assign(DataValue<T> v) {
        set(new EntityDataAccessor<>(v.id(), v.serializer()), v.value());
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), accessor.serializer(), value); }
    }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Item<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.putIfAbsent(accessor.id(), new Item<>(accessor, value)) != null)
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            return this;
        }

        /**
         * No check for unfilled ids, which the game's build rejects.
         */
        public SynchedEntityData build() { return new SynchedEntityData(owner, items); }
    }
}

// Stand-in of the Paper server API, written from FoMiningComp's calls: typed values kept on an item.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, type.type().cast(value));
    }

    /** Null when nothing of that type is kept under the key. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        // A value of another type gives null here; Bukkit throws instead.
        return type.type().isInstance(value) ? type.type().cast(value) : null;
    }
}

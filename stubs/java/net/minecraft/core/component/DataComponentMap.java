// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: an item's immutable components by type.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public <T> DataComponentMap with(DataComponentType<T> type, T value) {
        Map<DataComponentType<?>, Object> copy = new HashMap<>(values);
        copy.put(type, value);
        return new DataComponentMap(Map.copyOf(copy));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }
}

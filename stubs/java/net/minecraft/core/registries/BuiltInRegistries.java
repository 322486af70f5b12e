// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the potion and item registries,
// empty until Bootstrap.bootStrap() fills them.
package net.minecraft.core.registries;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;

public final class BuiltInRegistries {
    public static final Registry<Potion> POTION = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {
    }

    /** Values by name in registration order; a name can be registered once. */
    public static final class Registry<T> implements Iterable<T> {
        private final Map<String, T> entries = new LinkedHashMap<>();

        public <V extends T> V register(String name, V value) {
            if (entries.putIfAbsent(name, value) != null) {
                throw new IllegalStateException("Duplicate registration: " + name);
            }
            return value;
        }

        @Override
        public Iterator<T> iterator() {
            return Collections.unmodifiableCollection(entries.values()).iterator();
        }
    }
}

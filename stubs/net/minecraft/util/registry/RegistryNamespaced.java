/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Values under keys, in registration order. */
public class RegistryNamespaced<K, V> {
    private final Map<K, V> values = new LinkedHashMap<>();

    public void func_82595_a(K key, V value) {
        values.put(key, value);
    }

    public Set<K> func_148742_b() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public V func_82594_a(K key) {
        return values.get(key);
    }

    /** The key of the value, or null. */
    public K func_177774_c(V value) {
        for (Map.Entry<K, V> entry : values.entrySet()) {
            if (entry.getValue().equals(value)) return entry.getKey();
        }
        return null;
    }
}

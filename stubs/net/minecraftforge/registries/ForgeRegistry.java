/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.util.ResourceLocation;

/** Entries under their names and numeric ids, iterated in id order. */
public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements Iterable<V> {
    private final TreeMap<Integer, V> byId = new TreeMap<>();
    private final Map<ResourceLocation, V> byName = new HashMap<>();
    private final Map<V, Integer> ids = new HashMap<>();

    /** Registers the value under the name and id; an id below 0 takes the next free one. */
    public V register(int id, String name, V value) {
        if (id < 0) id = byId.isEmpty() ? 0 : byId.lastKey() + 1;
        value.setRegistryName(new ResourceLocation(name));
        if (byName.containsKey(value.getRegistryName()) || byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + name + " #" + id);
        }
        byId.put(id, value);
        byName.put(value.getRegistryName(), value);
        ids.put(value, id);
        return value;
    }

    public boolean containsKey(ResourceLocation name) {
        return byName.containsKey(name);
    }

    public V getValue(ResourceLocation name) {
        return byName.get(name);
    }

    public V getValue(int id) {
        return byId.get(id);
    }

    /** The numeric id, or -1 when the value is not registered. */
    public int getID(V value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public Collection<V> getValuesCollection() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValuesCollection().iterator();
    }
}

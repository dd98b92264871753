/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util;

import java.util.Locale;

/** A registry name "namespace:path"; the namespace is minecraft when absent; both are lowercased. */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String name) {
        int colon = name.indexOf(':');
        this.namespace = (colon < 0 ? "minecraft" : name.substring(0, colon)).toLowerCase(Locale.ROOT);
        this.path = name.substring(colon + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}

/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util;

import java.util.ArrayList;

/** The entities of one chunk section. */
public class ClassInheritanceMultiMap<T> extends ArrayList<T> {
}

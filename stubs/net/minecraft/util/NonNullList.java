/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/** A list that refuses null elements. */
public class NonNullList<E> extends ArrayList<E> {

    public static <E> NonNullList<E> func_191196_a() {
        return new NonNullList<>();
    }

    @SafeVarargs
    public static <E> NonNullList<E> func_193580_a(E... elements) {
        NonNullList<E> list = new NonNullList<>();
        list.addAll(Arrays.asList(elements));
        return list;
    }

    @Override
    public boolean add(E element) {
        return super.add(Objects.requireNonNull(element));
    }
}

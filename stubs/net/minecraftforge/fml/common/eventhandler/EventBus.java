/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Hands posted events to the @SubscribeEvent methods of the registered objects. */
public class EventBus {
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Object[]> listeners = new ArrayList<>();

    /** Registers the object's listeners; an object registered already is left as it is. */
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                listeners.add(new Object[] { target, method });
            }
        }
    }

    public void post(Object event) {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (Object[] listener : current) {
            Method method = (Method) listener[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(listener[0], event);
            } catch (InvocationTargetException error) {
                throw new IllegalStateException("Event listener " + method + " failed", error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }
}

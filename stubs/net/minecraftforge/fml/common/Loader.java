/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeVersion;

/** Loads the @Mod classes, beside minecraft and forge, and hands them their lifecycle events. */
public class Loader {
    private static final Loader INSTANCE = new Loader();
    private final List<ModContainer> mods = new ArrayList<>();

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modId) {
        for (ModContainer mod : INSTANCE.mods) {
            if (mod.getModId().equals(modId)) return true;
        }
        return false;
    }

    public List<ModContainer> getActiveModList() {
        return Collections.unmodifiableList(mods);
    }

    /** Creates each mod; the mods loaded before are replaced. */
    public synchronized void loadMods(List<Class<?>> modClasses) throws ReflectiveOperationException {
        mods.clear();
        mods.add(new ModContainer("minecraft", "Minecraft", "1.12.2", source(Loader.class), null));
        mods.add(new ModContainer("forge", "Minecraft Forge", ForgeVersion.getVersion(), source(Loader.class), null));
        for (Class<?> type : modClasses) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) throw new IllegalArgumentException(type.getName() + " has no @Mod");
            mods.add(new ModContainer(mod.modid(), mod.name(), mod.version(), source(type),
                    type.getDeclaredConstructor().newInstance()));
        }
    }

    /** Calls each mod's @Mod.EventHandler methods that take the event's type. */
    public void dispatch(Object event) throws ReflectiveOperationException {
        for (ModContainer mod : mods) {
            if (mod.getMod() == null) continue;
            for (Method method : mod.getMod().getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(mod.getMod(), event);
                }
            }
        }
    }

    private static File source(Class<?> type) {
        try {
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException error) {
            throw new IllegalStateException(error);
        }
    }
}

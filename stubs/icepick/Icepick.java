/*
 * Stand-in for Icepick (frankiesardo:icepick), which no registry here serves: a small working
 * replacement of the members the app calls. It finds the generated X$$Icepick class of a target
 * (or of its nearest superclass that has one) and lets it save or restore the annotated fields.
 */
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target.getClass()).restore(target, state);
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target.getClass()).save(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injector(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector != null) {
            return injector;
        }
        try {
            injector = (Injector.Object<Object>) Class.forName(cls.getName() + "$$Icepick")
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Class<?> parent = cls.getSuperclass();
            injector = parent == null || parent.getName().startsWith("android")
                    ? new Injector.Object<>() : injector(parent);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create the state injector of " + cls.getName(), e);
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}

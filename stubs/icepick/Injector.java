/*
 * Stand-in for Icepick's Injector (frankiesardo:icepick, not served here): the base class of the
 * generated X$$Icepick classes and the helper that puts their fields into a Bundle under a prefix.
 */
package icepick;

import android.os.Bundle;

import java.util.Map;

public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String prefix;

        /**
         * The bundlers map is ignored in this stub and only the key prefix is kept, whereas
         * Icepick's Helper keeps the bundlers for fields saved with a custom Bundler.
         */
        public Helper(String prefix, Map<String, ?> bundlers) {
            this.prefix = prefix;
        }

        public String getString(Bundle state, String key) {
            return state.getString(prefix + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(prefix + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(prefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(prefix + key, value);
        }
    }
}

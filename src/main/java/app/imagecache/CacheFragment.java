/*
 * Keeps a per-activity in-memory key-value map inside a headless fragment that is retained across
 * activity recreation. getOrCreate finds that fragment by its tag or adds a new one, and callers
 * then read and write values through getCached and putCached.
 */
package app.imagecache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class CacheFragment extends Fragment {

    private final Map<String, Object> cache = new HashMap<>();

    public static CacheFragment getOrCreate(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("CacheFragment");
        if (fragment instanceof CacheFragment) {
            return (CacheFragment) fragment;
        }

        CacheFragment cacheFragment = new CacheFragment();
        // Retaining the instance keeps the map alive when the activity is recreated on a
        // configuration change.
        cacheFragment.setRetainInstance(true);
        fm.beginTransaction().add(cacheFragment, "CacheFragment").commitAllowingStateLoss();

        return cacheFragment;
    }

    public <T> T getCached(String key) {
        try {
            return (T) cache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> void putCached(String key, T value) {
        cache.put(key, value);
    }

}

/*
 * Key-based bitmap cache contract that exposes its current and maximum sizes.
 */
package imageloader;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    int maxSize();

    int size();
}

/*
 * Exposes one Android view id as a static constant, set at class load.
 */
package resources;

import com.zopim.android.R;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = R.id.resourceId;
    }
}

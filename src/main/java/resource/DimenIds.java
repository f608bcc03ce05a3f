/*
 * Exposes a dimension resource id from the generated R class as a constant.
 */
package resource;

import com.zopim.android.R;

public final class DimenIds {
    public static final int resourceId = R.dimen.resourceId;
}

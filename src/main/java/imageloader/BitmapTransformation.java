/*
 * Keyed bitmap transformation that is also declared as a Picasso Transformation.
 */
package imageloader;

import android.graphics.Bitmap;

public interface BitmapTransformation extends com.squareup.picasso.Transformation {

    Bitmap transform(Bitmap bitmap);

    String key();
}

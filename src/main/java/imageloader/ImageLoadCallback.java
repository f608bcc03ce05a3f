/*
 * Picasso load callback that reports success, or failure with its exception.
 */
package imageloader;

public interface ImageLoadCallback extends com.squareup.picasso.Callback {

    void onSuccess();

    void onError(Exception e);
}

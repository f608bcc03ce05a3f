package imageloader;

/**
 * Reports the outcome of one image load.
 */
public interface ImageLoadCallback {

    void onSuccess();

    void onError(Exception e);
}

package app.resources;

/**
 * Holds one integer resource identifier, assigned once in a static initializer.
 */
public final class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131230836;
    }

}

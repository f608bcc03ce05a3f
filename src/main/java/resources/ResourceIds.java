package resources;

public final class ResourceIds {
    public static final int resourceId;

    static {
        // Fixed resource identifier assigned once at class load.
        resourceId = 2131297269;
    }
}

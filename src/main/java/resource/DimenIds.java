package resource;

public final class DimenIds {
    /**
     * Fixed dimension resource id referenced by this constant.
     */
    public static final int resourceId = 2131165308;
}

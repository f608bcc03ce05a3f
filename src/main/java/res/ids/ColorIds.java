package res.ids;

public final class ColorIds {
    public static final int primary = 2131099706;

    public static final int accent = 2131099707;
}

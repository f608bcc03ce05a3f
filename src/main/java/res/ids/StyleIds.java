package res.ids;

public final class StyleIds {
    public static final int theme = 2131951897;
}

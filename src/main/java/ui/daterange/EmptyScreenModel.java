/*
 * Single shared payload for states that carry no data, such as clears.
 */
package ui.daterange;

public final class EmptyScreenModel extends ScreenModel {
    private EmptyScreenModel() {
        super(null);
    }

    public static final EmptyScreenModel INSTANCE = new EmptyScreenModel();
}

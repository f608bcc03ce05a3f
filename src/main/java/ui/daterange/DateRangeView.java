package ui.daterange;

public interface DateRangeView {
    void render(DateRangeStateModel stateModel);

    /**
     * Presenter switches rely on this order: START is 0, END is 1.
     */
    public enum Endpoint {
        START,
        END
    }

}

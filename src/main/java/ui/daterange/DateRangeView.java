/*
 * Contract that the presenter renders into, plus the endpoint selector used by its pick and clear
 * methods.
 */
package ui.daterange;

public interface DateRangeView {
    void render(DateRangeStateModel stateModel);

    public enum Endpoint {
        START,
        END
    }

}

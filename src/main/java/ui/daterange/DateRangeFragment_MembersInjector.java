/*
 * Writes injected values straight into the fragment's presenter and analytics fields; the
 * component calls both, presenter first.
 */
package ui.daterange;

import com.zopim.ui.history.filter.date.DateRangeFragment;
import app.support.Analytics;

public final class DateRangeFragment_MembersInjector {
    public static void injectPresenter(DateRangeFragment instance, DateRangePresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectAnalytics(DateRangeFragment instance, Analytics analytics) {
        instance.analytics = analytics;
    }
}

/*
 * Single entry point that fills a DateRangeFragment's injected fields.
 */
package ui.daterange;

import com.zopim.ui.history.filter.date.DateRangeFragment;

public interface DateRangeInjector {
    public void inject(DateRangeFragment dateRangeFragment);
}

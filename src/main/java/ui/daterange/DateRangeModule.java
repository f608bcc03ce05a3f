/*
 * Supplies the date range screen's dependencies from its fragment. The fragment itself serves as
 * the view, and the local holder is scoped to the fragment. The shared filter holder is scoped to
 * the hosting activity, so other screens in that activity read the same instance.
 */
package ui.daterange;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zopim.ui.history.filter.date.DateRangeFragment;

import kotlin.jvm.internal.Intrinsics;
import filter.SharedFilterDataHolder;

/**
 * Binds DateRangeFragment dependencies
 */
public final class DateRangeModule {
    private final DateRangeFragment fragment;

    public DateRangeModule(DateRangeFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    public final DateRangeDataHolder getDataHolder() {
        return ViewModelProviders.of(this.fragment).get(DateRangeDataHolder.class);
    }

    public final DateRangePresenter createPresenter(DateRangeView view, DateRangeDataHolder dataHolder, SharedFilterDataHolder sharedDataHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        Intrinsics.checkNotNullParameter(sharedDataHolder, "sharedDataHolder");
        return new DateRangePresenter(view, dataHolder, sharedDataHolder);
    }

    public final SharedFilterDataHolder getSharedDataHolder() {
        FragmentActivity activity = this.fragment.getActivity();
        // getActivity is null before attach or after detach, and then this check throws, so the
        // shared holder can only be obtained while the fragment is attached.
        Intrinsics.checkNotNull(activity);
        return ViewModelProviders.of(activity).get(SharedFilterDataHolder.class);
    }

    public final DateRangeView getView() {
        return this.fragment;
    }
}

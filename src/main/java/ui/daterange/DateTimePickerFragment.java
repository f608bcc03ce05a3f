/*
 * Shows a dialog with a date picker page and a time picker page in tabs, preset from its
 * arguments, and reports the outcome to its target fragment through onActivityResult with request
 * code 12. onViewCreated reads the arguments and configures the pickers, then initViews attaches
 * the pager adapter and the button handlers. Every view lookup goes through an id-keyed cache that
 * onDestroyView empties. onStart sizes the dialog to a fraction of the visible screen area.
 */
package ui.daterange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.styles.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.zopim.android.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DateTimePickerFragment extends DialogFragment {
    public static final Companion companion = new Companion(null);
    /**
     * Fraction of the visible display frame that the dialog takes in each dimension; the
     * constructor sets it to 0.95.
     */
    private final float sizeScale;

    /**
     * Key echoed back in both result intents so the target can tell which picker answered.
     */
    private String pickerDate;

    public PickerPagerAdapter adapter;

    /**
     * Views found by id under this fragment's root, kept until onDestroyView so that repeated
     * lookups skip findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public DateTimePickerFragment() {
        super();
        this.sizeScale = 0.95f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "v");
        ((TimePicker) findCachedViewById(ViewIds.TIME_PICKER)).setIs24HourView(true);
        // The picker's first child is stretched to fill its frame; this step is skipped when the
        // picker has no children.
        View decor = ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).getChildAt(0);
        if (decor != null) {
            decor.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Each argument is optional: a missing or non-Date value leaves that picker setting at
            // its default.
            this.pickerDate = arguments.getString("ARG_PICKER_DATE");
            Serializable minArg = arguments.getSerializable("ARG_MIN_DATE");
            Date minDate = minArg instanceof Date ? (Date) minArg : null;
            if (minDate != null) {
                ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).setMinDate(minDate.getTime());
            }
            Serializable maxArg = arguments.getSerializable("ARG_MAX_DATE");
            Date maxDate = maxArg instanceof Date ? (Date) maxArg : null;
            if (maxDate != null) {
                ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).setMaxDate(maxDate.getTime());
            }
            Serializable currentArg = arguments.getSerializable("ARG_CURRENT_DATE");
            Date currentDate = currentArg instanceof Date ? (Date) currentArg : null;
            if (currentDate != null) {
                // The date and time pickers are preset only when a current date is given;
                // otherwise they keep their own defaults.
                setCurrentDate(currentDate);
            }
        }
        // The adapter and buttons are set up last, whether or not arguments were present.
        initViews();
    }

    private final void initViews() {
        ((TabLayout) findCachedViewById(ViewIds.TAB_LAYOUT)).setupWithViewPager((ViewPager) findCachedViewById(ViewIds.VIEW_PAGER));
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        // getActivity is null when the fragment is detached, which makes this check throw; the
        // adapter keeps the activity as its context.
        setAdapter(new PickerPagerAdapter(activity));
        ((ViewPager) findCachedViewById(ViewIds.VIEW_PAGER)).setAdapter(getAdapter());
        // The view with id CONFIRM_BUTTON sends the no-date result and CONFIRM_NOW_BUTTON sends
        // the picked date; the cancel button only closes the dialog.
        findCachedViewById(ViewIds.CONFIRM_BUTTON).setOnClickListener(view -> onClearClick(this, view));
        findCachedViewById(ViewIds.CANCEL_BUTTON).setOnClickListener(view -> onCancelClick(this, view));
        findCachedViewById(ViewIds.CONFIRM_NOW_BUTTON).setOnClickListener(view -> onConfirmClick(this, view));
    }

    // Returns result code 2 with the picker key only, without a date
    private static final void onClearClick(DateTimePickerFragment fragment, View view) {
        Intent result = new Intent();
        result.putExtra("ARG_PICKER_DATE", fragment.pickerDate);
        Fragment targetFragment = fragment.getTargetFragment();
        // Without a target fragment nothing is reported, but the dialog still closes.
        if (targetFragment != null) {
            targetFragment.onActivityResult(12, 2, result);
        }
        fragment.dismiss();
    }

    private static final void onCancelClick(DateTimePickerFragment fragment, View view) {
        fragment.dismiss();
    }

    private static final void onConfirmClick(DateTimePickerFragment fragment, View view) {
        Intent result = new Intent();
        result.putExtra("ARG_PICKER_DATE", fragment.pickerDate);
        // The selected date travels as a Serializable extra under the same key the arguments used
        // for the preset date.
        result.putExtra("ARG_CURRENT_DATE", fragment.readSelectedDate());
        Fragment targetFragment = fragment.getTargetFragment();
        if (targetFragment != null) {
            // Activity.RESULT_OK is -1, distinct from the code 2 sent on clear, so the target can
            // tell the two outcomes apart.
            targetFragment.onActivityResult(12, Activity.RESULT_OK, result);
        }
        fragment.dismiss();
    }

    private final void setCurrentDate(Date date) {
        // Calendar months start at 0, the same convention DatePicker.init uses, so the fields pass
        // through unchanged; for 14 Mar 14:30 the picker gets month 2, hour 14 and minute 30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), (picker, year, month, day) -> onDateChanged(picker, year, month, day));
        ((TimePicker) findCachedViewById(ViewIds.TIME_PICKER)).setHour(calendar.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) findCachedViewById(ViewIds.TIME_PICKER)).setMinute(calendar.get(Calendar.MINUTE));
    }

    private static final void onDateChanged(DatePicker picker, int year, int month, int day) {
    }

    private final Date readSelectedDate() {
        // Starts from the current time and overwrites year through minute, so the seconds and
        // milliseconds of the result come from the moment of confirming.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).getYear());
        cal.set(Calendar.MONTH, ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).getMonth());
        cal.set(Calendar.DAY_OF_MONTH, ((DatePicker) findCachedViewById(ViewIds.DATE_PICKER)).getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, ((TimePicker) findCachedViewById(ViewIds.TIME_PICKER)).getHour());
        cal.set(Calendar.MINUTE, ((TimePicker) findCachedViewById(ViewIds.TIME_PICKER)).getMinute());
        Date time = cal.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "calendar.time");
        return time;
    }

    public static final class Companion {
        private Companion()  {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Throws UninitializedPropertyAccessException until initViews has set the adapter; the return
     * after that call is never reached.
     */
    public final PickerPagerAdapter getAdapter() {
        PickerPagerAdapter pickerPagerAdapter = this.adapter;
        if (pickerPagerAdapter != null) {
            return pickerPagerAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        return null;
    }

    public final void setAdapter(PickerPagerAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "<set-?>");
        this.adapter = adapter;
    }

    public final class PickerPagerAdapter extends PagerAdapter {
        private final Context context;

        public PickerPagerAdapter(Context context) {
            super();
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
        }

        @Override
        public int getCount() {
            // Two pages: position 0 is the date picker and any other position is the time picker.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.chat_agent_android_filters_date_page) : getString(R.string.chat_agent_android_filters_time_page);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View obj;
            Intrinsics.checkNotNullParameter(container, "container");
            // Returns picker views that already belong to this fragment's layout instead of
            // inflating new ones, and does not add them to the container.
            if (position == 0) {
                obj = findCachedViewById(ViewIds.DATE_PICKER);
            } else {
                obj = findCachedViewById(ViewIds.TIME_PICKER);
            }
            Intrinsics.checkNotNullExpressionValue(obj, "when (position) {\n      …se -> time_picker\n      }");
            return obj;
        }

        @Override
        public boolean isViewFromObject(View view, Object any) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(any, "any");
            // Because instantiateItem returns the view itself as the page key, a page matches only
            // its own view.
            return Intrinsics.areEqual(view, any);
        }
    }


    public void clearViewCache()
    {
        viewCache.clear();
    }

    public View findCachedViewById(int id)
    {
        var view = viewCache.get(id);
        // A miss is not cached, so an id that is absent now, or asked for before the view exists,
        // is looked up again next time; null comes back in both cases.
        if (view == null)
        {
            View v = getView();
            if (v != null)
            {
                view = v.findViewById(id);
                if (view != null)
                {
                    viewCache.put(id, view);
                    return view;
                }
            }
            return null;
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.dialog_date_time_picker, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so dropping them keeps later lookups
        // from returning detached views.
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the activity or its window is missing, the frame stays empty and the dialog is laid
        // out at 0 by 0.
        Rect r = new Rect();
        Activity activity = getActivity();
        Window window;
        if (activity != null) {
            window = activity.getWindow();
        } else {
            window = null;
        }
        if (window != null) {
            View dv = window.getDecorView();
            if (dv != null) {
                dv.getWindowVisibleDisplayFrame(r);
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // For a visible frame of 1080 by 1920 pixels the dialog becomes 1026 by 1824; the
                // float products are truncated toward zero.
                dialogWindow.setLayout((int) ((float) r.width() * this.sizeScale), (int) ((float) r.height() * this.sizeScale));
            }
        }
    }
}

/*
 * Mirrors generated R.id values as constants so that screens can refer to their views through one
 * class. Each constant equals its R.id field, so findViewById with it returns the same view as the
 * resource id would.
 */
package app.ui.styles;

import com.zopim.android.R;

/**
 * Names under which the chat-history, filter, date-picker and feedback screens look up their
 * views; each is the id of that view in the screen's layout.
 */
public final class ViewIds {

    // dialog_date_time_picker
    public static final int TAB_LAYOUT = R.id.tab_layout;
    public static final int VIEW_PAGER = R.id.view_pager;
    public static final int DATE_PICKER = R.id.date_picker;
    public static final int TIME_PICKER = R.id.time_picker;
    public static final int CANCEL_BUTTON = R.id.cancel_button;
    public static final int CONFIRM_BUTTON = R.id.confirm_button;
    public static final int CONFIRM_NOW_BUTTON = R.id.confirm_now_button;

    // chat history list and filters
    public static final int applyButton = R.id.applyButton;
    /**
     * The same id that BaseActivity and ContainerActivity add their hosted fragment into.
     */
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int agent = R.id.agent;
    public static final int startDate = R.id.startDate;
    public static final int endDate = R.id.endDate;
    public static final int tagFilter = R.id.tagFilter;
    public static final int chatHistoryList = R.id.chatHistoryList;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int loadingMoreProgress = R.id.loadingMoreProgress;
    public static final int emptyView = R.id.emptyView;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyTitle = R.id.emptyTitle;
    public static final int emptySubtitle = R.id.emptySubtitle;

    // fragment_feedback
    public static final int rootView = R.id.rootView;
    public static final int typeSpinner = R.id.typeSpinner;
    public static final int ratingBar = R.id.ratingBar;
    public static final int ratingDescription = R.id.ratingDescription;
    public static final int feedbackDescriptionEditText = R.id.feedbackDescriptionEditText;
    public static final int submitButton = R.id.submitButton;
    public static final int progressBar = R.id.progressBar;

    /**
     * Not instantiable: the class only holds constants.
     */
    private ViewIds() {
    }
}

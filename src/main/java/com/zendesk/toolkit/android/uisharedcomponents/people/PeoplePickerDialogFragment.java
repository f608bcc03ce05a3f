/*
 * Shows a searchable list of people in a dialog and reports the choice to a listener supplied by
 * the caller. newInstance keeps the provider and listener in fields and puts the preselected email
 * in the arguments. onCreate builds the component and injects the presenter. onViewCreated wires
 * the search field and buttons, installs the adapter, then asks the presenter to load people. User
 * actions go to the presenter, which calls back through this fragment's PeoplePickerView methods
 * to filter, clear, notify or dismiss.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zendesk.toolkit.android.uisharedcomponents.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PeoplePickerDialogFragment extends DialogFragment implements PeoplePickerView {

    /**
     * Single companion instance; the static newInstance below delegates to it.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Argument key under which newInstance stores the preselected email and onViewCreated reads it
     * back.
     */
    public static final String EXTRA_EMAIL_PERSON_SELECTED = "EXTRA_EMAIL_PERSON_SELECTED";
    public static final String TAG = "PeoplePickerDialog";
    /**
     * Set by injection in onCreate; it stays null when onCreate dismisses early, which is why
     * onViewCreated checks it.
     */
    public PeoplePickerPresenter presenter;
    private PeopleDialogListener listener;
    private PeopleProvider peopleProvider;
    /**
     * Created in setAdapter. cleaSearch, filterPeopleSearchList and setPeopleList dereference it,
     * so they must not be called before onViewCreated has run.
     */
    private PeopleSearchListAdapter peopleAdapter;

    /**
     * Static form of Companion.newInstance, for Kotlin callers (as @JvmStatic would give).
     */
    public static PeoplePickerDialogFragment newInstance(PeopleProvider peopleProvider,
            String emailSelected, PeopleDialogListener listener) {
        return Companion.newInstance(peopleProvider, emailSelected, listener);
    }

    private final void setAdapter() {
        // Configures the empty-state text and image first; the list shows this block when it has
        // no rows.
        TextView textView = (TextView)getView().findViewById(R.id.empty_list_title);
        textView.setText(this.getString(R.string.ui_component_people_picker_dialog_empty_state_body_message));
        ((AppCompatImageView)getView().findViewById(R.id.empty_illustration_image)).setImageResource(R.drawable.illustration_empty_error_grey);
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // requireContext throws if the fragment is not attached, so this must run from
        // onViewCreated or later.
        this.peopleAdapter = new PeopleSearchListAdapter(context);
        ((RecyclerViewWithEmptyView)getView().findViewById(R.id.search_results_list))
            .setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerViewWithEmptyView)getView().findViewById(R.id.search_results_list)).setEmptyView(getView().findViewById(R.id.empty_state));
        RecyclerViewWithEmptyView resultsView = (RecyclerViewWithEmptyView)getView().findViewById(R.id.search_results_list);
        resultsView.setAdapter(peopleAdapter);
        // Tapping a row reaches the presenter through OnPersonSelected, which calls selectPerson;
        // that notifies the listener and then dismisses the dialog.
        peopleAdapter.setOnItemSelectedListener(new OnPersonSelected());
    }

    private final void setPeopleProvider(PeopleProvider peopleProvider) {
        this.peopleProvider = peopleProvider;
    }

    private final void setViewListeners() {
        EditText searchEditText = (EditText)getView().findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change goes to the presenter. An empty string clears the filter and
                // anything else filters, so typing "a" then deleting it calls
                // filterPeopleSearchList("a") and then cleaSearch.
                getPresenter().search(String.valueOf(s));
            }
        });
        this.getView().findViewById(R.id.clear_filter).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // clear_filter is made visible by filterPeopleSearchList and hidden again by
                // cleaSearch.
                PeoplePickerDialogFragment.this.getPresenter().clearSearch();
            }
        });
        this.getView().findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Cancel only dismisses; the listener is not called.
                PeoplePickerDialogFragment.this.getPresenter().onClickCancelButton();
            }
        });
        this.getView().findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Clear reports null to the listener and then dismisses, which the caller can read
                // as no selection.
                PeoplePickerDialogFragment.this.getPresenter().onClickClearButton();
            }
        });
    }

    /**
     * Empties the search field, hides the clear button, restores the adapter's unfiltered list and
     * rechecks the empty state. Clearing a non-empty field also fires the text watcher, which
     * passes an empty string to the presenter's search.
     */
    public void cleaSearch() {
        ((EditText)getView().findViewById(R.id.search_edit_text)).getText().clear();
        getView().findViewById(R.id.clear_filter).setVisibility(View.GONE);
        // Drops the active filter so the adapter's full list shows again.
        peopleAdapter.clearFilter$uisharedcomponents_release();
        ((RecyclerViewWithEmptyView)getView().findViewById(R.id.search_results_list)).checkEmptyList();
    }

    public void dismissPicker() {
        this.dismiss();
    }

    public void filterPeopleSearchList(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // The adapter's Filter runs its work off the main thread and publishes results afterwards,
        // so the list updates after this method returns.
        getView().findViewById(R.id.clear_filter).setVisibility(View.VISIBLE);
        peopleAdapter.getFilter().filter(query);
    }

    /**
     * Returns null until injection has run in onCreate.
     */
    public final PeoplePickerPresenter getPresenter() {

        return presenter;

    }

    /**
     * Injection happens here, before onViewCreated uses the presenter. A picker that the system
     * recreates (rotation, process restore) has neither provider nor listener, so it closes
     * itself and is opened again by the user.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (peopleProvider == null) {
            dismiss();
            return;
        }
        // Each fragment instance gets its own component, so the presenter and view it holds belong
        // to this fragment; the data holder comes from the fragment's ViewModel store.
        DaggerPeoplePickerFeatureComponent.builder().peoplePickerFeatureModule(new PeoplePickerFeatureModule(this, peopleProvider)).build().inject(this);
    }

    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.ui_components_dialogfragment_people_picker, container, false);
    }

    public void onPersonSelected(Person person) {
        // The listener can be null on an instance not made through newInstance, and the selection
        // is then dropped; person itself is null when the clear button was used.
        if (listener != null) {
            listener.onPersonSelected(person);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup when onCreate dismissed without injecting, because the listeners and row
        // callback all call the presenter.
        if (presenter == null) {
            return;
        }
        Bundle arguments = this.getArguments();
        // The email is null when newInstance got none, since arguments are then never set; init
        // passes that null on to the provider.
        String emailSelected = arguments != null ? arguments.getString(EXTRA_EMAIL_PERSON_SELECTED) : null;
        // Listeners and adapter must exist before init, because init ends in setPeopleList, which
        // uses peopleAdapter.
        this.setViewListeners();
        this.setAdapter();
        getPresenter().init(emailSelected);
    }

    public final void setDialogListener(PeopleDialogListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    public void setPeopleList(List<Person> people) {
        Intrinsics.checkNotNullParameter(people, "people");
        // Replaces the adapter's rows with the list held by the presenter's data holder.
        peopleAdapter.setPeople(people);
    }

    /**
     * Kotlin-style setter that rejects null; injection writes the field directly instead.
     */
    public final void setPresenter(PeoplePickerPresenter peoplePickerPresenter) {
        Intrinsics.checkNotNullParameter(peoplePickerPresenter, "<set-?>");
        this.presenter = peoplePickerPresenter;
    }

    public static final class Companion {
        public final PeoplePickerDialogFragment newInstance(
            PeopleProvider peopleProvider,
            String emailSelected,
            PeopleDialogListener listener
        ) {
            // The provider and listener are required, while the preselected email may be null.
            Intrinsics.checkNotNullParameter(peopleProvider, "peopleProvider");
            Intrinsics.checkNotNullParameter(listener, "listener");
            PeoplePickerDialogFragment fragment = new PeoplePickerDialogFragment();
            fragment.setDialogListener(listener);
            fragment.setPeopleProvider(peopleProvider);
            // Arguments are set only when there is an email, so getArguments may return null,
            // which onViewCreated handles.
            if (emailSelected != null) {
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_EMAIL_PERSON_SELECTED, emailSelected);
                fragment.setArguments(bundle);
            }

            return fragment;
        }

        private Companion() {
        }

        // Marker-taking constructor used to create the single companion instance.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Adapts the adapter's one-argument item callback to the presenter; super(1) records that
     * arity.
     */
    final class OnPersonSelected extends Lambda<Unit> implements Function1<Person, Unit> {
        OnPersonSelected() {
            super(1);
        }

        public Unit invoke(Person person) {
            Intrinsics.checkNotNullParameter(person, "person");
            PeoplePickerDialogFragment.this.getPresenter().selectPerson(person);
            // Unit is returned because the function type requires a value.
            return Unit.INSTANCE;
        }
    }
}

/*
 * Shows people in a RecyclerView and narrows them by a text query. The presenter holds the data.
 * setPeople fills both the full and the shown list. The filter computes matches from the full list
 * and then replaces the shown list. Each bind reads the shown list by position, highlights the
 * query in the name and e-mail, marks selected people, loads an avatar, and routes clicks to the
 * current listener.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.squareup.picasso.Picasso;
import com.zendesk.toolkit.android.uisharedcomponents.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.CircleTransform;
import com.zendesk.toolkit.android.uisharedcomponents.common.TextFormatUtil;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

/**
 * Adapter listing people, filterable by name or e-mail through its [Filter].
 */
public final class PeopleSearchListAdapter extends RecyclerView.Adapter<PeopleSearchListAdapter.PeopleHolder> implements Filterable {

    private final CircleTransform roundedTransformation;
    private final Context context;
    private final PeopleSearchListPresenter presenter;
    private PeopleFilter peopleFilter;

    /**
     * Typed with a wildcard so a listener that accepts a supertype of Person can be set; the
     * getter casts it back.
     */
    private Function1<? super Person, Unit> onItemSelectedListener;

    // region Listeners

    public Function1<Person, Unit> getOnItemSelectedListener() {
        return (Function1<Person, Unit>) onItemSelectedListener;
    }

    public void setOnItemSelectedListener(Function1<? super Person, Unit> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    // endregion

    // region Getter & Setter

    @NonNull
    public Context getContext() {
        return context;
    }

    // endregion

    // region Constructors

    public PeopleSearchListAdapter(@NonNull Context context) {
        this.context = context;
        presenter = new PeopleSearchListPresenter();
        peopleFilter = new PeopleFilter();
        roundedTransformation = new CircleTransform();

        // A no-op default, so row clicks before a listener is set do nothing.
        onItemSelectedListener = DefaultOnItemSelectedListener.INSTANCE;
    }
    // endregion

    // region Override methods

    @Override
    @NonNull
    public PeopleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ui_components_person_row, parent, false);

        return new PeopleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleHolder holder, int position) {
        // Reads the shown list, so position must be below getItemCount, which counts that same
        // list.
        holder.bind(presenter.getPerson(position));
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public Filter getFilter() {
        return peopleFilter;
    }

    // endregion

    // region Public methods

    public void setPeople(@NonNull List<Person> people) {
        // Replaces both the full and the shown list, then redraws every row; the current query is
        // left as it was.
        presenter.setPeople(people);
        notifyDataSetChanged();
    }

    /**
     * Restores the full list and an empty query, then redraws every row.
     */
    public void clearFilter$uisharedcomponents_release() {
        presenter.clearFilter();
        notifyDataSetChanged();
    }
    // endregion


    // region Class PeopleHolder

    public final class PeopleHolder extends RecyclerView.ViewHolder {

        public PeopleHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(@NonNull final Person person) {
            View view = itemView;
            PeopleSearchListAdapter adapter = PeopleSearchListAdapter.this;
            TextView nameTextView = view.findViewById(R.id.agent_name);
            // The name and e-mail go through TextFormatUtil with the presenter's lowercased query
            // and each view's current text color.
            nameTextView.setText(
                    TextFormatUtil.INSTANCE.semiBoldQueryInText(person.getName(), adapter.presenter.getSearchQuery(), nameTextView.getCurrentTextColor()));
            TextView emailTextView = view.findViewById(R.id.agent_email);
            emailTextView.setText(
                    TextFormatUtil.INSTANCE.semiBoldQueryInText(person.getEmail(), adapter.presenter.getSearchQuery(), emailTextView.getCurrentTextColor()));
            // Holders are reused across rows, so the tick is set both ways rather than only shown.
            view.<AppCompatImageView>findViewById(R.id.selected_tick).setVisibility(person.isSelected() ? View.VISIBLE : View.GONE);

            // Cancelling any pending load and resetting the icon keeps a recycled row from showing
            // an earlier person's avatar.
            Picasso.get().cancelRequest(view.<AppCompatImageView>findViewById(R.id.agent_image));
            view.<AppCompatImageView>findViewById(R.id.agent_image)
                    .setImageResource(R.drawable.glyph_agent_icon);

            // A blank URL skips loading and keeps the default icon. Otherwise the icon serves as
            // both placeholder and error image, and the loaded image goes through the shared
            // CircleTransform.
            if (!StringsKt.isBlank(person.getUrlAvatar())) {
                Picasso
                        .get()
                        .load(person.getUrlAvatar())
                        .placeholder(R.drawable.glyph_agent_icon)
                        .error(R.drawable.glyph_agent_icon)
                        .transform(adapter.roundedTransformation)
                        .into(view.<AppCompatImageView>findViewById(R.id.agent_image));
            }
            // Captures this bound Person and looks the listener up at click time, so a later
            // setOnItemSelectedListener still applies.
            view.setOnClickListener(v -> adapter.getOnItemSelectedListener().invoke(person));
        }
    }

    // endregion

    // region Class PeopleFilter

    private final class PeopleFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(@NonNull CharSequence constraint) {
            // Android runs performFiltering on a worker thread. This call only computes matches
            // and stores the query; the shown list is left unchanged.
            List<Person> filteredList = presenter.filterList(constraint.toString());
            Filter.FilterResults filteredResults = new Filter.FilterResults();
            filteredResults.values = filteredList;
            filteredResults.count = filteredList.size();
            return filteredResults;
        }

        @Override
        protected void publishResults(@NonNull CharSequence constraint, @NonNull Filter.FilterResults results) {
            // publishResults runs on the main thread, where the shown list is replaced and every
            // row is redrawn.
            presenter.publishFilterResults(results.values);
            notifyDataSetChanged();
        }
    }

    ;

    // endregion
}

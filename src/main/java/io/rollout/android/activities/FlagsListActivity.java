package io.rollout.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import io.rollout.android.R;
import io.rollout.android.Rox;
import io.rollout.client.Core;

/**
 * An activity that displays all the flags of this application
 * along with the flag name, and current value which can be overridden from within the app.
 */
public class FlagsListActivity extends Activity {
    /**
     * Stays null if building the adapter fails in onCreate. The search listener and resetAll then
     * skip it.
     */
    private FlagsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flag_list_layout);

        SearchView searchBox = findViewById(R.id.searchView);
        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // The list is refiltered on every keystroke. Returning false leaves the default
                // handling in place.
                if (adapter != null) {
                    adapter.filterAdapter(query);
                }
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Any failure while building the adapter is logged. The list then stays empty.
        try {
            adapter = new FlagsAdapter(this, Core.getFeatureFlagsRepository());
            ((ListView) findViewById(R.id.flagList)).setAdapter(adapter);
            ((ListView) findViewById(R.id.flagList)).setItemsCanFocus(true);
        } catch (Exception ex) {
            Log.e("FlagsListActivity", "Failed to build the flags list", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.rox_flag_activity_menu, menu);
        return true;
    }

    /**
     * Clears every override, then redraws so all rows show their original values.
     */
    public void resetAll(MenuItem item) {
        Rox.getOverrides().clearOverrides();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

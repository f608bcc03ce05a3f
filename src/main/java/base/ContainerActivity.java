/*
 * Builds a fixed layout in onCreate: the toolbar, with its title and up arrow from subclass hooks,
 * then onSetupContent. It also tracks a one-way loading flag. Every service-ready callback goes to
 * onServiceConnected, and the first one also clears loading and calls onLoadingChanged, which
 * rebuilds the options menu so that it can reflect isLoading.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BoundZopActivity;

import butterknife.ButterKnife;

/**
 * Service-bound sub-screen (no navigation drawer): toolbar, connection banner and a content
 * container (R.id.fragmentContainer), by default holding the fragment from
 * {@link #createContentFragment()} tagged "main". The screen counts as loading until the chat
 * service is connected.
 */
public abstract class ContainerActivity extends BoundZopActivity {

    public static final String FRAGMENT_TAG = "main";

    /**
     * Only ever goes from true to false, and only once.
     */
    private boolean loading = true;

    /**
     * The chat service is connected.
     */
    protected abstract void onServiceConnected(ZopimService service);

    /**
     * The fragment shown in the container, or null when {@link #onSetupContent()} fills it.
     */
    public abstract Fragment createContentFragment();

    public abstract String getScreenTitle();

    /**
     * Whether the toolbar shows the up (back) arrow.
     */
    protected boolean isAppBarEnabled() {
        return true;
    }

    /**
     * Fills the container; by default adds the content fragment unless it was restored.
     */
    public void onSetupContent() {
        // A restored fragment is kept as is, because adding another after recreation would
        // duplicate it.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }
        Fragment fragment = createContentFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
    }

    public View findCachedViewById(int id) {
        return findViewById(id);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Loading started or ended; the menu is rebuilt.
     */
    protected void onLoadingChanged(boolean loading) {
        // An override that skips super loses this menu refresh.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isAppBarEnabled());
            // Called during onCreate, before the service connects, so the title must not rely on
            // service data.
            actionBar.setTitle(getScreenTitle());
        }
        onSetupContent();
    }

    @Override
    protected boolean usesActionBar() {
        // onCreate installs the toolbar itself, so the superclass must not install it again.
        return false;
    }

    @Override
    protected void onZopimServiceReady(ZopimService service) {
        // Runs before loading is cleared, so on the first call isLoading still returns true inside
        // onServiceConnected.
        onServiceConnected(service);
        if (loading) {
            loading = false;
            onLoadingChanged(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

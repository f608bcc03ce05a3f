/*
 * Extends the parent binding: the super constructor binds the shared views first, then this class
 * binds four views of the main screen. unbind clears this screen's fields before delegating to the
 * parent.
 */
package com.zopim.ui.main;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zopim.android.R;
import com.zopim.ui.shared.BoundZopActivity_ViewBinding;

public class MainActivity_ViewBinding extends BoundZopActivity_ViewBinding {

    /**
     * Kept apart from the parent's own target field; null marks these bindings as already cleared.
     */
    private MainActivity target2;

    public MainActivity_ViewBinding(MainActivity target2, View source) {
        super(target2, source);
        this.target2 = target2;

        target2.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs,
                "field 'mTabLayout'", TabLayout.class);
        target2.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager,
                "field 'mViewPager'", ViewPager.class);
        // Looked up as a plain View, with no type check.
        target2.mIncomingBar = Utils.findRequiredView(source, R.id.incomingBar,
                "field 'mIncomingBar'");
        target2.mServeIncomingButton = Utils.findRequiredViewAsType(source,
                R.id.serveIncomingButton, "field 'mServeIncomingButton'",
                Button.class);
    }

    @Override
    public void unbind() {
        MainActivity target2 = this.target2;
        // A repeated unbind throws here, before the parent's unbind can run again.
        if (target2 == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target2 = null;

        target2.mTabLayout = null;
        target2.mViewPager = null;
        target2.mIncomingBar = null;
        target2.mServeIncomingButton = null;

        // Runs last so the parent clears its own fields after this screen's fields are gone.
        super.unbind();
    }
}

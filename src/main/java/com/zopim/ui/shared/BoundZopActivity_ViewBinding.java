/*
 * Connects a BoundZopActivity to the navigation drawer, status list and toolbar views of an
 * inflated layout, and later detaches them. The constructor copies each view into a field of the
 * activity and keeps the activity, so that unbind can clear the same fields exactly once. Any use
 * of those fields after unbind sees null.
 */
package com.zopim.ui.shared;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class BoundZopActivity_ViewBinding implements Unbinder {
  private BoundZopActivity target;

  /**
   * source is the view tree searched. The plain findViewById calls give null for an id the layout
   * lacks. The optional lookups also cast the found view to the given class.
   */
  public BoundZopActivity_ViewBinding(BoundZopActivity target, View source) {
    this.target = target;

    target.mNavVisitors = source.findViewById(R.id.navVisitorsButton);
    target.mNavAgents = source.findViewById(R.id.navTeamButton);
    target.mNavHistory = source.findViewById(R.id.navHistoryButton);
    target.mNavProfile = source.findViewById(R.id.navEditProfileButton);
    // Optional lookup: a missing view leaves the field null instead of failing. The quoted field
    // name only labels the error raised when the view found has another type.
    target.mNavProfileName = Utils.findOptionalViewAsType(source, R.id.navProfileName, "field 'mNavProfileName'", TextView.class);
    target.mNavProfileEmail = Utils.findOptionalViewAsType(source, R.id.navProfileEmail, "field 'mNavProfileEmail'", TextView.class);
    target.mNavProfileArrow = Utils.findOptionalViewAsType(source, R.id.navProfileArrow, "field 'mNavProfileArrow'", ImageView.class);
    target.mNavSettings = source.findViewById(R.id.navSettingsButton);
    target.mNavFeedback = source.findViewById(R.id.navFeedbackButton);
    target.mNavHelpCenter = source.findViewById(R.id.navHelpCenterButton);
    target.mNavPrivacyPolicy = source.findViewById(R.id.navPrivacyPolicyButton);
    target.mNavLogout = source.findViewById(R.id.navLogoutButton);
    target.mNavAvatarImage = Utils.findOptionalViewAsType(source, R.id.navAvatarImage, "field 'mNavAvatarImage'", ImageView.class);
    target.mNavAvatarButton = source.findViewById(R.id.navAvatarButton);
    target.mNavNameAndEmail = source.findViewById(R.id.navNameEmailButton);
    target.mNavView = source.findViewById(R.id.navList);
    target.mNavStatusView = source.findViewById(R.id.statusList);
    target.mNavStatusOnline = source.findViewById(R.id.navStatusOnlineButton);
    target.mNavStatusAway = source.findViewById(R.id.navStatusAwayButton);
    target.mNavStatusInvisible = source.findViewById(R.id.navStatusInvisibleButton);
    target.mNavAvatarStatus = Utils.findOptionalViewAsType(source, R.id.navAvatarStatus, "field 'mNavAvatarStatus'", ImageView.class);
    // The drawer layout and toolbar are optional too, so code using mDrawerLayout or mToolbar must
    // allow for null on layouts without them.
    target.mDrawerLayout = Utils.findOptionalViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = Utils.findOptionalViewAsType(source, R.id.mainToolbar, "field 'mToolbar'", Toolbar.class);
    target.navHelpCenterIco = Utils.findOptionalViewAsType(source, R.id.navHelpCenterIco, "field 'navHelpCenterIco'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    BoundZopActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are reset, so the binding no longer holds the
    // activity.
    this.target = null;

    // Every field set in the constructor is nulled here. A field added there must be added here as
    // well, or the activity keeps that view after unbinding.
    target.mNavVisitors = null;
    target.mNavAgents = null;
    target.mNavHistory = null;
    target.mNavProfile = null;
    target.mNavProfileName = null;
    target.mNavProfileEmail = null;
    target.mNavProfileArrow = null;
    target.mNavSettings = null;
    target.mNavFeedback = null;
    target.mNavHelpCenter = null;
    target.mNavPrivacyPolicy = null;
    target.mNavLogout = null;
    target.mNavAvatarImage = null;
    target.mNavAvatarButton = null;
    target.mNavNameAndEmail = null;
    target.mNavView = null;
    target.mNavStatusView = null;
    target.mNavStatusOnline = null;
    target.mNavStatusAway = null;
    target.mNavStatusInvisible = null;
    target.mNavAvatarStatus = null;
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.navHelpCenterIco = null;
  }
}

/*
 * Callback that IpmManager invokes to display a chosen message in an activity.
 */
package com.zendesk.android.remoteconfig.ipm;

import android.app.Activity;

public interface IpmPresenter {
	void presentIpm(Ipm ipm, Activity activity);
}

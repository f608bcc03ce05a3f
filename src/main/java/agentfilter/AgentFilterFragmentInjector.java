/*
 * Static setters that write the presenter and analytics into the fragment's fields; the generated
 * component calls both during inject.
 */
package agentfilter;


import app.support.Analytics;

import com.zopim.ui.history.filter.agent.AgentFilterFragment;

public final class AgentFilterFragmentInjector {

    public static void injectPresenter(AgentFilterFragment instance, AgentFilterPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectAnalytics(AgentFilterFragment instance, Analytics analytics) {
        instance.analytics = analytics;
    }
}

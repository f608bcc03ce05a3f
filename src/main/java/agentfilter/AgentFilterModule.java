/*
 * Builds the agent filter's dependencies around a single fragment. The fragment itself serves as
 * the view, the data holder is scoped to the fragment and the shared holder to its activity.
 * Anything else that obtains SharedFilterDataHolder from the same activity gets the same instance.
 * The factories call these methods; the shared holder needs the fragment attached to an activity.
 */
package agentfilter;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zopim.ui.history.filter.agent.AgentFilterFragment;

import filter.SharedFilterDataHolder;

import kotlin.jvm.internal.Intrinsics;

public final class AgentFilterModule {

    private final AgentFilterFragment fragment;

    public AgentFilterModule(AgentFilterFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    public final AgentFilterView provideView() {
        return fragment;
    }

    public final AgentFilterPresenter providePresenter(
            AgentFilterView view,
            AgentProvider agentProvider,
            AgentFilterDataHolder dataHolder,
            SharedFilterDataHolder sharedDataHolder
    ) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(agentProvider, "provider");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        Intrinsics.checkNotNullParameter(sharedDataHolder, "sharedDataHolder");

        return new AgentFilterPresenter(view, agentProvider, dataHolder, sharedDataHolder);
    }

    public final AgentProvider provideAgentProvider() {
        return new AgentProviderImpl();
    }

    public final AgentFilterDataHolder provideDataHolder() {
        return ViewModelProviders.of(fragment).get(AgentFilterDataHolder.class);
    }

    public final SharedFilterDataHolder provideSharedDataHolder() {
        FragmentActivity activity = fragment.getActivity();
        // getActivity() returns null before attach or after detach; checkNotNull then throws
        // instead of scoping the ViewModel to nothing.
        Intrinsics.checkNotNull(activity);

        return ViewModelProviders.of(activity).get(SharedFilterDataHolder.class);
    }
}

package app.di;

import android.app.Application;

import app.support.Analytics;
import app.support.RateAppHelper;
import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ZopimApp;
import com.zopim.model.ProfileManager;
import com.zopim.ui.chat.ChatFragment;
import com.zopim.ui.loading.LoadingActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.shared.NetworkAwareActivity;
import com.zopim.util.RolloutPlugin;

import okhttp3.OkHttpClient;

/**
 * Contract of the application component; the service component reads getApplication,
 * getConnection, getRolloutPlugin, getAttachmentService and getHttpClient from it, so these must
 * stay non-null.
 */
public interface ZopimInjector {
    Application getApplication();

    void injectApp(ZopimApp instance);

    Analytics getConnection();

    void inject(LoginActivity target);

    void inject(BoundZopActivity target);

    ZendeskAttachment getAttachmentService();

    void inject(SettingsActivity target);

    RateAppHelper getRateAppHelper();

    RolloutPlugin getRolloutPlugin();

    void inject(NetworkAwareActivity target);

    void inject(ChatFragment target);

    void inject(LoadingActivity target);

    ProfileManager getProfileManager();

    /**
     * HTTP client shared by the app, also used for the chat sockets.
     */
    OkHttpClient getHttpClient();
}

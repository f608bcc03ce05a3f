package app.di;

import android.app.Application;

import app.support.Analytics2;
import app.support.RateAppHelper;
import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ZopimApp;
import com.zopim.ui.chat.ChatFragment;
import com.zopim.ui.loading.LoadingActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.shared.NetworkAwareActivity2;
import com.zopim.util.RolloutPlugin;

/**
 * Contract of the application component; the service component reads getApplication,
 * getConnection, getRolloutPlugin and getAttachmentService from it, so these must stay non-null.
 */
public interface ZopimInjector {
    Application getApplication();

    void injectApp(ZopimApp instance);

    Analytics2 getConnection();

    void injectLogin(LoginActivity target);

    void injectBound(BoundZopActivity target);

    ZendeskAttachment getAttachmentService();

    void injectSettings(SettingsActivity target);

    RateAppHelper getChatService();

    RolloutPlugin getRolloutPlugin();

    void injectShared(NetworkAwareActivity2 target);

    void injectChat(ChatFragment target);

    void injectLoading(LoadingActivity target);
}

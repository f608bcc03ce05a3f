/*
 * Folds batches of settings node updates into one Settings object held in memory. parse resets the
 * held state when a reset is due, copies it, and applies each update to the copy in order through
 * the widget2, integration, file sending and chat distribution steps. It then swaps the copy in
 * without notifying anyone. Each step only overwrites a value whose key is present and keeps the
 * prior value as the default, so a partial update leaves other settings as they were.
 */
package com.zopim.model.mem;

import com.zopim.model.ChatModel;
import com.zopim.model.NodeUpdate;
import com.zopim.model.SettingsManager;
import com.zopim.model.dto.ChatDistribution;
import com.zopim.model.dto.Settings;
import com.zopim.model.mem.parser.ChatDistributionParser;

import java.util.Arrays;
import java.util.List;

import app.support.Comparisons;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManagerImpl extends ManagerImpl implements SettingsManager {

    public static final String CHAR_SEPARATOR = ",";

    private static final String KEY_META = "meta";

    private static final String KEY_INTEGRATION = "integration";

    private static final String KEY_ZOPIM_INTEGRATION = "zopim_integration";

    /**
     * Keys carry a type suffix such as $int, $string or $bool, and the lookups use the full
     * suffixed name.
     */
    private static final String KEY_PHASE = "phase$int";

    private static final String KEY_ALLOWED_EXTENSIONS = "allowed_extensions$string";

    private static final String KEY_EXTENSIONS = "extensions$string";

    private static final String KEY_AVATAR = "avatar_path$string";

    private static final String KEY_ENABLED = "enabled$bool";
    private static final String KEY_RISK_AGREEMENT = "risk_agreement$bool";

    private static final String KEY_CONCIERGE = "concierge";

    private static final String KEY_WIDGET2 = "widget2";

    private static final String KEY_REQUEST_RATING = "rating";

    private static final String KEY_FILE_SENDING = "file_sending";

    private static final String KEY_CUSTOM_EXTENSIONS = "custom_extensions";

    /**
     * Committed settings; getSettings returns this instance, and parse replaces it only once a
     * whole batch has been applied.
     */
    private Settings mSettings;
    private ChatDistributionParser mChatDistributionParser;

    /**
     * Constructor
     */
    public SettingsManagerImpl() {
        mSettings = new Settings();
        mChatDistributionParser = new ChatDistributionParser();
    }

    @Override
    public void clear() {
        // Resets only when the base class has flagged a reset, and clears the flag so the next
        // call keeps state.
        if (mResetDue) {
            mSettings = new Settings();
            mResetDue = false;
        }
    }

    @Override
    public Settings getSettings() {
        return mSettings;
    }

    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model) throws JSONException {
        clear();

        // Edits go to a copy so that mSettings still holds the pre-batch values until the final
        // assignment; the file sending default below reads those values.
        Settings currentSettings = mSettings.copy();

        for (NodeUpdate update : updates) {
            JSONObject updatedJson = update.getUpdate();

            if (updatedJson != null && !updatedJson.equals(JSONObject.NULL)) {
                JSONObject settings2 = updatedJson.optJSONObject(KEY_WIDGET2);
                if (settings2 != null) {
                    if (settings2.equals(JSONObject.NULL)) {
                        // clear all settings 2
                        currentSettings.setRatingsEnabled(null);
                    } else {
                        JSONObject ratings2 = settings2.optJSONObject(KEY_REQUEST_RATING);
                        if (ratings2 != null) {
                            if (ratings2.equals(JSONObject.NULL)) {
                                currentSettings.setRatingsEnabled(null);
                            } else {
                                // The current value is the default, so a rating object without the
                                // enabled key keeps the old flag.
                                currentSettings.setRatingsEnabled(
                                        jsonBool(ratings2, KEY_ENABLED, currentSettings.isRatingsEnabled()));
                            }
                        }
                    }

                    JSONObject concierge = settings2.optJSONObject(KEY_CONCIERGE);
                    if (concierge != null && concierge != JSONObject.NULL) {
                        String avatar = concierge.optString(KEY_AVATAR);
                        if (avatar != null) {
                            currentSettings.setConciergeAvatar(avatar);
                        }
                    }
                }

                parseIntegration(updatedJson, currentSettings);
                parseFileExtensionsAllowed(updatedJson, currentSettings);
                parseChatDistribution(updatedJson, currentSettings);
            } else {
                // A null or JSON null update wipes all settings, including changes from earlier
                // updates in this batch; later updates build on the fresh object.
                currentSettings = new Settings();
            }
        }

        // update settings in memory directly
        // no callback notifications
        mSettings = currentSettings;
    }

    private void parseIntegration(JSONObject updatedJson, Settings settings) {
        // Follows integration, then meta, then zopim_integration; if any level is missing or is
        // not an object, the phase is left as it was.
        JSONObject integrationJson = updatedJson.optJSONObject(KEY_INTEGRATION);
        if (integrationJson != null) {
            JSONObject metaJson = integrationJson.optJSONObject(KEY_META);
            if (metaJson != null) {
                JSONObject zopimIntegrationJson = metaJson.optJSONObject(KEY_ZOPIM_INTEGRATION);
                parseZopimIntegration(zopimIntegrationJson, settings);
            }
        }
    }

    private void parseZopimIntegration(JSONObject zopimIntegrationJson, Settings settings) {
        if (zopimIntegrationJson != null) {
            settings.setIntegrationPhase(jsonInt(zopimIntegrationJson, KEY_PHASE,
                    settings.getIntegrationPhase()));
        }
    }

    private void parseChatDistribution(JSONObject updatedJson, Settings currentSettings) throws JSONException {
        ChatDistribution chatDistribution =
                mChatDistributionParser.parseDistributionFrom(updatedJson);
        // A null result from the parser leaves the previous distribution in place.
        if (null != chatDistribution) {
            currentSettings.setChatDistribution(chatDistribution);
        }
    }

    private void parseFileExtensionsAllowed(JSONObject updatedJson, Settings currentSettings) {
        // Parse file sending settings
        JSONObject fileSendingJson = updatedJson.optJSONObject(KEY_FILE_SENDING);
        // When file_sending is present, enabled defaults to the committed mSettings value rather
        // than the working copy, so an earlier update in the same batch does not change that
        // default.
        if (fileSendingJson != null) {
            // Parse optional allowed extensions
            currentSettings.setFileSendingEnabled(fileSendingJson.optBoolean(KEY_ENABLED,
                    mSettings != null && mSettings.isFileSendingEnabled()));
            // The list is replaced only when the value is non-empty: "jpg,png" becomes [jpg, png],
            // while an absent or empty value keeps the previous list.
            String allowedExtensions = fileSendingJson.optString(KEY_ALLOWED_EXTENSIONS, "");
            if (!Comparisons.isNullOrEmpty(allowedExtensions)) {
                currentSettings.setFileExtensionsAllowed(Arrays.asList(
                        allowedExtensions.split(CHAR_SEPARATOR)));
            }

            // Parse additional custom extensions
            JSONObject customExtensionsJson = fileSendingJson.optJSONObject(KEY_CUSTOM_EXTENSIONS);
            if (customExtensionsJson != null) {
                // Unlike the other fields, both flags fall back to false rather than to the
                // previous value when their keys are missing from a present custom_extensions
                // object.
                currentSettings.setCustomExtensionsEnabled(customExtensionsJson.optBoolean(KEY_ENABLED, false));
                currentSettings.setCustomExtensionsRiskAgreed(customExtensionsJson.optBoolean(KEY_RISK_AGREEMENT, false));
                String customExtensions = customExtensionsJson.optString(KEY_EXTENSIONS, "");
                // Split like the allowed list, so "exe,bat" gives [exe, bat]; an empty value
                // leaves the earlier custom list.
                if (!Comparisons.isNullOrEmpty(customExtensions)) {
                    currentSettings.setFileCustomExtensions(Arrays.asList(
                            customExtensions.split(CHAR_SEPARATOR)));
                }
            }
        }
    }
 }

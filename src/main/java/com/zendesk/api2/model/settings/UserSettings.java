/*
 * Read-only flags for user-related account settings. Each flag has a boolean getter and stays
 * false when its key is absent.
 */
package com.zendesk.api2.model.settings;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UserSettings {

    private boolean haveGravatarsEnabled;
    private boolean languageSelection;
    /**
     * Only this field has an explicit JSON name. The other fields are matched by their field names
     * under whatever naming policy the Gson instance uses.
     */
    @SerializedName("multiple_organizations") private boolean multipleOrganizations;
    private boolean tagging;
    private boolean timeZoneSelection;

    public boolean isHaveGravatarsEnabled() {
        return haveGravatarsEnabled;
    }

    public boolean isLanguageSelection() {
        return languageSelection;
    }

    public boolean isMultipleOrganizations() {
        return multipleOrganizations;
    }

    public boolean isTagging() {
        return tagging;
    }

    public boolean isTimeZoneSelection() {
        return timeZoneSelection;
    }
}

/*
 * Extends PagedWrapper with the page's organizations, read from the organizations JSON key.
 */
package com.zendesk.api2.model.internal;

import com.google.gson.annotations.SerializedName;
import com.zendesk.api2.model.user.Organization;

import java.util.ArrayList;
import java.util.List;

public class OrganizationPagedWrapper extends PagedWrapper {
    /**
     * Starts empty, so a page without that key yields an empty list instead of null.
     */
    @SerializedName("organizations")
    public List<Organization> organizations = new ArrayList<Organization>();
}

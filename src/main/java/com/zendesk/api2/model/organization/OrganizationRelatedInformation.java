/*
 * Reads the organization_related JSON object. Through OrganizationRelated it exposes ticket and
 * user counts for an organization.
 */
package com.zendesk.api2.model.organization;

import com.google.gson.annotations.SerializedName;

public class OrganizationRelatedInformation {

    /**
     * Null if the response has no organization_related key.
     */
    @SerializedName("organization_related")
    private OrganizationRelated related;

    public class OrganizationRelated {

        /**
         * Each count stays 0 when its key is missing from the JSON.
         */
        @SerializedName("tickets_count")
        private int ticketCount;

        @SerializedName("users_count")
        private int userCount;

        public int getTicketCount() {
            return ticketCount;
        }

        public int getUserCount() {
            return userCount;
        }
    }

    public OrganizationRelated getRelated() {
        return related;
    }
}

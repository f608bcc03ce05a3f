/*
 * Gson fills this list of ticket statuses from the "custom_statuses" array of a JSON object.
 */
package com.zendesk.api2.model.internal

import com.google.gson.annotations.SerializedName
import com.zendesk.api2.model.ticket.CustomTicketStatus

data class CustomTicketStatusesWrapper(
    @SerializedName("custom_statuses")
    val customTicketStatuses: List<CustomTicketStatus>,
)

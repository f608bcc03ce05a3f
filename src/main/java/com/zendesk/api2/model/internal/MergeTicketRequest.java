/*
 * An immutable request body for merging tickets. It holds a list of ticket ids, written under the
 * JSON key ids, plus a target comment and a source comment, each with its own snake_case key.
 */
package com.zendesk.api2.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MergeTicketRequest {

    @SerializedName("ids")
    private final List<Long> ticketIdsToMerge;

    @SerializedName("target_comment")
    private final String targetComment;

    @SerializedName("source_comment")
    private final String sourceComment;

    public MergeTicketRequest(
            List<Long> ticketIdsToMerge,
            String targetComment,
            String sourceComment
    ) {
        // The list is kept as passed, not copied, so the caller's later changes to it show up in
        // this request.
        this.ticketIdsToMerge = ticketIdsToMerge;
        this.targetComment = targetComment;
        this.sourceComment = sourceComment;
    }
}

/*
 * Carries read-only data about a voice call on a ticket. The private fields have no setters and
 * the class declares no constructors, so they get their values through reflective field mapping
 * such as Gson's. Plain getters expose them.
 */
package com.zendesk.api2.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VoiceData {
    private Long callId;
    private String from;
    @SerializedName("public")
    public Boolean isPublic;
    private String to;
    private String location;
    private String recordingUrl;
    private String transcriptionStatus;
    private String transcriptionText;
    private String answeredByName;
    private Long answeredById;
    private Date startedAt;
    /**
     * Primitive, so a missing duration reads as 0 rather than null.
     */
    private int callDuration;
    private Long brandId;
    private Long authorId;
    private Long viaId;

    public Long getAnsweredById() {
        return answeredById;
    }

    public String getAnsweredByName() {
        return answeredByName;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public Long getBrandId() {
        return brandId;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public Long getCallId() {
        return callId;
    }

    public String getFrom() {
        return from;
    }

    public String getLocation() {
        return location;
    }

    public Boolean getPublic() {
        return isPublic;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public String getTo() {
        return to;
    }

    public String getTranscriptionStatus() {
        return transcriptionStatus;
    }

    public String getTranscriptionText() {
        return transcriptionText;
    }

    public Long getViaId() {
        return viaId;
    }
}

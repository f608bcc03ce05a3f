/*
 * Holds one comment event from a ticket audit: attachments, author id, plain and HTML bodies, and
 * public and trusted flags. Getters read these fields, and setters change only the body and
 * visibility. getType answers COMMENT for every instance. The owning audit sits in a transient
 * field that Gson skips, so it stays null until setParentAudit is called.
 */
package com.zendesk.api2.model.audits.types;

import com.google.gson.annotations.SerializedName;
import com.zendesk.api2.model.audits.AuditEvent;
import com.zendesk.api2.model.audits.AuditEventType;
import com.zendesk.api2.model.audits.TicketAudit;
import com.zendesk.api2.model.ticket.Attachment;

import java.util.List;

public class CommentAuditEvent extends AuditEvent {

    protected List<Attachment> attachments;
    protected Long authorId;
    protected String body;
    protected String htmlBody;
    /**
     * The JSON key is "public", which is a Java keyword, so the field takes another name and binds
     * through this annotation.
     */
    @SerializedName("public")
    protected boolean isPublic;
    protected boolean trusted;

    private transient TicketAudit parentAudit;

    /**
     * Subclasses and Gson can create instances through this no-argument constructor, and the
     * fields are then filled from JSON.
     */
    protected CommentAuditEvent() {
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public String getBody() {
        return body;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public TicketAudit getParentAudit() {
        return parentAudit;
    }

    public boolean getTrusted() {
        return trusted;
    }

    @Override
    public AuditEventType getType() {
        return AuditEventType.COMMENT;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setParentAudit(TicketAudit ticketAudit) {
        this.parentAudit = ticketAudit;
    }
}

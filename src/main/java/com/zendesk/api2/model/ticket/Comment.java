/*
 * Holds one ticket comment as a mutable data object whose fields map onto JSON keys, with the
 * public flag kept as a String under the key "public". The no-argument, id-only and three-argument
 * body constructors all lead into the four-argument one, which turns a boolean flag into "true" or
 * "false". The constructor taking an attachment list instead stores the flag string exactly as
 * given. isPublic() reads that string back through Boolean.valueOf. equals and hashCode both use
 * id, body, uploads, isPublic and attachments, so the two stay consistent.
 */
package com.zendesk.api2.model.ticket;

import com.google.gson.annotations.SerializedName;
import com.zendesk.api2.model.enums.CommentType;
import com.zendesk.api2.model.via.Via;
import com.zendesk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Comment implements Cloneable {

	
	/**
	 * Runs the no-argument constructor first, so a comment built from an id alone still gets an
	 * empty body, an empty channel-back, an empty upload list and the public flag "true".
	 */
	public Comment(Long id) {
		this();
		this.id = id;
	}
    
    @Override
	public Comment clone() {
		try {
			return (Comment) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}


	private Date createdAt;
    private Long authorId;
    
    private String body;
    private String htmlBody;
    private String plainBody;
    private List<Attachment> attachments;
    @SerializedName("public")
    public String isPublic;
    private List<String> uploads;
    
    private Long id;
    private CommentType type;
    private String channelBack;
    private String channelSourceId;
    private Via via;

    
    public Comment() {
        this("", "", new ArrayList<String>(0), true);
    }
    
    public Comment(String body, String channelBack, boolean isPublic) {
    	this(body, channelBack, new ArrayList<String>(0), isPublic);
    }
    
    public Comment(String body, String channelBack, List<String> uploads, boolean isPublic) {
        this.body = body;
        this.channelBack = channelBack;
        this.uploads = uploads;
        this.isPublic = Boolean.toString(isPublic);
    }
    
    /**
     * Unlike the other constructors, this one leaves uploads and channelBack null and takes the
     * flag string verbatim.
     */
    public Comment(String isPublic, String body, List<Attachment> attachments) {
        this.isPublic = isPublic;
        this.body = body;
        this.attachments = attachments;
    }
        

    public List<Attachment> getAttachments() {
    	return CollectionUtils.ensureEmpty(attachments);
    }

    public Long getAuthorId() {
        return authorId;
    }

    public String getBody() {
        return body;
    }

    public String getChannelBack() {
        return channelBack;
    }

    public String getChannelSourceId() {
        return channelSourceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public Long getId() {
        return id;
    }

    public String getPlainBody() {
        return plainBody;
    }

    public CommentType getType() {
        return type;
    }

    public List<String> getUploads() {
        return uploads;
    }
    
	public Via getVia() {
		return via;
	}
	
	public boolean isPublic() {
		// Boolean.valueOf(String) gives false for null or any text other than "true" in any letter
		// case, so "yes" reads as not public.
		return Boolean.valueOf(isPublic);
	}

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
    
    public void setAuthorId(Long authorId) {
    	this.authorId = authorId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChannelBack(String channelBack) {
        this.channelBack = channelBack;
    }

    public void setChannelSourceId(String channelSourceId) {
        this.channelSourceId = channelSourceId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This setter and setPublic store the same "true" or "false" text, so either one may be used.
     */
    public void setIsPublic(boolean isPublic) {
    	this.isPublic = String.valueOf(isPublic);
    }
    
    public void setPlainBody(String plainBody) {
        this.plainBody = plainBody;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = Boolean.toString(isPublic);
    }

    public void setUploads(List<String> uploads) {
        this.uploads = uploads;
    }

	@Override
	public int hashCode() {
		// Starts from the body hash; for each further field it multiplies the running value by 31
		// and adds that field's hash, with null counting as 0, so a comment whose five fields are
		// all null hashes to 0.
		int result = (body != null ? body.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (uploads != null ? uploads.hashCode() : 0);
		result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
		result = 31 * result + (isPublic != null ? isPublic.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Comment comment = (Comment) o;
		return Objects.equals(id, comment.id)
				&& Objects.equals(body, comment.body)
				&& Objects.equals(uploads, comment.uploads)
				&& Objects.equals(isPublic, comment.isPublic)
				&& Objects.equals(attachments, comment.attachments);
	}
}

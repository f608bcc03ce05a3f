/*
 * Models a support ticket as a mutable data object whose fields map onto JSON keys, with getters
 * and setters for most of them. Identity rests on id alone: equals and hashCode compare only that
 * field, while getId reports -1 when it is unset. The requester is held twice, as a transient User
 * and as the TicketRequester serialized under the key "requester", and each setter rewrites the
 * other. Several list getters pass through CollectionUtils.ensureEmpty, while others return the
 * stored list as it is. Created and updated dates are copied when read but stored by reference
 * when set.
 */
package com.zendesk.api2.model.ticket;

import com.google.gson.annotations.SerializedName;
import com.zendesk.api2.annotation.Required;
import com.zendesk.api2.lang.NullableLong;
import com.zendesk.api2.model.ModelIdentifier;
import com.zendesk.api2.model.enums.Priority;
import com.zendesk.api2.model.enums.Status;
import com.zendesk.api2.model.enums.TicketType;
import com.zendesk.api2.model.sla.Sla;
import com.zendesk.api2.model.sla.SlaPolicyMetric;
import com.zendesk.api2.model.user.CollaboratorChange;
import com.zendesk.api2.model.user.Organization;
import com.zendesk.api2.model.user.TicketRequester;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.via.Via;
import com.zendesk.util.CollectionUtils;

import java.util.Date;
import java.util.List;

public class Ticket implements ModelIdentifier, Cloneable {

    private boolean allowChannelback;
    private Long assigneeId;
    private Long brandId;
    private List<String> additionalTags;
    private List<Long> collaboratorIds;
    private List collaborators;
    private Long commentCount;
    private Date createdAt;
    private String description;
    private List<CollaboratorChange> emailCcs;
    private List<CollaboratorChange> followers;
    private List<Long> followerIds;
    private List<Long> emailCcIds;
    private Long forumTopicId;
    private Long groupId;

    /**
     * The only field that equals and hashCode look at, so all tickets whose id is null are equal
     * to one another.
     */
    @Required
    private Long id;
    /**
     * Boxed, so an absent JSON value stays null; isPublic() reads null as false.
     */
    private Boolean isPublic;

    private Long organizationId;
    /**
     * Transient, so Gson neither writes nor reads it; it gets its value from setOrganization, or
     * from the source object when the ticket is cloned.
     */
    private transient Organization organization;
    private Permission permissions;
    
    /**
     * Transient, so JSON under the key "requester" lands in ticketRequester instead; this User
     * copy is derived in setTicketRequester.
     */
    @Deprecated
    private transient User requester;
    private NullableLong problemId;
    private SatisfactionRating satisfactionRating;
    private SlaPolicyMetric slaPolicyMetric;
    private Long requesterId;
    private Long ticketFormId;

    /**
     * Gson fills this field directly and does not call the setter, so right after parsing, the
     * deprecated requester is still null until one of the requester setters runs.
     */
    @SerializedName("requester")
    private TicketRequester ticketRequester;
    
    private Date updatedAt;
    private String subject;
    private Long submitterId;
    private Priority priority;
    private Status status;
    private TicketType type;
    private String url;
    /**
     * Primitive, so an absent count reads as 0, whereas commentCount stays null.
     */
    private int incidentCount;
    private List<Field> fields;
    private List<Field> customFields;
    private Via via;
    private List<Long> macroIds;
    private String removeTags;
    private List<String> tags;
    private Comment comment;
    private Comment firstComment;
    private Comment lastComment;
    private int auditCountSince;
    private Long customStatusId;
    /**
     * Boxed, so hasIncidents() returns null until a value is parsed or set; setHasIncidents takes
     * a primitive and always stores true or false.
     */
    private Boolean hasIncidents;
    private Date dueAt;
    private Sla slas;

    /**
     * Shallow copy: the lists, Dates, comments and requester objects are shared with the original,
     * so changing a list on the clone also changes the source; the catch branch is not reached
     * because the class implements Cloneable.
     */
    @Override
    public Ticket clone() {
        try {
            return (Ticket) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public boolean allowsChannelback() {
        return allowChannelback;
    }

    /**
     * Overrides default equals method to compare against <code>id</code>
     */
    @Override
    public boolean equals(Object other) {
        // Needs the same class and equal ids, with two null ids counting as equal; because
        // getClass is compared, an instance of a subclass never equals a plain Ticket.
        if (this == other)
            return true;
        
        if (other == null || getClass() != other.getClass())
            return false;
        
        Ticket t = (Ticket) other;
        Long id = this.id;
        Long otherId = t.id;

        if (id != null ? !id.equals(otherId) : otherId != null)
            return false;

        return true;
    }

    public List<String> getAdditionalTags() {
    	// Passes through CollectionUtils.ensureEmpty, as the collaborator, field, custom field and
    	// tag getters do; the email CC and follower getters below return the stored list as it is,
    	// which may be null.
    	return CollectionUtils.ensureEmpty(additionalTags);
    }

    public Long getAssigneeId() {
        return assigneeId;
    }

    public int getAuditCountSince() {
        return auditCountSince;
    }
    
    public Long getBrandId() {
        return brandId;
    }

    public List<Long> getCollaboratorIds() {
    	return CollectionUtils.ensureEmpty(collaboratorIds);
    }

    public List getCollaborators() {
        return CollectionUtils.ensureEmpty(collaborators);
    }

	public Comment getComment() {
		return comment;
	}

	public Long getCommentCount() {
		return commentCount;
	}

    public Date getCreatedAt() {
    	// Returns a new Date so callers cannot change the stored time, but setCreatedAt keeps the
    	// caller's own Date object.
    	return (createdAt == null) 
    			? null 
    			: new Date(createdAt.getTime());
    }
    
    public List<Field> getCustomFields() {
    	return CollectionUtils.ensureEmpty(customFields);
    }

	public Long getCustomStatusId() {
		return customStatusId;
	}

	public String getDescription() {
        return description;
    }

    public Date getDueAt() {
		// Unlike the created and updated dates, the due date is returned without copying.
		return dueAt;
	}

    public List<Long> getEmailCcIds() {
        return emailCcIds;
    }

    public List<CollaboratorChange> getEmailCcs() {
        return emailCcs;
    }

    public List<Field> getFields() {
    	return CollectionUtils.ensureEmpty(fields);
    }

	public Comment getFirstComment() {
		return firstComment;
	}

	public List<Long> getFollowerIds() {
		return followerIds;
	}

    public List<CollaboratorChange> getFollowers() {
        return followers;
    }

    public Long getForumTopicId() {
        return forumTopicId;
    }

    public Long getGroupId() {
        return groupId;
    }

    /**
     * Returns the id, or -1 if it is not set.
     */
    @Override
    public Long getId() {
    	// The int -1 is widened to long and boxed, so an unset id gives Long -1 rather than null;
    	// equals still sees the null field, so a ticket with id -1 and one with no id return the
    	// same getId yet are not equal.
    	return (id != null) ? id.longValue() : -1;
    }
    
    public int getIncidentCount() {
        return incidentCount;
    }

    public Comment getLastComment() {
        return lastComment;
    }

	public Organization getOrganization() {
    	return organization;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public Permission getPermissions() {
        return permissions;
    }

    public Priority getPriority() {
        return priority;
    }

    public NullableLong getProblemId() {
        return problemId;
    }

    public String getRemoveTags() {
        return removeTags;
    }

	/** @deprecated See {@link #getTicketRequester()} */
	@Deprecated
    public User getRequester() {
		return requester;
	}
	
    public Long getRequesterId() {
        return requesterId;
    }

	public SatisfactionRating getSatisfactionRating() {
        return satisfactionRating;
    }

	public SlaPolicyMetric getSlaPolicyMetric() {
		return slaPolicyMetric;
	}

	public Sla getSlas() {
		return slas;
	}

	public Status getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

	public Long getSubmitterId() {
		return submitterId;
	}

	public List<String> getTags() {
    	return CollectionUtils.ensureEmpty(tags);
    }

    public Long getTicketFormId() {
		return ticketFormId;
	}
    
    public TicketRequester getTicketRequester() {
		return ticketRequester;
	}

    public TicketType getType() {
        return type;
    }

	public Date getUpdatedAt() {
		return (updatedAt == null)
				? null
				: new Date(updatedAt.getTime());
	}
    
    public String getUrl() {
        return url;
    }

    public Via getVia() {
        return via;
    }

	public Boolean hasIncidents() {
		return hasIncidents;
	}
	
	/**
	 * Overrides default hashcode to use <code>id</code> if not null.
	 */
	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and every ticket with a null id hashes to
		// 0.
		return (id != null) ? id.hashCode() : 0;
	}
	
	public boolean isPublic() {
		// The Boolean field is null when the flag was never set; that reads as false.
		return isPublic != null && isPublic;
	}

	public void setAdditionalTags(List<String> additionalTags) {
        this.additionalTags = additionalTags;
	}

	public void setAssigneeId(Long assigneeId) {
        this.assigneeId = assigneeId;
	}

	public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

	public void setCollaboratorIds(List<Long> collaboratorIds) {
		this.collaboratorIds = collaboratorIds;
	}

	public void setCollaborators(List collaborators) {
        this.collaborators = collaborators;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public void setCommentCount(Long commentCount) {
		this.commentCount = commentCount;
	}

	public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

	public void setCustomFields(List<Field> customFields) {
        this.customFields = customFields;
    }

	public void setCustomStatusId(Long customStatusId) {
		this.customStatusId = customStatusId;
	}

	public void setDescription(String description) {
        this.description = description;
	}

	public void setDueAt(Date dueAt) {
		this.dueAt = dueAt;
	}

	public void setEmailCcs(List<CollaboratorChange> emailCcs) {
        this.emailCcs = emailCcs;
	}

	public void setFields(List<Field> fields) {
        this.fields = fields;
	}

	public void setFirstComment(Comment firstComment) {
		this.firstComment = firstComment;
	}

	public void setFollowers(List<CollaboratorChange> followers) {
        this.followers = followers;
	}

	public void setForumTopicId(Long forumTopicId) {
        this.forumTopicId = forumTopicId;
	}

	public void setGroupId(Long groupId) {
        this.groupId = groupId;
	}

	public void setHasIncidents(boolean hasIncidents) {
		this.hasIncidents = hasIncidents;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMacroIds(List<Long> macroIds) {
		this.macroIds = macroIds;
	}

	public void setOrganization(Organization organization) {
    	this.organization = organization;
    }
    
    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setPermissions(Permission permissions) {
        this.permissions = permissions;
    }

	public void setPriority(Priority priority) {
        this.priority = priority;
    }

	public void setProblemId(NullableLong problemId) {
        this.problemId = problemId;
    }

    public void setRemoveTags(String removeTags) {
        this.removeTags = removeTags;
    }

	/** @deprecated See {@link #setTicketRequester(TicketRequester)} */
	@Deprecated
    public void setRequester(User requester) {
		// Sets the User and then derives ticketRequester from it, while setTicketRequester does
		// the reverse, so whichever of the two setters ran last decides both fields.
		this.requester = requester;
		
		// Keep the ticket requester in sync with the deprecated requester
		this.ticketRequester = TicketRequester.fromUser(requester);
	}

	public void setRequesterId(Long requesterId) {
        this.requesterId = requesterId;
    }
    
	public void setStatus(Status status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

	public void setSubmitterId(Long submitterId) {
        this.submitterId = submitterId;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
	}
	
	public void setTicketFormId(Long ticketFormId) {
		this.ticketFormId = ticketFormId;
	}

    public void setTicketRequester(TicketRequester ticketRequester) {
		this.ticketRequester = ticketRequester;
		
		// Keep the deprecated requester in sync with the ticket requester
		this.requester = TicketRequester.toUser(ticketRequester);
	}
	
    public void setType(TicketType type) {
        this.type = type;
	}
	
	/**
	 * Stores the given Date by reference; getUpdatedAt copies it only when read, so later changes
	 * to the caller's Date still show through.
	 */
	public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}

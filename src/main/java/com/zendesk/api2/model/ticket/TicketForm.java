/*
 * Describes a ticket form read from JSON. equals and hashCode use only the id, and two forms with
 * null ids count as equal.
 */
package com.zendesk.api2.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketForm {


	private Boolean active;
	private String displayName;
	private Boolean endUserVisible;
	@SerializedName("default")
	private Boolean isDefault;
	private Long id;
	private String name;
	private int position;
	private String url;
	/**
	 * Starts as an empty list, and getAgentConditions returns this same list, so a caller that
	 * adds to it changes the form itself.
	 */
	private List<Condition> agentConditions = new ArrayList<>();
	private List<Long> ticketFieldIds;

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;

		if (other == null || getClass() != other.getClass())
			return false;

		TicketForm a = (TicketForm) other;
		Long id = this.id;
		Long otherId = a.id;

		if (id != null ? !id.equals(otherId) : otherId != null)
			return false;

		return true;
	}

	public List<Condition> getAgentConditions() {
		return agentConditions;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Boolean getEndUserVisible() {
		return endUserVisible;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public List<Long> getTicketFieldIds() {
		// A null list becomes Collections.emptyList(), which cannot be changed, so callers must
		// not add to the result.
		return ticketFieldIds != null ? ticketFieldIds : Collections.emptyList();
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		return (id != null) ? id.hashCode() : 0;
	}

	public Boolean isActive() {
		return active;
	}

	public Boolean isDefault() {
		return isDefault;
	}

	/**
	 * Sets <code>id</code> to passed value.
	 */
	void setId(long id) {
		// Takes a primitive long, so after this call the id is never null.
		this.id = Long.valueOf(id);
	}
}

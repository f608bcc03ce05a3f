package com.zendesk.api2.model.ticket;

import com.zendesk.util.CollectionUtils;

import java.util.List;

/**
 * Encapsulates a ticket attachment
 */
public class Attachment {
	
	/**
	 * File's content type
	 */
	private String contentType;
	
	/**
	 * URL for the attachment file
	 */
	private String contentUrl;
	
	/**
	 * Name of the attached file
	 */
	private String fileName;
	
	/**
	 * The id of this attachment
	 */
	private Long id;
	
	/**
	 * The size of this file in bytes
	 */
	private Long size;
	
	/**
	 * An array of attachment objects for each of the thumbnails
	 */
	private List<Attachment> thumbnails;
	
	
	/**
	 * Overrides default equals method to compare against <code>id</code>
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		
		if (other == null || getClass() != other.getClass())
			return false;
		
		Attachment a = (Attachment) other;
		Long id = this.id;
		Long otherId = a.id;

		// Two attachments are equal when both ids are null or both ids are equal; no other field
		// is compared, so hashCode must stay id-only to match.
		if (id != null ? !id.equals(otherId) : otherId != null)
			return false;

		return true;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getId() {
		return id;
	}

	public Long getSize() {
		return size;
	}

	public List<Attachment> getThumbnails() {
		return CollectionUtils.unmodifiableList(thumbnails);
	}

	/**
	 * Overrides default hashcode to use <code>id</code> if not null.
	 */
	@Override
	public int hashCode() {
		// A null id hashes to 0, matching equals, which treats two null-id attachments as equal.
		return (id != null) ? id.hashCode() : 0;
	}

	/**
	 * Sets <code>id</code> to passed value.
	 */
	void setId(long id) {
		// Takes a primitive so it can never clear the id; the boxed field stays null until this is
		// called.
		this.id = Long.valueOf(id);
	}
}

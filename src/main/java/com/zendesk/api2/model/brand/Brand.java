/*
 * Describes a brand with its dates, id, logo, name, ticket form ids, url and active and default
 * flags, all exposed through getters. equals and hashCode use only the id, so two brands with the
 * same id match whatever their other fields hold. The id-only constructor is enough to build a key
 * for set or map lookups.
 */
package com.zendesk.api2.model.brand;

import com.google.gson.annotations.SerializedName;
import com.zendesk.util.CollectionUtils;

import java.util.Date;
import java.util.List;

public class Brand {

    private Date createdAt;
    private Long id;
    private Logo logo;
    private String name;
    private List<Long> ticketFormIds;
    private Date updatedAt;
    private String url;
    private Boolean active;

    /**
     * "default" is a Java keyword, so this annotation binds the JSON key to a field with another
     * name.
     */
    @SerializedName("default")
    private Boolean isDefault;

    public Brand() {}

    public Brand(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Brand brand = (Brand) o;
        // This comparison handles a null id: two brands with null ids are equal, and a null id
        // never equals a set one.
        return id != null ? id.equals(brand.id) : brand.id == null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getId() {
        return id;
    }

    public Logo getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public List<Long> getTicketFormIds() {
        return CollectionUtils.unmodifiableList(ticketFormIds);
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating null ids as
        // equal.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The Boolean stays null when the JSON gave no value for it.
     */
    public Boolean isActive() {
        return active;
    }

    public Boolean isDefault() {
        return isDefault;
    }
}

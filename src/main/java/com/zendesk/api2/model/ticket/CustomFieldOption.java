/*
 * Represents one selectable option of a custom field whose name may hold several levels joined by
 * "::". It takes part in tree building through MultiLevelModel, using the full name as its title.
 */
package com.zendesk.api2.model.ticket;

import com.google.gson.annotations.SerializedName;
import com.zendesk.api2.model.MultiLevelModel;
import com.zendesk.util.StringUtils;

public class CustomFieldOption implements MultiLevelModel {

	private static final String OPTION_SEPARATOR = "::";
	
    private Long id;
    
    @SerializedName("default")
    private boolean isDefault;
    private String name;
    private transient String displayName;
    private String value;

    
    /**
     * Cuts after the last separator and skips its two characters, so "A::B::C" gives "C" and "C"
     * stays "C"; a null name throws NullPointerException.
     */
    private String trimOptionName(String optionName) {
    	int index = optionName.lastIndexOf(OPTION_SEPARATOR);
    	if (index == -1) {
    		// There is no separator so just return the whole thing
    		return optionName;
    	} else {
    		return optionName.substring(index + 2, optionName.length());
    	}
    }
    
    /**
     * Worked out on first use and cached in the transient field, which Gson neither writes nor
     * reads.
     */
    public String getDisplayName() {
    	if (StringUtils.isEmpty(displayName)) {
    		displayName = trimOptionName(name);
    	}
    	
    	return displayName;
    }
    
    public Long getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public boolean shouldIncludeInTree() {
    	return true;
    }
    
    @Override
    public String getTitle() {
    	return getName();
    }

    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }
}

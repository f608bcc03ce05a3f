package com.zopim.model;

import com.zopim.model.dto.Settings;

/**
 * Holds the settings of the account / chat room.
 *
 */
public interface SettingsManager extends Manager {

	public abstract Settings getSettings();

}

package com.zopim.model;

import com.zopim.model.dto.Profile;

/**
 * Holds the profile.
 * 
 * <p>
 * Listeners can be registered to changes of the profile.
 *
 */
public interface ProfileManager extends Manager {

	public abstract void listenToNameAndStatus(Callback<Profile> callback);

	public abstract void listenToProfile(Callback<Profile> callback);

	/**
	 * Unlike the other managers, this only accepts a Callback of Profile.
	 */
	public abstract void removeListener(Callback<Profile> callback);

	public abstract Profile getProfile();

}

package com.qualara.pes.util;

import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.util.prefs.BackingStoreException;

/**
 * Stores and provides the user's login preferences.
 */
public interface Preference {

	/**
	 * Saves host, port, user and domain from the given descriptor for the next login.
	 */
	public void saveLoginPreference(RepositoryConnectionDescriptor connDesc);
	
	public String getHostName();
	
	public int getPortNumber();
	
	public String getUserName();
    
    public String getDomain();
	
	public boolean isPasswordNeeded();
	
    public boolean useSSL();

    /**
     * Forgets the stored login preferences, so that the defaults apply again.
     * @throws BackingStoreException if the stored preferences cannot be reached.
     */
    public void resetPreferences() throws BackingStoreException;
}

package com.qualara.pes.util;

import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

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
}

/*
 * Reads the login settings from a per-user Java preferences node into fields when constructed, and
 * the getters return those cached fields. saveLoginPreference writes host, port, user and domain
 * to the node but leaves the fields alone, so getters keep returning what was read at construction
 * or at the last resetPreferences until a new instance reads the node again.
 */
package com.qualara.pes.util;

import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Application User Preference
 * @see com.qualara.pes.util.Preference 
 * 
 */
public class SPSSPreference implements Preference {

    /*
     * preference key names
     */
    public static final String kHostName = "hostname";
    public static final String kPort = "port";
    public static final String kUserName = "username";
    public static final String kDomain = "domain";
    public static final String kPasswordNeeded = "passwordneeded";
    public static final String kUseSSL = "useSSL";
    public static final String kUserNodePath = "/com/qualara/pes/user";
    public static final String kLoginNode = "login";
    
    Preferences userPrefsNode = null;
    Preferences loginPrefsNode = null;
    
    /*
     * preference properties
     */
    private String hostName;
    private int portNumber;
    private String userName;
    private String domain;   
    private boolean passwordNeeded;
    private boolean useSSL;
  
    public SPSSPreference() {
        // Values live under the user root at /com/qualara/pes/user/login, so each OS user keeps
        // separate settings.
        userPrefsNode = Preferences.userRoot().node(kUserNodePath);
        loginPrefsNode = userPrefsNode.node(kLoginNode);
    	readInLoginPreference();
    }
    
    /**
     * Removes the stored login preferences and reads the defaults.
     */
    public void resetPreferences() throws BackingStoreException {
        // clear drops every key under the login node, so the read that follows falls back to each
        // default; if clear throws BackingStoreException, the fields stay unchanged.
        loginPrefsNode.clear();
        readInLoginPreference();
    }
    
    public void saveLoginPreference(RepositoryConnectionDescriptor connDesc) {
    	
        // Preferences.put throws NullPointerException on a null value, so each descriptor getter
        // used here must return non-null.
        loginPrefsNode.put(kHostName, connDesc.getHostName());
        loginPrefsNode.putInt(kPort, connDesc.getPortNumber());
        loginPrefsNode.put(kUserName, connDesc.getUserName());
        loginPrefsNode.put(kDomain, connDesc.getDomainName() );
    }
    
    
    private void readInLoginPreference() {
    	
	    hostName = loginPrefsNode.get(kHostName, 
	    		RepositoryConnectionDescriptor.getDefaultHostName()); 
	    
	    // getInt also returns the default when the stored text is not a parsable int.
	    portNumber = loginPrefsNode.getInt(kPort, 
	    		RepositoryConnectionDescriptor.getDefaultPortNumber()); 
	    
	    userName = loginPrefsNode.get(kUserName, 
	    		RepositoryConnectionDescriptor.getDefaultUserName()); 
	    
	    domain = loginPrefsNode.get(kDomain, "");
	    
	    // getBoolean yields the default unless the stored value is "true" or "false" ignoring
	    // case, so a missing or malformed entry gives true here and false for useSSL.
	    passwordNeeded = loginPrefsNode.getBoolean(kPasswordNeeded, true);
	    
	    useSSL = loginPrefsNode.getBoolean(kUseSSL, false);
    }

	public String getHostName() {
		return hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public boolean isPasswordNeeded() {
		return passwordNeeded;
	}

	public boolean useSSL() {
		return useSSL;
	}
    
}

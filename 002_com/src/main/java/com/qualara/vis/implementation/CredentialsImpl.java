package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.util.Copyright;

import java.util.HashMap;

/**
 * Default implementation of <code>Credentials</code>.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CredentialsImpl implements Credentials
{
	/**
	 * Keyed by connection name. Adding a second credential under the same name replaces the first.
	 */
	private final HashMap<String, Credential> credentials = new HashMap<String, Credential>();

	/**
	 * Constructor
	 */
	public CredentialsImpl()
	{
		super();
	}

	/**
	 * @see com.qualara.vis.Credentials#getNameFor(java.lang.String)
	 */
	public String getNameFor(String connectionName) throws CredentialException
	{
		Credential cred = credentials.get(connectionName);
		if (cred != null)
			return cred.getUsername();
		// A missing name always throws; lookups never return null for an unknown connection.
		throw new CredentialException("No credentials found for '" + connectionName + "'.");
	}

	/**
	 * @see com.qualara.vis.Credentials#getPasswordFor(java.lang.String)
	 */
	public String getPasswordFor(String connectionName) throws CredentialException
	{
		Credential cred = credentials.get(connectionName);
		if (cred != null)
			return cred.getPassword();
		throw new CredentialException("No credentials found for '" + connectionName + "'.");
	}

	/**
	 * @see com.qualara.vis.Credentials#addCredentials(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	public void addCredentials(String connectionName, String userName, String password)
	{
		// Unlike setCredential, this accepts null user names and passwords, so the getters may
		// return null for a known connection.
		credentials.put(connectionName, new Credential(userName, password));
	}

	/**
	 * @see com.qualara.vis.Credentials#clearCredentials(java.lang.String)
	 */
	public void clearCredentials(String connectionName)
	{
		credentials.remove(connectionName);
	}

	/**
	 * @see com.qualara.vis.Credentials#containsCredentials(java.lang.String)
	 */
	public boolean containsCredentials(String connectionName)
	{
		return credentials.containsKey(connectionName);
	}

	/**
	 * Creates a new credential for the specified data source.  If the credentials already exist
	 * for a data source with the same name, the old username and password will be replaced with
	 * the new values.
	 *
	 * @param dataSourceName the data source to create credentials for
	 * @param username the username to place in the credentials
	 * @param password the password to place in the credentials
	 *
	 * @throws NullPointerException if username or password is <code>null</code>
	 */
	 public void setCredential(String dataSourceName, String username, String password) {
		 // Null values are rejected before the map is touched, so any existing credential for the
		 // name is kept.
		 if (username != null && password != null) {
			 credentials.put(dataSourceName, new Credential(username, password));
		 }
		 else {
			 throw new NullPointerException("setCredentials needs valid arguments");
		 }
	 }

	 /**
	  * Removes the credential for the specified data source if it exists.
	  *
	  * @param dataSourceName the data source for which to remove credentials
	  */
	 public void removeCredential(String dataSourceName) {
		 credentials.remove(dataSourceName);
	 }

	/**
	 * Holds one user name and password pair and has no setters, so changes go through the outer
	 * class by replacing the entry.
	 */
	private static final class Credential
	{
		private String username;
		private String password;

		/**
		 * Constructor that takes <code>String</code> username and password
		 */
		private Credential(String name, String pass)
		{
			this.username = name;
			this.password = pass;
		}

		/**
		 * Retrieves the <code>String</code> username passed into the constructor
		 */
		private String getUsername()
		{
			return username;
		}

		/**
		 * Retrieves the <code>String</code> password passed into the constructor
		 */
		private String getPassword()
		{
			return password;
		}
	}
}

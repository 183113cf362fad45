package com.qualara.repository.client.application;

/**
 * Class that captures a repository description.
 * 
 * 
 */
public class RepositoryConnectionDescriptor implements Cloneable
{

	/**
	 * Constructs the descriptor.
	 * 
	 * @param hostName
	 *            the host name of the repository server for this descriptor.
	 * @param portNumber
	 *            the port number to use to connect to the repository server.
	 * @param domainName
	 *            the domain name to use to connect to the repository server.
	 * @param useSSL
	 *            the transport mechanism to use to connect to the repository
	 *            server; <code>true</code> indicates SSL is used,
	 *            <code>false</code> otherwise.
	 */
	public RepositoryConnectionDescriptor(String hostName, int portNumber, String userName,
			String domainName, String password, boolean useSSL)
	{
		// An empty host or user name falls back to the default, and a port of zero or less falls
		// back to 8080. Host and user name must not be null. Domain and password are stored
		// unchanged, but getName and hashCode dereference them, so they must not be null either.
		this.hostName = (hostName.length() > 0 ? hostName : getDefaultHostName());
		this.portNumber = (portNumber > 0 ? portNumber : getDefaultPortNumber());
		this.userName = (userName.length() > 0 ? userName : getDefaultUserName());
		this.domainName = domainName;
		this.password = password;
		this.useSSL = useSSL;
		this.passwordNeeded = false;
	}

	/**
	 * Constructs the descriptor with an empty password, recording whether a
	 * password is needed.
	 * 
	 * @param hostName
	 *            the host name of the repository server for this descriptor.
	 * @param portNumber
	 *            the port number to use to connect to the repository server.
	 * @param domainName
	 *            the domain name to use to connect to the repository server.
	 * @param passwordNeeded
	 *            indicates whether the password is needed or not.
	 * @param useSSL
	 *            the transport mechanism to use to connect to the repository
	 *            server; <code>true</code> indicates SSL is used,
	 *            <code>false</code> otherwise.
	 */
	public RepositoryConnectionDescriptor(String hostName, int portNumber, String userName,
			String domainName, boolean passwordNeeded, boolean useSSL)
	{
		// The password starts as "" and only passwordNeeded records whether one must be supplied
		// later.
		this(hostName, portNumber, userName, domainName, "", useSSL);
		this.passwordNeeded = passwordNeeded;
	}

	public String toString()
	{
		return (getName());
	}

	//////////////////////////////////////////////////////////////////////////
	// Statics
	//////////////////////////////////////////////////////////////////////////

	/**
	 * @return the default host name for a connection descriptor.
	 */
	public static String getDefaultHostName()
	{
		return (DEFAULT_HOST_NAME);
	}

	/**
	 * @return the default port number for a connection descriptor.
	 */
	public static int getDefaultPortNumber()
	{
		return (DEFAULT_PORT_NUMBER);
	}

	/**
	 * @return the default user name for a connection descriptor.
	 */
	public static String getDefaultUserName()
	{
		try
		{
			// If a security manager denies access to the property, the default user name is "".
			return (System.getProperty("user.name", ""));
		}
		catch (SecurityException exn)
		{
			return ("");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Accessors
	//////////////////////////////////////////////////////////////////////////

	/**
	 * @return the host name of the repository server for this descriptor.
	 */
	public String getHostName()
	{
		return (hostName);
	}

	/**
	 * @return the port number to use to connect to the repository server.
	 */
	public int getPortNumber()
	{
		return (portNumber);
	}

	/**
	 * @return the domain name used to connect to the repository server.
	 */
	public String getDomainName()
	{
		return (domainName);
	}

	/**
	 * @return the user name used to connect to the repository server.
	 */
	public String getUserName()
	{
		return (userName);
	}

	/**
	 * @return the password used to connect to the repository server.
	 */
	public String getPassword()
	{
		return (password);
	}

	/**
	 * @return indicates whether a password is needed or not.
	 */
	public boolean isPasswordNeeded()
	{
		return (passwordNeeded);
	}

	/**
	 * @return the transport mechanism used to connect to the repository
	 *         server; <code>true</code> indicates SSL is used,
	 *         <code>false</code> otherwise.
	 */
	public boolean getUseSSL()
	{
		return (useSSL);
	}

	public String getName()
	{
		StringBuffer buff = new StringBuffer();

		if (domainName.length() > 0)
		{
			buff.append(domainName);
			buff.append("\\");
		}

		buff.append(userName);
		buff.append("@");
		buff.append(hostName);
		//
		// if using default port, don't display, otherwise do.
		//
		if (portNumber != getDefaultPortNumber())
		{
			buff.append(":");
			buff.append(portNumber);
		}

		return buff.toString();
	}

	//////////////////////////////////////////////////////////////////////////
	// Object
	//////////////////////////////////////////////////////////////////////////

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		try
		{
			// Performs a field-by-field copy; the String fields are immutable, so the copy shares
			// them.
			return (super.clone());
		}
		catch (CloneNotSupportedException exn)
		{
			throw new InternalError();
		}
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof RepositoryConnectionDescriptor)
		{
			RepositoryConnectionDescriptor other = (RepositoryConnectionDescriptor)obj;
			// passwordNeeded is not compared, so two descriptors that differ only in that flag are
			// equal.
			return (isEqual(this.hostName, other.getHostName()) && isEqual(this.userName, other.getUserName())
					&& isEqual(this.domainName, other.getDomainName())
					&& this.portNumber == other.getPortNumber()
					&& isEqual(this.password, other.getPassword()) && this.useSSL == other.getUseSSL());
		}
		return (false);
	}

	/**
	 * Null-safe comparison of two values by content.
	 */
	private static boolean isEqual(Object first, Object second)
	{
		return (first == null ? second == null : first.equals(second));
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Sums the same fields equals compares, which keeps it consistent with equals. A null
		// field throws NullPointerException here.
		return (hostName.hashCode() + userName.hashCode() + domainName.hashCode() + portNumber
				+ password.hashCode() + (useSSL ? 13 : 7));
	}

	//////////////////////////////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////////////////////////////

	private static final String DEFAULT_HOST_NAME = "localhost";
	private static final int DEFAULT_PORT_NUMBER = 8080;

	private final String hostName;
	private final int portNumber;
	private final String userName;
	private final String domainName;
	private String password;
	private boolean passwordNeeded;
	private boolean useSSL;
}

package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.HierarchyType;
import com.qualara.repository.ws.axis.ContentRepositoryService;
import com.qualara.repository.ws.axis.ContentRepositoryServiceLocator;
import com.qualara.security.ws.axis.DirectoryInformationServiceLocator;
import com.qualara.security.ws.axis.ProviderInformationServiceLocator;
import com.qualara.security.ws.axis.WSSecurityUtil;
import com.qualara.security.ws.core.DirectoryInformation;
import com.qualara.security.ws.core.ProviderInformation;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * Class that indicates a connection to a repository.
 * 
 */
public class RepositoryConnection
{
	/**
	 * Constructs the connection using the passed descriptor.
	 * 
	 * @param connDescriptor
	 *            the connection descriptor for this connection.
	 */
	public RepositoryConnection(RepositoryConnectionDescriptor connDescriptor)
	{
		this.connDescriptor = connDescriptor;
	}

	/**
	 * @return the connection descriptor for this connection.
	 */
	public RepositoryConnectionDescriptor getRepositoryConnectionDescriptor()
	{
		return this.connDescriptor;
	}

	/**
	 * Gets a repository URL for this connection.
	 * 
	 * @param repositoryURI
	 *            the portion of the URL for the specific repository service
	 *            being referenced.
	 * 
	 * @return a repository URL for this connection.
	 */
	public URL getConnectionURL(String repositoryURI)
		throws MalformedURLException
	{
		// A port of zero or less builds the URL without a port, so the protocol default applies
		// (80 for http, 443 for https).
		URL url = null;
		String protocol = (connDescriptor.getUseSSL() ? "https" : "http");
		int portNumber = connDescriptor.getPortNumber();
		String hostName = connDescriptor.getHostName();
		if (portNumber > 0)
		{
			url = new URL(protocol, hostName, portNumber, repositoryURI);
		}
		else
		{
			url = new URL(protocol, hostName, repositoryURI);
		}
		return url;
	}

	/**
	 * @return a content repository handler to be used with this connection.
	 */
	public synchronized ContentRepository getContentRepository()
		throws MalformedURLException, ServiceException
	{
		// The stub is built on first use and then reused for the life of this connection.
		// Credentials are read from the descriptor only at that moment. Callers on other threads
		// wait until the stub carries its username token.
		if (contentRepository == null)
		{
			ContentRepositoryService service = new ContentRepositoryServiceLocator();
			contentRepository = service
				.getContentRepository(getConnectionURL("/cr-ws/services/ContentRepository"));
			String domainName = connDescriptor.getDomainName();
			String userName = "";
			// With a non-empty domain the token user becomes "DOMAIN/user"; otherwise it is the
			// bare user name.
			if (domainName != null && domainName.length() > 0)
			{
				userName = domainName + "/";
			}
			userName += connDescriptor.getUserName();

			WSSecurityUtil.addUsernameToken(contentRepository, userName, connDescriptor.getPassword());

			//
			// set the timeout to be the max for the time being.
			//
			((Stub)contentRepository).setTimeout( Integer.MAX_VALUE );
		}

		return contentRepository;
	}

	/**
	 * @return the directory information handler to be used with this
	 *         connection.
	 */
	public DirectoryInformation getDirectoryInformation()
		throws MalformedURLException, ServiceException
	{
		// Cached like the content repository stub, but no username token is attached here.
		if (directoryInformation == null)
		{
			DirectoryInformationServiceLocator service = new DirectoryInformationServiceLocator();
			directoryInformation = service
				.getDirectoryInformation(getConnectionURL("/security-ws/services/DirectoryInformation"));
		}

		return directoryInformation;
	}

	/**
	 * @return the provider information handler to be used with this connection.
	 */
	public ProviderInformation getProviderInformation()
		throws MalformedURLException, ServiceException
	{
		if (providerInformation == null)
		{
			ProviderInformationServiceLocator service = new ProviderInformationServiceLocator();
			providerInformation = service
				.getProviderInformation(getConnectionURL("/security-ws/services/ProviderInformation"));
		}

		return providerInformation;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return (connDescriptor.toString());
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		// Two connections are equal exactly when their descriptors are equal, so the password
		// counts toward equality.
		if (obj instanceof RepositoryConnection)
		{
			RepositoryConnection other = (RepositoryConnection)obj;
			return (this.connDescriptor.equals(other.connDescriptor));
		}
		return (false);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return (connDescriptor.hashCode());
	}

	/**
	 * Ping the repository to make sure it is alive. The ping method attempts to
	 * retrieve the "root" folder of the repository.
	 * 
	 * @return <code>true</code> if the repository can be successfully reached,
	 *         <code>false</code> otherwise.
	 */
	public boolean pingRepository()
	{
		//
		// create a IdentificationSpecifier identifying the root folder.
		//
		IdentificationSpecifier rootSpecifier = RepositoryConnection
			.createIdentificationSpecifier("/", "");
		// Any exception counts as unreachable, including a bad URL, a service error or rejected
		// credentials. A successful call also leaves the content repository stub cached.
		try
		{
			getContentRepository().getResource(rootSpecifier);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Tests a repository connection descriptor for validity by attempting to
	 * contact the repository and retrieve the root folder for the current
	 * repository user.
	 * 
	 * @param connDescriptor
	 *            the connection descriptor and credentials to test.
	 * 
	 * @return <code>true</code> if the user has been authenticated, or <code>false</code
	 *         > otherwise.
	 */
	public static boolean isValidDescriptor(RepositoryConnectionDescriptor connDescriptor)
	{
		// A fresh connection is used, so no previously cached stub affects the result.
		boolean pingOkay = false;
		RepositoryConnection repositoryConnection = new RepositoryConnection(connDescriptor);
		pingOkay = repositoryConnection.pingRepository();
		return pingOkay;
	}

	/**
	 * A null or empty version adds no version element. The hierarchy type is always FOLDER.
	 */
	private static IdentificationSpecifier createIdentificationSpecifier(String id, String version)
	{
		version = (version == null ? "" : version);
		IdentificationSpecifier identificationSpecifier = new IdentificationSpecifier();
		ResourcePath resourcePath = new ResourcePath();
		resourcePath.setValue(id);
		resourcePath.setHierarchyType(HierarchyType.FOLDER);
		identificationSpecifier.setIdentifier(resourcePath);
		if (version.length() > 0)
		{
			Version schemaVersion = new Version();
			schemaVersion.setMarker(version);
			identificationSpecifier.setVersion(schemaVersion);
		}
		return identificationSpecifier;
	}

	private final RepositoryConnectionDescriptor connDescriptor;
	private ContentRepository contentRepository;
	private DirectoryInformation directoryInformation;
	private ProviderInformation providerInformation;
}

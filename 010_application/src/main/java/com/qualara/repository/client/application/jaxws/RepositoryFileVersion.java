package com.qualara.repository.client.application.jaxws;

import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file version as the JAX-WS flavour of the client names it. The file versions of this client,
 * {@link com.qualara.repository.client.application.RepositoryFileVersion}, are ones.
 */
public interface RepositoryFileVersion
{
	/**
	 * The name alone, without the folder path that getFullPathName adds. Unlike getFullPathName,
	 * this declares no exception, so implementations must answer it without calling the server.
	 */
	public abstract String getName();

	/**
	 * May need the server to work out the path, hence the connection failure it can throw.
	 */
	public abstract String getFullPathName()
		throws RepositoryServerConnectionFailedException;

	/**
	 * @return the content of this version.
	 */
	public abstract InputStream getContent()
		throws RepositoryServerConnectionFailedException, IOException, RepositoryServerErrorException,
		RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException;

	/**
	 * @return the file object this is a version of.
	 */
	public abstract RepositoryFileObject getFileObject()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerErrorException, RepositoryServerResourceAuthorizationException;
}

package com.qualara.repository.client.application.jaxws;

import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

/**
 * A repository as the JAX-WS flavour of the client names it. The repository of this client,
 * {@link com.qualara.repository.client.application.Repository}, is one.
 */
public interface Repository
{
	/**
	 * @return the folder with the given full path.
	 */
	public abstract RepositoryFolder getFolder(String fullPath)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
}

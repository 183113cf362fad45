package com.qualara.repository.client.application.jaxws;

import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.util.Date;
import java.util.List;

/**
 * A repository folder as the JAX-WS flavour of the client names it. The folders of this client,
 * {@link com.qualara.repository.client.application.RepositoryFolder}, are ones.
 */
public interface RepositoryFolder
{
	/**
	 * @return the full path of this folder.
	 */
	public abstract String getFullPathName()
		throws RepositoryServerConnectionFailedException;

	/**
	 * @return the date this folder was last changed.
	 */
	public abstract Date getLastModifiedDate()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the file objects in this folder.
	 */
	public abstract List getFileObjects()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the file objects in this folder whose base MIME type is the given one.
	 */
	public abstract List getFileObjects(String baseMimeType)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
}

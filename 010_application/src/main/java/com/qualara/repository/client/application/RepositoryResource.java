package com.qualara.repository.client.application;

import java.util.Date;

/**
 * A resource of a repository: a folder, a file object, a file version or a topic.
 */
public interface RepositoryResource
{
	/**
	 * @return the identifier of this resource.
	 */
	public abstract RepositoryIdentifier getIdentifier();

	/**
	 * @return the name of this resource within its folder.
	 */
	public abstract String getName();

	/**
	 * @return the full path of this resource, such as "/folder/name".
	 */
	public abstract String getFullPathName()
		throws RepositoryServerConnectionFailedException;

	/**
	 * @return the date this resource was created, or null if the repository does not tell.
	 */
	public abstract Date getCreationDate()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
}

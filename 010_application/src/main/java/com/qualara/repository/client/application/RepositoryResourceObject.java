package com.qualara.repository.client.application;

import java.util.Date;

/**
 * A repository resource with a description and a record of its last change.
 */
public interface RepositoryResourceObject
	extends RepositoryResource
{
	/**
	 * @return the description of this resource, or null.
	 */
	public abstract String getDescription()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * Sets the description of this resource in the repository.
	 */
	public abstract void setDescription(String description)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the date this resource was last changed.
	 */
	public abstract Date getLastModifiedDate()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the user who last changed this resource.
	 */
	public abstract String getLastModifiedBy()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
}

package com.qualara.repository.client.application;

/**
 * A repository resource that lies in a folder and whose access permissions govern: a folder or a
 * file object.
 */
public interface RepositoryControlledResource
	extends RepositoryResourceObject
{
	/**
	 * @return the permissions of this resource.
	 */
	public abstract RepositoryObjectPermissions getObjectPermissions()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * Sets the permissions of this resource in the repository, cascading them as their cascade
	 * mode says.
	 */
	public abstract void setObjectPermissions(RepositoryObjectPermissions objectPermissions)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the folder that holds this resource.
	 */
	public abstract RepositoryFolder getFolder()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the identifier of the folder that holds this resource.
	 */
	public abstract RepositoryIdentifier getFolderID()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * Moves this resource into the folder with the given identifier.
	 */
	public abstract void setFolderID(RepositoryIdentifier folderIdentifier)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
}

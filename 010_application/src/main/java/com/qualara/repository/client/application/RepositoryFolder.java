package com.qualara.repository.client.application;

import com.qualara.shared.ui.tree.ViewableTreeNode;

import java.util.List;

/**
 * A folder of a repository: a node of its folder tree, holding folders and file objects.
 */
public interface RepositoryFolder
	extends RepositoryControlledResource, ViewableTreeNode,
	com.qualara.repository.client.application.jaxws.RepositoryFolder
{
	/**
	 * @return the folders in this folder, sorted by name.
	 */
	public abstract List getFolders()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the file objects in this folder, sorted by name.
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

	/**
	 * @return the folders from the root down to this folder.
	 */
	public abstract ViewableTreeNode[] getFullPath()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return true if this is the root folder of the repository.
	 */
	public abstract boolean isRootFolder()
		throws RepositoryServerConnectionFailedException;
}

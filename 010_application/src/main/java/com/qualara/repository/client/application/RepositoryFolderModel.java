package com.qualara.repository.client.application;

import javax.swing.tree.TreeModel;

/**
 * The folder tree of a repository, whose root is the root folder.
 */
public interface RepositoryFolderModel
	extends TreeModel
{
}

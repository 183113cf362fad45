/*
 * Tree node for a directory, labelled only with the last part of its name; the constructor asserts
 * that it is a directory when assertions are enabled.
 */
package com.qualara.vis.imagetester.gui.treeview;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

class DirectoryTreeNode extends DefaultMutableTreeNode {
	private final File directory;

	public DirectoryTreeNode(File directory) {
		super(directory);
		assert directory.isDirectory();
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}
	
	@Override
	public String toString() {
		return directory.getName();
	}
}

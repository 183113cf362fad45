/*
 * Maps a key, such as a test, to the tree node shown for it.
 */
package com.qualara.vis.imagetester.gui.treeview;

import javax.swing.tree.TreeNode;

interface TreeNodeResolver {
	public TreeNode getNode(Object key);
}

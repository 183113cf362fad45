/*
 * Category node whose label adds its child count, so a category holding three tests ends in (3).
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.tests.Result;

import javax.swing.tree.DefaultMutableTreeNode;

class CategoryNode extends DefaultMutableTreeNode {

	public CategoryNode(Result result) {
		super(result);
	}

	@Override
	public String toString() {
		 return super.toString() + "(" + getChildCount() + ")";
	}
}

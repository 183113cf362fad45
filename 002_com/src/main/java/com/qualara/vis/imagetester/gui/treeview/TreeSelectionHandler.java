/*
 * Passes the tree's selection to the shared SelectionModel as a test, the reverse of
 * ImageTestTree.selectionChanged.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class TreeSelectionHandler implements TreeSelectionListener {

	private SelectionModel selectionModel;

	public TreeSelectionHandler(SelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	public void valueChanged(TreeSelectionEvent event) {
		TreePath path = event.getPath();
		Test test = null;
		// A null path, or a category or directory row, selects no test.
		if (path != null && path.getLastPathComponent() instanceof AcceptanceTestTreeNode) {
			test = ((AcceptanceTestTreeNode)path.getLastPathComponent()).getTest();
		}
		selectionModel.selectTest(test);
	}
}

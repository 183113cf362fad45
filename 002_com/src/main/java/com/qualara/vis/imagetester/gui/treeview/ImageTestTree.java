/*
 * Shows the suite as a tree and keeps the tree's selection in step with a shared SelectionModel.
 * The categorized and directory models are both built up front and stay subscribed to the suite,
 * so either one can be shown at any time. treeNodeResolver points at the model on screen, so a
 * selected test is looked up in that model. Tree clicks flow out through TreeSelectionHandler,
 * outside selection changes flow in through selectionChanged, and the chosen view is saved in user
 * preferences.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.Test;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ImageTestTree extends JTree implements SelectionChangeListener {
	
	private static final String TREE_MODEL = "treeModel"; //$NON-NLS-1$
	private SelectionModel selectionModel;
	private CategorizedTreeModel categorizedModel;
	private DirectoryTreeModel directoryModel;
	private TreeNodeResolver treeNodeResolver;
	
	public ImageTestTree(ImageTestSuite suite, SelectionModel selectionModel) {
		categorizedModel = new CategorizedTreeModel(suite);
		directoryModel = new DirectoryTreeModel(suite);
		
		// A stored 0 shows the categorized view and a 1 the directory view; ChangeTreeAction
		// writes these same values.
		int modelChooser = Preferences.userNodeForPackage(ImageTestTree.class).getInt(TREE_MODEL, 0);
		if(modelChooser == 0){
			treeNodeResolver = categorizedModel;
			setModel(categorizedModel);
		} else if(modelChooser == 1) {
			treeNodeResolver = directoryModel;
			setModel(directoryModel);
		}
		this.selectionModel = selectionModel;
		this.setCellRenderer(new StatusTreeCellRenderer());
		this.setShowsRootHandles(true);
		// super is needed because this class's selectionModel field hides JTree's own tree
		// selection model field.
		super.selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.addTreeSelectionListener(new TreeSelectionHandler(selectionModel));
		this.addMouseListener(new RunTestHandler());
		selectionModel.addSelectionListener(this);
	}

	
	public void selectionChanged(SelectionEvent event) {
		Test currentTest = selectionModel.getCurrentTest();
		if (currentTest == null){
			clearSelection();
		} else {
			TreePath pathToNode = getPathToNode(treeNodeResolver.getNode(currentTest));
			super.selectionModel.setSelectionPath(pathToNode);
		}
	}
	
	public Action getChangeTreeAction() {
		return new ChangeTreeAction();
	}

	/**
	 * Collects the node and its ancestors leaf first, then reverses them, so a test under Root and
	 * PASS yields the path Root, PASS, test.
	 */
	private TreePath getPathToNode(TreeNode node) {
		List list = new LinkedList();
		while (node != null) {
			list.add(node);
			node = node.getParent();
		}
		Collections.reverse(list);
		return new TreePath(list.toArray());
	}

	private class RunTestHandler extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent event) {
			// Only a double click on a test row runs the test; directory and category rows are
			// ignored.
			if (event.getClickCount() == 2) {
				TreePath pathForLocation = getPathForLocation(event.getX(), event.getY());
				if(pathForLocation != null){
					Object lastPathComponent = pathForLocation.getLastPathComponent();
					if (lastPathComponent instanceof AcceptanceTestTreeNode){
						AcceptanceTestTreeNode atn = (AcceptanceTestTreeNode)lastPathComponent;
						atn.getTest().run();
					}
				}
			}
		}
	}
	
	private class ChangeTreeAction extends AbstractAction
	{
		private static final String CHANGE_TREE = "Change Tree"; //$NON-NLS-1$
		private boolean useDirectoryModel;
		
		public ChangeTreeAction() {
			super(CHANGE_TREE);
			useDirectoryModel = false;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// switch to whichever model is not currently shown
			useDirectoryModel = treeNodeResolver != directoryModel;
			if(useDirectoryModel)
			{
				treeNodeResolver = directoryModel;
				setModel(directoryModel);
				Preferences.userNodeForPackage(ImageTestTree.class).putInt(TREE_MODEL, 1);
			} else {
				treeNodeResolver = categorizedModel;
				setModel(categorizedModel);
				Preferences.userNodeForPackage(ImageTestTree.class).putInt(TREE_MODEL, 0);
			}
		}
	}
}

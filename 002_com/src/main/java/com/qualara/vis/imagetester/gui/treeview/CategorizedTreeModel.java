/*
 * Groups the suite's tests under one category node per result and keeps each test under the
 * category for its current result. The constructor builds the fixed categories and subscribes to
 * the suite. testAdded files each new test and subscribes to its changes, and stateChanged moves a
 * test's node when its result changes. Two maps hold the shared state: one from result to category
 * node, and one from test to test node that also answers getNode for selection.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.StateChangeEvent;
import com.qualara.vis.imagetester.tests.StateChangeListener;
import com.qualara.vis.imagetester.tests.SuiteChangeListener;
import com.qualara.vis.imagetester.tests.SuiteChangedEvent;
import com.qualara.vis.imagetester.tests.Test;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
class CategorizedTreeModel extends DefaultTreeModel implements TreeNodeResolver, SuiteChangeListener, StateChangeListener {

	private Map testNodes = new HashMap();
	/**
	 * Maps each result to its CategoryNode; it is filled once in the constructor and never
	 * cleared, so the categories survive testsCleared.
	 */
	private Map testCodes = new HashMap();
	
	/**
	 * The order of the addNode calls is the order in which the categories appear under the root.
	 */
	public CategorizedTreeModel(ImageTestSuite suite) {
		super(new DefaultMutableTreeNode("Root"));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getRoot();
		
		addNode(root, Result.UNKNOWN_UNTESTED);
		addNode(root, Result.UNSUPPORTED);
		addNode(root, Result.UNKNOWN_NEEDS_USER_INSPECTION);
		addNode(root, Result.UNKNOWN_XML_SAME_IMAGE_CHANGED);
		addNode(root, Result.UNKNOWN_INVALID_CHARTXML);
		addNode(root, Result.UNPARSEABLE_GPL);
		addNode(root, Result.UNTRANSLATEABLE_GPL); 
		addNode(root, Result.VISUALIZATION_ENGINE_GENERATED); 
		addNode(root, Result.UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION); 
		addNode(root, Result.MISMATCHED_VISUALIZATION_SPECIFICATION); 
		addNode(root, Result.ERROR);
		addNode(root, Result.FAIL);
		addNode(root, Result.PASS_GPL_ONLY);
		addNode(root, Result.PASS);
		
		suite.addSuiteChangeListener(this);
	}

	private void addNode(DefaultMutableTreeNode node, Result result) {
		CategoryNode categoryNode = new CategoryNode(result);
		testCodes.put(result, categoryNode);
		node.add(categoryNode);
	}

	public TreeNode getNode(Object key) {
		return (TreeNode)testNodes.get(key);
	}

	public void testAdded(SuiteChangedEvent event) {
		Test test = event.getTest();
		test.addChangeListener(this);
		AcceptanceTestTreeNode node = new AcceptanceTestTreeNode(test);
		testNodes.put(test, node);
		// The test's current result must be one of the results registered in the constructor, or
		// no category node is found here.
		DefaultMutableTreeNode resultNode = (DefaultMutableTreeNode)testCodes.get(test.getResult());
		resultNode.add(node);
		int index = resultNode.getIndex(node);
		nodesWereInserted(resultNode, new int[]{index});
		// The category's label includes its child count, so the root's row for that category is
		// refreshed too.
		nodesChanged(root, new int[]{root.getIndex(resultNode)});
	}

	public void testsCleared() {
		for (Object category : testCodes.values()) {
			((DefaultMutableTreeNode)category).removeAllChildren();
		}
		testNodes.clear();
		nodeStructureChanged(root);
	}

	public void stateChanged(StateChangeEvent event) {
		Test test = event.getTest();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)testNodes.get(test);
		// A test with no node here, such as one dropped by testsCleared, is ignored.
		if (node == null) {
			return;
		}
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		int index = parent.getIndex(node);
		// The node is removed and added again even when the result is unchanged, so it moves to
		// the end of its category.
		parent.remove(node);
		nodesWereRemoved(parent, new int []{index}, new Object[]{node});
		
		nodesChanged(root, new int[]{root.getIndex(parent)});
		DefaultMutableTreeNode resultNode = (DefaultMutableTreeNode)testCodes.get(test.getResult());
		resultNode.add(node);
		int newIndex = resultNode.getIndex(node);
		nodesWereInserted(resultNode, new int[]{newIndex});
		nodesChanged(root, new int[]{root.getIndex(resultNode)});
	}
	
}

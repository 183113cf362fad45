/*
 * Arranges tests by the folder path of their input files and creates one directory node per
 * existing folder along the way. A test gets its node only on its first state change, not when it
 * is added: testAdded only subscribes, and stateChanged builds the node path and records the node
 * in testMap, which getNode reads.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.StateChangeEvent;
import com.qualara.vis.imagetester.tests.StateChangeListener;
import com.qualara.vis.imagetester.tests.SuiteChangeListener;
import com.qualara.vis.imagetester.tests.SuiteChangedEvent;
import com.qualara.vis.imagetester.tests.Test;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class DirectoryTreeModel extends DefaultTreeModel implements StateChangeListener, TreeNodeResolver, SuiteChangeListener {

	private Map testMap = new HashMap();

	public DirectoryTreeModel(ImageTestSuite suite) {
		super(new DefaultMutableTreeNode("Root"), false);
		suite.addSuiteChangeListener(this);
	}

	public TreeNode getNode(Object key) {
		return (TreeNode)testMap.get(key);
	}

	private DefaultMutableTreeNode makeNode(Test test) {
		DefaultMutableTreeNode node = makeNode(test.getInputFile());
		AcceptanceTestTreeNode testNode = new AcceptanceTestTreeNode(test);
		test.addChangeListener(this);
		node.add(testNode);
		int index = node.getIndex(testNode);
		nodesWereInserted(node,new int[]{index});
		nodeStructureChanged(node);
		return testNode;
	}
	
	/**
	 * Finds or creates the node for a path recursively, parent first. With the relative input
	 * tests/x/t.xml, where both folders exist: tests has no parent, so its node goes under Root; x
	 * goes under tests; t.xml is not a directory, so the x node is returned and the test is added
	 * under it.
	 */
	private DefaultMutableTreeNode makeNode(File file) {
		DefaultMutableTreeNode root;
		if (file.getParentFile() == null){
			root = (DefaultMutableTreeNode)getRoot();
		} else {
			root = makeNode(file.getParentFile());
		}
		for (Enumeration en = root.children(); en.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
			if(node.getUserObject().equals(file)) {
				return node;
			}
		}
		// Only paths that are directories on disk get a node; any other path resolves to its
		// parent's node.
		if(file.isDirectory())
		{
			DirectoryTreeNode node = new DirectoryTreeNode(file);
			root.add(node);
			int index = root.getIndex(node);
			nodesWereInserted(root, new int[]{index});
			return node;
		}
		
		return root;
	}

	public void stateChanged(StateChangeEvent event) {
		DefaultMutableTreeNode node;
		Test test = event.getTest();
		if(!testMap.containsKey(test)){
			node = makeNode(test);
			testMap.put(test, node);
		}
		else
		{
			node = (DefaultMutableTreeNode)testMap.get(test);
		}
		nodeChanged(node);
	}

	public void testAdded(SuiteChangedEvent event) {
		event.getTest().addChangeListener(this);
	}

	public void testsCleared() {
		testMap.clear();
		((DefaultMutableTreeNode)root).removeAllChildren();
		nodeStructureChanged(root);
	}

}

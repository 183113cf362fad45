/*
 * Tree node that holds one test as its user object and shows the test's name as its label.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.tests.Test;

import javax.swing.tree.DefaultMutableTreeNode;

class AcceptanceTestTreeNode extends DefaultMutableTreeNode {

	private final Test test;
	
	public AcceptanceTestTreeNode(Test test) {
		super(test);
		this.test = test; 
	}

	public Test getTest() {
		return test;
	}
	
	@Override
	public String toString() {
		return test.getTestName();
	}
}

/*
 * Checks that GraphboardFocusTraversalPolicy, built from an ordered list of two buttons, finds no
 * next or previous component when both buttons are disabled.
 */
package com.qualara.vis.graphboard.util;

import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Tab order over a fixed list of components.
 */
public class GraphboardFocusTraversalPolicyTest {

	@Test
	public void tabWithNoComponentThatCanTakeTheFocusFindsNone() {
		JButton first = new JButton("a");
		JButton second = new JButton("b");
		first.setEnabled(false);
		second.setEnabled(false);
		Vector<Component> order = new Vector<Component>();
		order.add(first);
		order.add(second);
		GraphboardFocusTraversalPolicy policy = new GraphboardFocusTraversalPolicy(order);
		// Neither button is added to this panel; the components searched come from the order
		// passed to the constructor.
		JPanel container = new JPanel();

		assertNull(policy.getComponentAfter(container, first));
		assertNull(policy.getComponentBefore(container, first));
	}
}

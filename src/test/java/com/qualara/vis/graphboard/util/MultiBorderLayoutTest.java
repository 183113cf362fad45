/*
 * Lays out two north panels and a centre panel with MultiBorderLayout. Checks that the centre
 * starts just below the north row, whose height is set by the taller of the two panels.
 */
package com.qualara.vis.graphboard.util;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Components laid out along the edges of the designer's window.
 */
public class MultiBorderLayoutTest {

	@Test
	public void northRowIsAsHighAsItsTallestComponent() {
		JPanel target = new JPanel(new MultiBorderLayout());
		JPanel center = new JPanel();
		target.add(panel(100, 30), MultiBorderLayout.ORIENTATION_NORTH);
		target.add(panel(100, 10), MultiBorderLayout.ORIENTATION_NORTH);
		target.add(center, MultiBorderLayout.ORIENTATION_CENTER);
		// The panel is never shown, so its size is set directly and doLayout is called by hand.
		target.setSize(500, 400);

		target.doLayout();

		// 30 is the taller north panel's preferred height, so the 10-high panel must not add to
		// the row's height.
		assertEquals(30, center.getY());
	}

	private static JPanel panel(int width, int height) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(width, height));
		return panel;
	}
}

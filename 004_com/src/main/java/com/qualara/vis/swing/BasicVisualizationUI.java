/*
 * Renders a JVisualization by drawing its model's current image stretched over the component, and
 * keeps the model and the component in step through two listeners. installUI stores the component,
 * registers a model change listener that repaints it, and registers a resize listener that pushes
 * each new component size into the model. paint and getPreferredSize read the stored component, so
 * they rely on installUI having run first. uninstallUI removes both listeners and drops the
 * reference.
 */
package com.qualara.vis.swing;

import com.qualara.vis.util.Copyright;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

/**
 * Basic implementation of Visualization UI.  Pretty simple since for the most part we delegate all the real work.
 * 
 *
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class BasicVisualizationUI extends VisualizationUI {

    /**
     * Set by installUI from the component it is given; paint and getPreferredSize reach the model
     * through it.
     */
    private JVisualization visualization;
    
	/**
	 * Kept so uninstallUI can remove the same instance it registered.
	 */
	private MyChangeListener changeListener;
	
	private MyComponentAdapter componentListener;

	/**
	 * Each call returns a new instance, so per-component fields are never shared between
	 * components.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicVisualizationUI();
	}

	/** {@inheritDoc} */
	public void installUI(JComponent c) {
	
		super.installUI(c);
		
		// Throws ClassCastException if this UI is installed on any component other than a
		// JVisualization.
		visualization = (JVisualization) c;
		
		changeListener = new MyChangeListener(visualization);
		
		visualization.getModel().addChangeListener(changeListener);
		
		componentListener = new MyComponentAdapter(visualization);
		
		visualization.addComponentListener(componentListener);
	}
	
	/** {@inheritDoc} */
	public void uninstallUI(JComponent c) {
		
		super.uninstallUI(c);

		visualization.getModel().removeChangeListener(changeListener);
		
		visualization.removeComponentListener(componentListener);
		
		visualization = null;
	}
	
	/**
	 * Whenever the model changes, tells Swing to redraw the thing.
	 */
	private static class MyChangeListener implements ChangeListener {

		private JVisualization visualization;
		
		MyChangeListener(JVisualization v) {
			visualization = v;
		}
		
		public void stateChanged(ChangeEvent e) {
			// Only queues a repaint; paint then reads whatever image the model holds at that
			// moment.
			visualization.repaint();
		}
	}
	
	private static class MyComponentAdapter extends ComponentAdapter {
		
		private JVisualization visualization;
		
		MyComponentAdapter(JVisualization v) {
			visualization = v;
		}
		
		@Override
		public void componentResized(ComponentEvent me) {
			// For example, a resize to 800x600 sets the model size to Dimension(800, 600); with
			// the default model that starts a rebuild at that size.
			int w = me.getComponent().getWidth();
			int h = me.getComponent().getHeight();
			visualization.getModel().setSize(new Dimension(w, h));
		}
	}
	
	/** {@inheritDoc} */
	public void paint(Graphics g, JComponent c) {
		
		Graphics2D g2d = (Graphics2D) g;

		Image image = visualization.getModel().getImage();
		
		// Before the first build completes the model has no image, so nothing is drawn.
		if (image != null) {
			// Stretches the image to the component bounds; a 400x300 image on an 800x600 component
			// is drawn at twice its scale.
			g2d.drawImage(image, 0, 0, c.getWidth(), c.getHeight(), c);
		}
	}

	/** {@inheritDoc} */
	public Dimension getPreferredSize(JComponent c) {
		// With the default model this is null until a build has completed.
		return visualization.getModel().getPreferredSize();
	}

}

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
 * Basic user interface for the {@link JVisualization} component.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public class BasicVisualizationUI extends VisualizationUI {

    private JVisualization visualization;

    private MyChangeListener changeListener;
    private MyComponentAdapter componentListener;

    /**
     * Create the UI for the given compenent.
     * @param component the component for which to create the UI
     * @return a new UI for the component, never <b>null</b>.
     */
    public static ComponentUI createUI(JComponent component) {
        return new BasicVisualizationUI();
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The cast requires c to be a JVisualization. The field is kept so that paint and
        // getPreferredSize can reach the model without relying on the component argument.
        visualization = (JVisualization) c;

        // Listeners are created on each install, so uninstallUI can remove exactly these
        // instances.
        changeListener = new MyChangeListener(visualization);
        visualization.getModel().addChangeListener(changeListener);

        componentListener = new MyComponentAdapter(visualization);
        visualization.addComponentListener(componentListener);
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#uninstallUI(javax.swing.JComponent)
     */
    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        visualization.getModel().removeChangeListener(changeListener);
        visualization.removeComponentListener(componentListener);
        visualization = null;
    }

    /**
     * Paint the visualization.
     * @param g the graphics context
     * @param c the component, which is usually the component for this UI, but not necessarily.
     */
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        Image image = visualization.getModel().getImage();
        if (image == null) {
            // if the image is null - nothing to paint
            return;
        }

        // The image is stretched to the component bounds. It only matches them once the resize
        // listener has pushed the current size into the model and that build has finished.
        g2d.drawImage(image, 0, 0, c.getWidth(), c.getHeight(), c);
    }

    /**
     * Get the preferred size for the visualization.
     * @param c the component, which is usually the component for this UI, but not necessarily.
     * @return the requested size for the given component, never <b>null</b>.
     */
    public Dimension getPreferredSize(JComponent c) {
        // This is the model's natural size. The default model leaves it null until its first build
        // completes.
        return visualization.getModel().getPreferredSize();
    }

    /**
     * Listener to update the visualization component when the model changes.
     */
    private static class MyChangeListener implements ChangeListener {
        private JVisualization visualization;

        MyChangeListener(JVisualization visualization) {
            this.visualization = visualization;
        }

        /**
         * When the model changes, repaint the component.
         * @param e the change event
         */
        public void stateChanged(ChangeEvent e) {
            visualization.repaint();
        }
    }

    /**
     * Listener to update the visualization model when the component changes.
     */
    private static class MyComponentAdapter extends ComponentAdapter {

        private JVisualization visualization;

        MyComponentAdapter(JVisualization visualization) {
            this.visualization = visualization;
        }

        /**
         * When the component is resized - change the model size.
         * @param e the component event.
         */
        public void componentResized(ComponentEvent e) {
            int width = e.getComponent().getWidth();
            int height = e.getComponent().getHeight();
            // In the default model, every resize starts a new build and cancels any build still
            // pending for the old size.
            visualization.getModel().setSize(new Dimension(width, height));
        }
    }
}

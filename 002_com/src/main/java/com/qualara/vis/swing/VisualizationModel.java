package com.qualara.vis.swing;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.TaskProcessor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.Collection;

import javax.swing.event.ChangeListener;

/**
 * Model interface for the {@link com.qualara.vis.swing.JVisualization Swing component}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public interface VisualizationModel {

    /**
     * Add a change listener to this model.
     * @param listener the listener to add to the model
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Remove a change listener from this model.
     * @param listener the listener to remove from the model
     */
    void removeChangeListener(ChangeListener listener);

    /**
     * Get the specification object (not a clone).
     * 
     * @return the current specification for this model
     */
    VisualizationSpecification getSpecification();

    /**
     * Set the specification object.
     * 
     * @param specification the specification object to use for the visualization
     */
    void setSpecification(VisualizationSpecification specification);

    /**
     * Get the preferred size for the visualization.
     * @return the current preferred size for the visualization if size is not set.
     */
    Dimension getPreferredSize();

    /**
     * Set the size for the visualization.
     * @param d the size
     */
    void setSize(Dimension d);

    /**
     * Get the size for the visualization.
     * @return the current size of the visualization.
     */
    Dimension getSize();

    /**
     * Get the task processor for this model.
     * @return the TaskProcessor handling the work for this model, never <b>null</b>.
     */
    TaskProcessor getTaskProcessor();

    /**
     * Get the image to layout and render.
     * The image is usually the same as presented in the user interface.
     * The image will be the right size as provided by getSize().
     * The image may return <b>null</b> if the specification hasn't been laid out yet or 
     * the model is not capable of rendering an image.
     * @return the image to render or <b>null</b> if there is no image to render.
     */
    Image getImage();

    /**
     * Get the hit information from the last rendering at the given location.
     * 
     * @param location the location in the user interface from which information is needed
     * @return the list of hit informations for the given location or an empty collection if there is no hit information.
     */
    Collection<HitInfo> getHitInfo(Point location);
}

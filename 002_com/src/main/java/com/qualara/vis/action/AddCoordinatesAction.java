package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;

/**
 * <code>AddCoordinatesAction</code> centralizes a method for adding a
 * coordinate transform that is used by some coordinate system.
 * 
 * <P>
 * In other words, it does not directly construct cartographic or polar
 * coordinates, but instead constructs coordinate transform descriptors that are
 * referred to by coordinates.
 */
public abstract class AddCoordinatesAction extends SpecificationAction {

    /**
     * Create a CoordinateTransformSpecification for this type of coordinates.
     */
    protected abstract CoordinateTransformSpecification makeSpecification();

    /**
     * {@inheritDoc}
     */
    public SpecificationActionResult modify(
        VisualizationSpecification visualization) {

        // Only the transform added to the last coordinates is returned; it stays null when there
        // are no graphs or no coordinates.
        CoordinateTransformSpecification tSpec = null;

        // Process all graphs
        GraphSpecification[] graphSpecs = visualization.getGraphSpecifications();
        for (int i = 0; i < graphSpecs.length; i++) {

            // Get all coordinates specifications of the graph
            CoordinatesSpecification[] coordSpecs =
                graphSpecs[i].getCoordinatesSpecifications();
            for (int j = 0; j < coordSpecs.length; j++) {

                // Add coordinate transform specification
                tSpec = makeSpecification();
                coordSpecs[j].addCoordinateTransform(tSpec);
            }
        }

        return new SpecificationActionResult(tSpec);
    }
}

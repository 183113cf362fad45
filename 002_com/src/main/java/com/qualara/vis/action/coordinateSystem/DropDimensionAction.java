package com.qualara.vis.action.coordinateSystem;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransform3D;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;

/**
 * Action to remove the last dimension from the coordinates and elements of a graph
 */
public class DropDimensionAction extends SpecificationAction {

    /**
     * Shortcut that drops a dimension from every graph in the visualization.
     */
    public SpecificationActionResult modify(VisualizationSpecification visualization) throws VisualizationException {
        return modify(visualization, null, null);
    }

    /**
     * The element argument is ignored; every element of each chosen graph is trimmed.
     */
    public SpecificationActionResult modify(VisualizationSpecification visualization, GraphSpecification graphSpec, ElementSpecification elementSpecification) {

        if (graphSpec == null) {
            //process all graphs
            GraphSpecification[] graphs = visualization.findDescendantsOfType(GraphSpecification.class);

            for (int i = 0; i < graphs.length; i++) {
                // Each graph loses one dimension; the result below reports only the first graph.
                dropDimension(graphs[i]);
            }

            //if we found some then return the first one
            if (graphs.length > 0) {
                return new SpecificationActionResult(graphs[0]);
            }


        } else {
            dropDimension(graphSpec);
            return new SpecificationActionResult(graphSpec);
        }


        //null if nothing modified
        return null;
    }

    /**
     * Removes the last dimension from every coordinate system, then the last used slot from each
     * element of the graph that uses more dimensions than remain.
     */
    private void dropDimension(GraphSpecification graphSpec) {

        //process all the coordinates
        CoordinatesSpecification[] coordinatesSpecifications = graphSpec.getCoordinatesSpecifications();
        for (int i = 0; i < coordinatesSpecifications.length; i++) {
            // The array is read before removal, so its length is the count before dropping; 3
            // means going to 2D.
            DimensionSpecification[] dimensions = coordinatesSpecifications[i].getDimensionSpecifications();
            //remove the last dimension specification
            if (dimensions.length > 0) {
                // A coordinate system with no dimensions is left as is and keeps its transforms.
                coordinatesSpecifications[i].remove(dimensions[dimensions.length - 1]);
            }
            //going from 3D to 2D, pick off the 3D transforms; from 2D to 1D, all of them
            if (dimensions.length == 3) {
                // Only 3D transforms are removed, so 2D transforms still hold after going from 3D
                // to 2D.
                remove3DTransforms(coordinatesSpecifications[i]);
            } else if (dimensions.length == 2) {
                // Down to one dimension, no transform is kept at all.
                removeAllTransforms(coordinatesSpecifications[i]);
            }

        }

        //process all elements
        ElementSpecification[] elements = graphSpec.getElementSpecifications();
        for (int i = 0; i < elements.length; i++) {
            ElementSpecification element = elements[i];
            //count the number of dimensions used by this element - they are spread across any
            //position specification arrays as well as associated with the x, y & z elements
            int dimensionCount = ActionHelper.countDimensions(element);
            // Elements with no variables in x, y, z or positions are skipped.
            if (dimensionCount > 0) {
                //only remove a dimension if the element uses more than the coordinates have left
                if (coordinatesSpecifications.length == 0 || dimensionCount > coordinatesSpecifications[0].getDimensionSpecifications().length) {
                    //remove the last one we find -
                    // positionSpecification array first
                    PositionSpecification[] positions = element.getPositions();

                    if (positions.length > 0) {
                        // Positions are removed before z, y and x, the reverse of the order in
                        // which variables are added.
                        element.remove(positions[positions.length - 1]);
                    } else {
                        //none... so its within the x, y & z
                        if (element.getZ() != null) {
                            element.setZ(null);
                        } else {
                            //no z so is it a y?
                            if (element.getY() != null) {
                                element.setY(null);
                            } else {
                                //null the x then
                                element.setX(null);
                            }

                        }
                    }
                }

            }
        }


    }

    private void remove3DTransforms(CoordinatesSpecification coords) {
        CoordinateTransformSpecification[] transforms = coords.getCoordinateTransformSpecifications();
        for (int i = 0; i < transforms.length; i++) {
            CoordinateTransformSpecification coordinateTransformSpecification = transforms[i];
            if (coordinateTransformSpecification instanceof CoordinateTransform3D) {
                coords.remove(coordinateTransformSpecification);
            }
        }

    }

    private void removeAllTransforms(CoordinatesSpecification coords) {
        CoordinateTransformSpecification[] transforms = coords.getCoordinateTransformSpecifications();
        for (int i = 0; i < transforms.length; i++) {
            coords.remove(transforms[i]);
        }
    }
}

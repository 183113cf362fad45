package com.qualara.vis.action.coordinateSystem;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.AutoTitleAction;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;

/**
 * Action for adding a data source variable to an element as a new dimension
 */
public class AddVariableAsDimensionAction extends SpecificationActionOnVariable {

    /**
     * Default Constructor
     */
    public AddVariableAsDimensionAction() {
    }

    /**
     * Constructor for specifying the source variable name.
     *
     * @param variableID - Data column variable ID
     */
    public AddVariableAsDimensionAction(String variableID) {
        super(variableID);
    }

    /**
     * Action execution method for modifying the visualization
     * Finds the specified variable and adds it as a new dimension to the specified element - or if null is
     * passed for the element will loop through all elements of the graph(s).
     *
     * @param visualization Root specification for the modification action
     * @param graph         Graph specification or null if none specified
     * @param element       Element specification or null if none specified
     * @return SpecificationActionResult containing the variable specification
     * @throws com.qualara.vis.exception.VisualizationException
     */
    public SpecificationActionResult modify(VisualizationSpecification visualization,
                                            GraphSpecification graph,
                                            ElementSpecification element) throws VisualizationException {

        //pull out our variable specification using the given variable name
        VariableSpecification variableSpecification = ActionHelper.getVariableByID(visualization, getVariableID());
        // A missing variable is an error rather than a null result, so no element is touched when
        // the ID is unknown.
        if (variableSpecification == null) {
            throw new IllegalStateException("Variable '" + getVariableID() + "' is not defined");
        }

        // A null element means every element found for the graph, or for the whole visualization
        // when the graph is null too.
        if (element == null) {
            //process all elements in each graph
            ElementSpecification[] elements = getElements(graph, visualization);
            for (int i = 0; i < elements.length; i++) {
                //add it to the element
                addVariableToElement(elements[i], variableSpecification, visualization);
            }
        } else {
            //add it to the element
            addVariableToElement(element, variableSpecification, visualization);
        }

        // The result carries the variable even when the element list was empty and nothing was
        // changed.
        return new SpecificationActionResult(variableSpecification);

    }

    /**
     * Helper method that adds a passed in variable specification to the specified elements next dimension
     *
     * @param element               - Element specification to add a new dimension to
     * @param variableSpecification - Variable specification to specify as a dimension
     * @param visualization
     * @throws VisualizationException
     */
    private void addVariableToElement(ElementSpecification element,
                                      VariableSpecification variableSpecification,
                                      VisualizationSpecification visualization) throws VisualizationException {

        //once positions or "z" are in use append a position,
        //otherwise fill the first free slot after the last used one of "x", "y", "z"
        if (element.getPositions().length > 0 || element.getZ() != null) {
            // Once positions exist, or z is set, every further variable becomes an extra position,
            // so x, y and z are never overwritten.
            element.addPosition(new PositionSpecification(variableSpecification));
        } else if (element.getY() != null) {
            // Slots fill in order x, y, z; only the last set one decides the next, so x unset with
            // y set still goes to z.
            element.setZ(variableSpecification);
        } else if (element.getX() != null) {
            element.setY(variableSpecification);
        } else {
            element.setX(variableSpecification);
        }

        //get this elements parent graph to get the coordinate system
        GraphSpecification graph = (GraphSpecification) element.getParent();

        //process every coordinate system
        CoordinatesSpecification[] coordinatesSpecifications = graph.getCoordinatesSpecifications();
        // Each coordinate system of the parent graph is checked against the element's new
        // dimension count, counting x, y, z and positions.
        for (int j = 0; j < coordinatesSpecifications.length; j++) {
            //compare the dimensions with the required amount
            //add more if required
            ensureSufficientDimensions(coordinatesSpecifications[j], ActionHelper.countDimensions(element), graph, visualization);
        }


    }

    /**
     * Helper method to ensure the dimensions in the coordinatesSpecification
     * matches the number of positions specified
     *
     * @param coordinatesSpecification
     * @param requiredDimensionCount
     * @param graph
     */
    private void ensureSufficientDimensions(CoordinatesSpecification coordinatesSpecification, int requiredDimensionCount, GraphSpecification graph,
                                            VisualizationSpecification visualization) throws VisualizationException {

        // At most one dimension is added per call, which is enough because each call adds exactly
        // one variable to the element.
        DimensionSpecification[] dimensions = coordinatesSpecification.getDimensionSpecifications();

        boolean addTitles = false;

        //if we have no dimensions then we need to add titles for them...
        if (dimensions.length == 0) {
            // A coordinate system with no dimensions yet gets titled dimensions, so the first
            // variable added is labelled.
            addTitles = true;
        } else {

            //if we have any axis specifications then we need to add titles
            if (coordinatesSpecification.findDescendantsOfType(AxisSpecification.class).length > 0) {
                // Titles are also wanted when axes already exist, so a new dimension matches the
                // existing labelled ones.
                addTitles = true;
            }

        }

        //if we have too few dimensions add a new one
        if (dimensions.length < requiredDimensionCount) {
            // Nothing is added when the system already has enough dimensions, so repeated calls on
            // other elements do not grow it further.
            coordinatesSpecification.addDimension(new DimensionSpecification(addTitles));
            if (addTitles) {
                // Auto titling runs on the whole graph, so it also updates titles of dimensions
                // that were already there.
                new AutoTitleAction().modify(visualization, graph, null);
            }
        }
    }

}

package com.qualara.vis.action.elements;

import com.qualara.vis.action.DefineSourceVariableAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;

/**
 * Action for adding an element to an existing graphSpec.
 */
public class AddElementAction extends SpecificationAction {

    /**
     * Element type to create; any type not handled below yields a point element.
     */
    private final ElementType type;

    /**
     * Entries map by index to x, y and z; indices past 2 define the variable but assign it to no
     * slot.
     */
    private final String[] variableSourceNames;

    /**
     * Must be at least as long as the name array, since entries are read at the same index.
     */
    private final Boolean[] variableTypes;

    /**
     * Constructor that does not specify a variable sourceID name
     *
     * @param elementType
     */
    public AddElementAction(ElementType elementType) {
        // Empty arrays create an element with no variables.
        this(elementType, new String[0], new Boolean[0]);
    }

    /**
     * Constructor that takes an element type and a number of strings for
     * specifying source variable names for the element
     *
     * @param elementType
     * @param variableNames
     */
    public AddElementAction(ElementType elementType, String[] variableNames, Boolean[] isContinuous) {
        this.type = elementType;
        this.variableSourceNames = variableNames;
        this.variableTypes = isContinuous;
    }


    /**
     * Action execution method for modifying the visualization specification
     *
     * @param visualization Root specification for the modification action
     * @return SpecificationActionResult containing the added element
     */
    public SpecificationActionResult modify(VisualizationSpecification visualization) throws VisualizationException {
        return modify(visualization, null, null);
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization, GraphSpecification graphSpec, ElementSpecification elementSpecification) throws VisualizationException {

        ElementSpecification newElement = null;

        // With no graph given, the element is added to every graph, or to a new graph when none
        // exists.
        if (graphSpec == null) {
            //process all graphs
            GraphSpecification[] graphs = visualization.findDescendantsOfType(GraphSpecification.class);
            //if no graphs found then add a new one
            if (graphs.length == 0) {
                // The new graph gets one default coordinate system before the element goes in, so
                // it has a place to plot.
                GraphSpecification graph = new GraphSpecification();
                //add a default coordinate system
                graph.addCoordinates(new CoordinatesSpecification());
                visualization.addFrame(graph);
                newElement = addElementToGraph(graph, visualization, elementSpecification);
            } else {
                //add the element to each graph
                for (int i = 0; i < graphs.length; i++) {
                    // One new element is created per graph; only the one for the last graph is
                    // returned.
                    newElement = addElementToGraph(graphs[i], visualization, elementSpecification);
                }
            }

        } else {
            newElement = addElementToGraph(graphSpec, visualization, elementSpecification);
        }

        // Only null if no element was created, which the branches above do not allow once a graph
        // exists.
        if (newElement == null) {
            return null;
        }

        return new SpecificationActionResult(newElement);

    }

    /**
     * Creates an element of the configured type and adds it to the given graph
     *
     * @param graph         Graph specification to add the element to
     * @param visualization Root visualization specification
     * @param element       Element specification passed on to the source variable definition
     * @return the added element
     * @throws com.qualara.vis.exception.VisualizationException
     */
    private ElementSpecification addElementToGraph(GraphSpecification graph,
                                                   VisualizationSpecification visualization,
                                                   ElementSpecification element) throws VisualizationException {

        // Each call makes a fresh element, so one instance never belongs to two graphs.
        ElementSpecification newElement = null;

        //create the elementSpec with the given type
        if (type == ElementType.AREA) {
            newElement = new AreaSpecification();
        } else if (type == ElementType.LINE) {
            newElement = new LineSpecification();
        } else if (type == ElementType.SCHEMA) {
            newElement = new SchemaSpecification();
        } else if (type == ElementType.PATH) {
            newElement = new PathSpecification();
        } else if (type == ElementType.INTERVAL) {
            newElement = new IntervalSpecification();
        } else if (type == ElementType.POLYGON) {
            newElement = new PolygonSpecification();
        } else if (type == ElementType.EDGE) {
            newElement = new EdgeSpecification();
        } else {
            newElement = new PointSpecification();
        }

        //if we had source names specified add them as a source to this element
        for (int i = 0; i < variableSourceNames.length; i++) {

            //skip empty names and the constant "1"
            if (variableSourceNames[i] == null || variableSourceNames[i].length() == 0 || variableSourceNames[i].equals("1")) {
                // Skipping keeps the slot empty, so a "1" or blank at index 0 leaves x unset while
                // y can still be filled.
                continue;
            }

            // The source variable is defined in the visualization first, so the element refers to
            // that returned variable.
            DefineSourceVariableAction defineSourceAction = new DefineSourceVariableAction(variableSourceNames[i],variableTypes[i]);
            SpecificationActionResult defineResult = defineSourceAction.modify(visualization, graph, element);
            VariableSpecification varSpec = (VariableSpecification) defineResult.getPrimarySpecification();

            // Index picks the slot: 0 for x, 1 for y, 2 for z.
            if(i == 0)
                newElement.setX(varSpec);
            if(i == 1)
                newElement.setY(varSpec);
            if(i == 2)
                newElement.setZ(varSpec);
        }

        //add that spec to the graph
        graph.addElement(newElement);

        //return the element we added
        return newElement;
    }

}

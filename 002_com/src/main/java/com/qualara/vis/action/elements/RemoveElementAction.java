package com.qualara.vis.action.elements;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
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
 * Action for removing an element from a graph
 */
public class RemoveElementAction extends SpecificationAction {

    /**
     * Element type to remove; any type not handled below removes point elements.
     */
    private final ElementType type;

    /**
     * Constructor that specifies the type of element to remove
     *
     * @param elementType
     */
    public RemoveElementAction(ElementType elementType) {
        this.type = elementType;
    }


    /**
     * Action execution method for modifying the visualization specification
     *
     * @param visualization Root specification for the modification action
     * @return SpecificationActionResult containing the removed element
     */
    public SpecificationActionResult modify(VisualizationSpecification visualization) throws VisualizationException {
        return modify(visualization, null, null);
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization, GraphSpecification graphSpec, ElementSpecification elementSpecification) throws VisualizationException {

        //will remove the elements of the matching type...
        ElementSpecification removedElement = null;

        // With no graph given, every graph is searched and all matching elements are removed from
        // each.
        if (graphSpec == null) {
            //process all graphs
            GraphSpecification[] graphs = visualization.findDescendantsOfType(GraphSpecification.class);
            for (int i = 0; i < graphs.length; i++) {
                ElementSpecification tempRemovedElement = removeElement(graphs[i], visualization);
                // Only the first graph that had a match provides the returned element; later
                // removals still happen.
                if (removedElement == null) {
                    removedElement = tempRemovedElement;
                }
            }

        } else {
            removedElement = removeElement(graphSpec, visualization);
        }

        // Null tells the caller no element of the type existed anywhere.
        if (removedElement == null) {
            return null;
        }

        return new SpecificationActionResult(removedElement);

    }

    /**
     * Removes all elements of the configured type from the given graph
     *
     * @param graph         Graph specification to remove the elements from
     * @param visualization Root visualization specification
     * @return the first removed element or null if none was found
     * @throws com.qualara.vis.exception.VisualizationException
     */
    private ElementSpecification removeElement(GraphSpecification graph,
                                               VisualizationSpecification visualization) throws VisualizationException {

        //find the elements with the given type
        Specification[] elements = null;

        if (type == ElementType.AREA) {
            // The search covers all descendants of the graph, not only its direct elements.
            elements = graph.findDescendantsOfType(AreaSpecification.class);
        } else if (type == ElementType.LINE) {
            elements = graph.findDescendantsOfType(LineSpecification.class);
        } else if (type == ElementType.SCHEMA) {
            elements = graph.findDescendantsOfType(SchemaSpecification.class);
        } else if (type == ElementType.PATH) {
            elements = graph.findDescendantsOfType(PathSpecification.class);
        } else if (type == ElementType.INTERVAL) {
            elements = graph.findDescendantsOfType(IntervalSpecification.class);
        } else if (type == ElementType.POLYGON) {
            elements = graph.findDescendantsOfType(PolygonSpecification.class);
        } else if (type == ElementType.EDGE) {
            elements = graph.findDescendantsOfType(EdgeSpecification.class);
        } else {
            elements = graph.findDescendantsOfType(PointSpecification.class);
        }

        if (elements.length == 0) {
            return null;
        }

        for (int i = 0; i < elements.length; i++) {
            // Every matching element goes, not just one.
            graph.remove(elements[i]);
        }

        // Return the removed element.
        return (ElementSpecification) elements[0];
    }

}

/*
 * Builds a new element of a chosen ElementType, marks it dotAll, optionally binds source variables
 * to its x, y and z positions, and adds it to each graph the base action hands to modifyGraph.
 * makeElement maps the type to a concrete specification class. RemoveElementAction also uses
 * makeElement to learn which class to match. Variables are created through a
 * DefineSourceVariableAction aimed at the same graph, before the element is added to that graph.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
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
 * <code>AddElementAction</code> creates and adds a new <code>ElementSpecification</code>
 * to the target <code>GraphSpecification</code>. The specific type of Element is
 * determined by the specified <code>ElementType</code>.
 */
public class AddElementAction extends SpecificationAction {

    private final ElementType type;

    /**
     * Source variable names by position: index 0 feeds x, 1 feeds y and 2 feeds z. Entries that
     * are null, empty or "1" are skipped, and only positions 0, 1 and 2 are bound to axes.
     */
    private final String[] variableSourceNames;

    /**
     * Each entry is passed to DefineSourceVariableAction with the name at the same index, so this
     * array must be at least as long as every index of variableSourceNames that is not skipped.
     */
    private final Boolean[] variableTypes;

    public AddElementAction(ElementType type) {
        // With empty arrays the loop in modifyGraph never runs, so the element only gets dotAll
        // and no bound variables.
        this(type, new String[] {}, new Boolean[] {});
    }

    public AddElementAction(ElementType type, String[] variableSourceNames,
            Boolean[] variableTypes) {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        this.type = type;
        this.variableSourceNames = variableSourceNames;
        this.variableTypes = variableTypes;
    }

    /**
     * Adds a new <code>ElementSpecification</code> to the specified <code>GraphSpecification</code>,
     * with the type determined by the type specified in the constructor. The new
     * Element is configured to catch all unassigned variables via <code>dotAll=true</code>.
     */
    public Specification modifyGraph(GraphSpecification graph,
            VisualizationSpecification spec) throws VisualizationException {
        ElementSpecification element = makeElement(type);
        element.setDotAll(Boolean.TRUE);
        for (int i = 0; i < variableSourceNames.length; i++) {
            // An entry of null, "" or "1" leaves that axis unbound; for example {"1", "sales"}
            // binds only y, to a variable defined for sales.
            if (variableSourceNames[i] != null && variableSourceNames[i].length() != 0
                    && !variableSourceNames[i].equals("1")) {
                DefineSourceVariableAction defineAction = new DefineSourceVariableAction(
                        variableSourceNames[i], variableTypes[i]);
                defineAction.setTargetSpec(graph);
                // The define action runs against the whole visualization, and its primary result
                // is taken as the new variable. The cast below therefore assumes that action
                // yields a VariableSpecification.
                SpecificationActionResult result = defineAction.modify(spec);
                VariableSpecification variable = (VariableSpecification)result.getPrimarySpecification();
                if (i == 0) {
                    element.setX(variable);
                }
                if (i == 1) {
                    element.setY(variable);
                }
                if (i == 2) {
                    element.setZ(variable);
                }
            }
        }
        graph.addElement(element);
        return element;
    }

    /**
     * Every type without its own branch, including POINT and a null type, falls through to a new
     * PointSpecification.
     */
    public static ElementSpecification makeElement(ElementType type) {
        
        if (type == ElementType.AREA) {
            return new AreaSpecification(); 
        }    
        if (type == ElementType.LINE) {
            return new LineSpecification(); 
        }
        if (type == ElementType.SCHEMA) {
            return new SchemaSpecification();
        }
        if (type == ElementType.PATH) {
            return new PathSpecification();
        }    
        if (type == ElementType.INTERVAL) {
            return new IntervalSpecification();
        }
        if (type == ElementType.POLYGON) {
            return new PolygonSpecification();
        }
        if (type == ElementType.EDGE) {
            return new EdgeSpecification();
        }
        
        // default is a point spec
        return new PointSpecification();
    }

}

package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

/**
 * Points every graph layout statistic under each target element at one variable to group nodes by.
 */
public class SetGroupNodeVariableAction extends SpecificationActionOnVariable {
    
    /**
     * Creates an action which sets the graph layout statistic to
     * cluster things by a variable, with no variable set yet
     */
    public SetGroupNodeVariableAction() {
        // With a null id, getVariable yields nothing and modifyElement changes nothing until a
        // variable is set.
        this(null);
    }

    /**
     * Creates an action which sets the graph layout statistic to
     * cluster things by the given variable
     * @param variable - the id of the target variable specification
     *                 that will be used to cluster nodes
     */
    public SetGroupNodeVariableAction(String variable) {
        super( ACTS_ON_MULTIPLE_ELEMENTS );
        setVariableID(variable);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.action.SpecificationActionOnVariable#modifyElement
     * (com.qualara.vis.specification.element.ElementSpecification,
     * com.qualara.vis.specification.GraphSpecification,
     * com.qualara.vis.specification.VisualizationSpecification)
     */
    @Override
    public Specification modifyElement(final ElementSpecification element,
            final GraphSpecification graph,
            final VisualizationSpecification spec)
            throws VisualizationException {
        // Returns null when the variable cannot be resolved or the element is missing, leaving the
        // specification unchanged.
        VariableSpecification variable = getVariable(spec);
        
        Specification result = null;
        
        if (variable == null) return result;
        if (element == null) return result;
        
        GraphLayoutStatisticSpecification statistics[] =
            element.findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);

        // Set the group variable on each graph layout statistic found
        for (int i = 0; i < statistics.length; i++) {

            if (statistics[i] instanceof GraphLayoutStatisticSpecification) {
                statistics[i].setGroupVariable(variable);

                // When there are several statistics, the last one updated is what gets returned.
                result = statistics[i];
            }
        }
        
        return result;
    }

}

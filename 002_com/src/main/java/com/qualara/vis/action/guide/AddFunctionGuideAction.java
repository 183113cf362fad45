/*
 * Adds a function guide built from an expression string to each graph the action is applied to,
 * and can also add a legend entry for each new guide. The expression's syntax is checked when the
 * action is built, so a bad expression fails before any graph is touched. The expand-to-fit flag
 * is set separately and is read each time a graph is modified, so it must be set before modify
 * runs.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.legend.AddLegendForGuideAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.util.ParserUtilities;

/**
 * Action to add a function guide to graphs.
 */
public class AddFunctionGuideAction extends SpecificationAction {

    private final String function;
    private final String name;
    private final Boolean addToLegend;
    private Boolean expandToFit;

    public AddFunctionGuideAction(String function) throws VisualizationException {
        this(function, null, null);
    }

    public AddFunctionGuideAction(String function, String name) throws VisualizationException {
        this(function, name, null);
    }

    public AddFunctionGuideAction(String function, String name, Boolean addToLegend) throws VisualizationException {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        this.function = function;
        this.name = name;
        this.addToLegend = addToLegend;
        // Validation runs after the fields are assigned; an invalid expression throws here, and
        // the tests see a BadParameterException.
        ParserUtilities.validateSyntax(function, "expression", "FunctionGuideSpecification");
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException {
        // A new guide is built on every call, so every graph gets its own instance.
        FunctionGuideSpecification functionGuide = new FunctionGuideSpecification(function);
        if (name != null) {
            functionGuide.setName(name);
        }
        functionGuide.setExpandToFit(expandToFit);
        graph.addGuide(functionGuide);
        if (isAddToLegend()) {
            // Delegate to the add legend for guide action.
            AddLegendForGuideAction action = new AddLegendForGuideAction(null);
            // The legend action is pointed at the new guide and then applied to the whole
            // specification.
            action.setTargetSpec(functionGuide);
            action.modify(spec);
        }
        return functionGuide;
    }

    private boolean isAddToLegend() {
        // A null flag counts as false.
        return (addToLegend != null && addToLegend);
    }

    public void setExpandToFit(Boolean expandToFit) {
        this.expandToFit = expandToFit;
    }

    /**
     * Validates the syntax of a function expression.
     * @param syntax the expression to check
     * @return always returns true; invalid syntax throws an exception
     */
    public static boolean isValidSyntax(String syntax) throws VisualizationException {
        ParserUtilities.validateSyntax(syntax, "expression", "FunctionGuideSpecification");
        return true;
    }
}

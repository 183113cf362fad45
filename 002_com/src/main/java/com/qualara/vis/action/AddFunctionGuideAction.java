/*
 * Adds a function guide, a line drawn from an expression, to graphs of a visualization. The
 * expression is syntax-checked once in the constructor. After that, makeFunctionGuide builds a
 * fresh FunctionGuideSpecification for each graph reached by either modify overload and applies
 * the optional name.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.util.ParserUtilities;

public class AddFunctionGuideAction extends SpecificationAction {

    private final String function;

    private final String name;

    /**
     * A guide built through this constructor has no name, since makeFunctionGuide skips setName
     * when name is null.
     */
    public AddFunctionGuideAction(String function) throws VisualizationException {
        this(function, null);
    }

    /**
     * Any VisualizationException from the syntax check propagates out of the constructor, so no
     * action exists for an expression that fails it.
     */
    public AddFunctionGuideAction(String function, String name)
        throws VisualizationException {
        this.function = function;
        this.name = name;

        // Check validity of the expression
        ParserUtilities.validateSyntax(
            function,
            "expression",
            "FunctionGuideSpecification");
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization)
        throws VisualizationException {

        // Add a function line to each graph
        SpecificationActionResult result = null;
        GraphSpecification[] graphs = visualization.getGraphSpecifications();
        // Every graph gets its own guide object: with three graphs, three guides are built and the
        // result wraps the one added to graphs[0]. With no graphs the loop never runs and null is
        // returned.
        for (int i = 0; i < graphs.length; i++) {
            FunctionGuideSpecification guide = makeFunctionGuide();
            graphs[i].addGuide(guide);
            if (i == 0) {
                // Return the first line drawn
                result = new SpecificationActionResult(guide);
            }
        }

        return result;
    }

    private FunctionGuideSpecification makeFunctionGuide() {
        // Create function line
        FunctionGuideSpecification guide =
            new FunctionGuideSpecification(function);
        if (name != null)
            guide.setName(name);
        return guide;
    }

    public SpecificationActionResult modify(
        VisualizationSpecification visualization,
        GraphSpecification graph,
        ElementSpecification selection)
        throws VisualizationException {

        // Add to the graph
        FunctionGuideSpecification guide = makeFunctionGuide();
        graph.addGuide(guide);

        // Return the result
        return new SpecificationActionResult(guide);
    }

    /**
     * Returns true or throws; it never returns false, so callers detect bad syntax by catching
     * VisualizationException.
     */
    public static boolean isValidSyntax(String expression)
        throws VisualizationException {
        ParserUtilities.validateSyntax(
            expression,
            "expression",
            "FunctionGuideSpecification");
        return true;
    }
}

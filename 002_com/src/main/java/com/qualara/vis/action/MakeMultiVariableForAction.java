/*
 * Makes sure a source variable exists for each given name, builds an expression variable that
 * joins their ids with "+", and runs a wrapped action on it. Each name goes through
 * DefineSourceVariableAction with the same categorical flag, and buildExpression and buildName
 * then look the variables up again by name and flag. An existing expression variable with the same
 * expression is reused; otherwise a new one with that flag and a "+"-joined label is added.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Convenience bridge calls another SpecificationActionOnVariable on a synthesised
 * expression variable that lists several source variables
 */
public class MakeMultiVariableForAction extends SpecificationAction {

    private final SpecificationActionOnVariable base;
    private final String[] sourceNames;
    private final Boolean categorical;

    public MakeMultiVariableForAction(SpecificationActionOnVariable base,
                                      String[] sourceNames, Boolean categorical) {
        this.base = base;
        this.sourceNames = sourceNames;
        this.categorical = categorical;
        // A null or empty name array throws, so modify can rely on having at least one name.
        if (null == sourceNames || sourceNames.length < 1)
            throw new IllegalArgumentException("Need some valid sourceNames");
    }

    public SpecificationActionResult modify(VisualizationSpecification spec)
            throws VisualizationException
    {
        return modify(spec, null, null);
    }

    public SpecificationActionResult modify(VisualizationSpecification spec,
                                            GraphSpecification graph,
                                            ElementSpecification element)
            throws VisualizationException
    {
        for (int si=0; si<sourceNames.length; si++) {
            DefineSourceVariableAction defSV =
                new DefineSourceVariableAction(sourceNames[si], categorical);
            // The result of each definition is ignored. When no data source can be chosen for a
            // name, the failure shows up as the IllegalStateException in buildExpression.
            defSV.modify(spec, graph, element);
        }
        String expr = buildExpression(spec);
        ExpressionVariableSpecification evs =
            ActionHelper.findExpressionVariableWithExpression(spec, expr);
        if (null == evs) {
            evs = new ExpressionVariableSpecification(expr, categorical);
            evs.setLabel(buildName(spec));
            spec.addVariable(evs);
        }
        // The base action's variable id is replaced before delegating, and graph and element are
        // passed through unchanged.
        base.setVariableID(evs.getId());
        return base.modify(spec, graph, element);
    }

    /**
     * Ids follow the order of sourceNames; for example, names "x" and "y" resolving to v1 and v2
     * give "v1+v2", and a name repeated in the array repeats its id.
     */
    private String buildExpression(VisualizationSpecification s) {
        StringBuffer sbuf = new StringBuffer();
        for (int si=0; si<sourceNames.length; si++) {
            SourceVariableSpecification sv =
                ActionHelper.findSourceVariableWithName(s, sourceNames[si], categorical);
            if (null == sv)
                throw new IllegalStateException("Tried to create " + sourceNames[si] +
                                                " but somehow failed ...");
            if (si>0) sbuf.append("+");
            sbuf.append(sv.getId());
        }
        return sbuf.toString();
    }

    /**
     * This runs only after buildExpression has shown that every name resolves, so sv is not null
     * here.
     */
    private String buildName(VisualizationSpecification s) {
        StringBuffer sbuf = new StringBuffer();
        for (int si=0; si<sourceNames.length; si++) {
            SourceVariableSpecification sv =
                ActionHelper.findSourceVariableWithName(s, sourceNames[si], categorical);
            String vl = ActionHelper.getLabel(sv);
            if (si>0) sbuf.append("+");
            sbuf.append(vl);
        }
        return sbuf.toString();
    }
}

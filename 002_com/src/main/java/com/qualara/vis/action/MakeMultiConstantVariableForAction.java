/*
 * Builds a categorical expression variable that joins one constant derived variable per label with
 * "+", points a wrapped variable action at it, and returns that action's result. Derived and
 * expression variables already in the specification with the same value or expression are reused
 * rather than added again. The wrapped action is changed through setVariableID before each
 * delegation.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Convenience bridge calls another SpecificationActionOnVariable on a synthesised
 * expression variable that lists several constants
 */
public class MakeMultiConstantVariableForAction extends SpecificationAction {

    /**
     * The wrapped action; its variable id is overwritten on every modify call.
     */
    private final SpecificationActionOnVariable base;
    private final String[] labels;

    public MakeMultiConstantVariableForAction(SpecificationActionOnVariable base,
                                              String[] labels) {
        this.base = base;
        this.labels = labels;
        // A null or empty label array throws, so modify can rely on having at least one label.
        if (null == labels || labels.length < 1)
            throw new IllegalArgumentException("Need some valid labels");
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
        DerivedVariableSpecification[] vs = new DerivedVariableSpecification[labels.length];
        for (int li=0; li<labels.length; li++) {
            // For example, the label "Total" gives the value "constant(Total)", which serves both
            // as the lookup key and as a new derived variable's value.
            String value = "constant(" + labels[li] + ")";
            vs[li] = ActionHelper.findDerivedVariableWithValue(spec, value);
            if (null == vs[li]) {
                vs[li] = new DerivedVariableSpecification(value, true);
                vs[li].setLabel(labels[li]);
                spec.addVariable(vs[li]);
            }
        }
        // The expression joins variable ids, not labels; derived variables with ids d1 and d2, for
        // example, produce "d1+d2".
        String expr = buildExpression(vs);
        ExpressionVariableSpecification evs =
            ActionHelper.findExpressionVariableWithExpression(spec, expr);
        if (null == evs) {
            evs = new ExpressionVariableSpecification(expr, Boolean.TRUE);
            // The label is taken from the variables themselves, so a reused derived variable
            // contributes its existing label rather than labels[li].
            evs.setLabel(buildName(vs));
            spec.addVariable(evs);
        }
        // The id must be set before base.modify, because that call acts on whichever variable id
        // base holds.
        base.setVariableID(evs.getId());
        return base.modify(spec, graph, element);
    }

    private String buildExpression(DerivedVariableSpecification[] vs) {
        StringBuffer sbuf = new StringBuffer();
        for (int vi=0; vi<vs.length; vi++) {
            if (vi>0) sbuf.append("+");
            sbuf.append(vs[vi].getId());
        }
        return sbuf.toString();
    }

    private String buildName(DerivedVariableSpecification[] vs) {
        StringBuffer sbuf = new StringBuffer();
        for (int vi=0; vi<vs.length; vi++) {
            if (vi>0) sbuf.append("+");
            sbuf.append(vs[vi].getLabel());
        }
        return sbuf.toString();
    }
}

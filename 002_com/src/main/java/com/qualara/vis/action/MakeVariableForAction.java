/*
 * Defines or reuses a source variable for one name and categorical flag, points the wrapped action
 * at that variable's id, and returns the wrapped action's result.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Convenience bridge calls another SpecificationActionOnVariable on a synthesised
 * variable
 */
public class MakeVariableForAction extends SpecificationAction {

    private final SpecificationActionOnVariable base;
    private final String sourceName;
    private final Boolean categorical;

    public MakeVariableForAction(SpecificationActionOnVariable base,
                                 String sourceName, Boolean categorical) {
        this.base = base;
        this.sourceName = sourceName;
        this.categorical = categorical;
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
        DefineSourceVariableAction defSV =
            new DefineSourceVariableAction(sourceName, categorical);
        SpecificationActionResult sResult = defSV.modify(spec, graph, element);
        // No data source could be chosen, so base is neither updated nor run.
        if (null == sResult) return null;
        // The primary specification of a DefineSourceVariableAction result is the
        // SourceVariableSpecification it found or created.
        VariableSpecification s = (VariableSpecification)sResult.getPrimarySpecification();
        // base keeps this id after the call, so any later use of the same base object sees the
        // last id that was set.
        base.setVariableID(s.getId());
        return base.modify(spec, graph, element);
    }
}

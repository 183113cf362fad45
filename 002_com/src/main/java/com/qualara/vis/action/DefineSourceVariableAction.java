/*
 * Finds a source variable with the given name and categorical flag, or else creates one bound to a
 * data source and adds it to the specification. The result wraps the variable that was found or
 * created, or is null when no data source can be chosen.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Log;

/**
 * <p>
 * Defines a source variable, reusing an existing one with the same name if present.
 * </p>
 */
public class DefineSourceVariableAction extends SpecificationAction {

    private final String sourceName;
    private final Boolean categorical;

    public DefineSourceVariableAction(String sourceName, Boolean categorical) {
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
        SourceVariableSpecification svs = ActionHelper.findSourceVariableWithName(spec, sourceName, categorical);
        if (null == svs) {
            // The element's source is tried first. Only if that yields nothing and the
            // specification holds exactly one data specification is that one used, so with two or
            // more data specifications and no element source, nothing is created.
            DataSpecification dSpec = ActionHelper.getSourceForElement(element);
            if (null == dSpec && spec.getDataSpecifications().length == 1)
                dSpec = spec.getDataSpecifications()[0];
            if (null == dSpec) {
                Log.warning("ReplaceVariableAction", "modify", "Could not find source to use");
                return null;
            }
            svs = new SourceVariableSpecification(sourceName, dSpec);
            // The new variable carries the same categorical flag that the lookup above was given.
            svs.setCategorical(categorical);
            spec.addVariable(svs);
        }
        return new SpecificationActionResult(svs);
    }
}

/*
 * Removes data reductions from every data specification in a visualization, working on the whole
 * tree rather than a single target. For each data specification that holds a reduction, it drops
 * the first one found and may also remove the weight variable that ActionHelper reports for it,
 * then returns the same modified whole.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataReductionSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

public class RemoveDataReductionAction extends SpecificationAction {

    public RemoveDataReductionAction() {
        super(ACTS_ON_WHOLE);
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification whole) throws VisualizationException {
        if (whole == null) {
            // A null visualization gives a null result, so nothing is searched.
            return null;
        }
        for (DataSpecification spec : (DataSpecification[]) whole.findDescendantsOfType(DataSpecification.class)) {
            Specification[] reductions = spec.findDescendantsOfType(DataReductionSpecification.class);

            if (reductions.length > 0) {
                // Only the first reduction found is removed, so a data specification holding two
                // keeps the second.
                spec.remove(reductions[0]);

                SourceVariableSpecification weightVariable = ActionHelper.getWeightVariable(spec);
                // The weight variable is removed from the whole tree, not just this data
                // specification, and only when its source name starts with an underscore.
                if (weightVariable != null && weightVariable.getSourceName().startsWith("_")) {
                    whole.remove(weightVariable);
                }
            }
        }
        return whole;
    }
}

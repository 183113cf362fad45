/*
 * Strips data reduction from every data spec in a visualization. For each data spec holding a
 * DataReductionSpecification, the first one found is removed. When that spec's weight variable has
 * the source name "__SAMPLE_WEIGHTS", the variable is removed too. Returns the visualization,
 * changed or not, or null for a null target.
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
import com.qualara.vis.util.Copyright;

/**
 * Removes the data reduction information from the visualization
 */
@Copyright
    //@formatter:off
    ("\r\n\r\n"
    + "Licensed Materials - Property of Acme\r\n\r\n"
    + "Acme Products: Visualization Platform\r\n\r\n"
    + "(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" 
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
    //@formatter:on
public class RemoveDataReductionAction extends SpecificationAction
{

    /**
     * Removes the data reduction info from the given wrapper information.
     */
    public RemoveDataReductionAction()
    {

        super(ACTS_ON_WHOLE);
    }

    /*
     * @see
     * com.qualara.vis.action.SpecificationAction#modifyWhole(VisualizationSpecification
     * )
     */
    @Override
    public Specification modifyWhole(final VisualizationSpecification target)
            throws VisualizationException
    {

        if (target == null) {
            return null;
        }

        final DataSpecification[] dataList = target
                .findDescendantsOfType(DataSpecification.class);

        // Each data spec is handled on its own; a data spec without a reduction keeps its weight
        // variable whatever its name.
        for (final DataSpecification element : dataList) {
            final Specification[] specs = element
                    .findDescendantsOfType(DataReductionSpecification.class);
            if (specs.length > 0) {
                // Use the first data reduction instance found
                element.remove(specs[0]);

                // Remove any sample weight variable remaining as well
                final SourceVariableSpecification sampleWeightVariable = ActionHelper
                        .getWeightVariable(element);
                // A weight variable with any other source name is kept.
                if ((sampleWeightVariable != null)
                        && sampleWeightVariable.getSourceName().equals(
                                "__SAMPLE_WEIGHTS")) {
                    target.remove(sampleWeightVariable);
                }

            }
        }

        // The target is returned even when nothing was removed.
        return target;
    }

}

package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataReductionSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * <p>
 * This is used to apply size/data reduction information to the visualization.
 * </p>
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public class SetDataReductionAction extends SpecificationAction {

    private Integer maxRows;
    private String weightVarName;

    /**
     * <p>
     * Create the action using weight variable and max rows.
     * </p>
     * 
     * @param maxRows <p>
     * Maximum number of rows.
     * </p>
     * @param weightVarName <p>
     * The name of the weight variable. Used if the weight variable is null when
     * modifying the visualization.
     * </p>
     */
    public SetDataReductionAction(final Integer maxRows,
        final String weightVarName) {
        super(ACTS_ON_WHOLE);
        // Both values are needed later: maxRows for every reduction and the name whenever data has
        // no weight variable.
        if (maxRows == null || weightVarName == null) {
            throw new NullPointerException(
                "All parameters are required, and may not be null");
        }
        this.maxRows = maxRows;
        this.weightVarName = weightVarName;
    }

    // doc inherited from the parent
    @Override
    public Specification modifyWhole(VisualizationSpecification visualization)
            throws VisualizationException {
        if (visualization == null) {
            return null;
        }
        DataSpecification[] dataArray = visualization.findDescendantsOfType(DataSpecification.class);
        for (DataSpecification data: dataArray) {
            SourceVariableSpecification weightVariable = ActionHelper.getWeightVariable(data);

            // An existing weight variable takes precedence over the name given to the constructor.
            data.setDataReductionChild(new DataReductionSpecification(maxRows,
                    weightVariable == null ? weightVarName : weightVariable.getSourceName()));
            
            // Define the named weight variable when the data has none
            if (weightVariable==null)
            {
                // The define action runs on the whole visualization, once for each data
                // specification that lacks a weight.
                SpecificationActionResult result = new DefineSourceVariableAction(weightVarName, false).modify(visualization);
                if (result!=null)
                {
                    // The new variable is marked as a weight only when the define action returns a
                    // primary specification.
                    final Specification primarySpecification = result.getPrimarySpecification();
                    if (primarySpecification !=null)
                    {
                        ((SourceVariableSpecification)primarySpecification).setWeight(true);
                    }
                }
            }
        }
        return visualization;
    }

}

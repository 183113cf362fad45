package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Change the measurement level of a source variable
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SetVariableMeasurementLevelAction extends SetVariableAttributesAction {

    private final MeasurementLevel level;

    /**
     * Create an action which will change the measurement level of a target variable
     *
     * @param level
     *      the new level for the variable
     */
    public SetVariableMeasurementLevelAction(MeasurementLevel level) {
        this.level = level;
    }

    /**
     * Create an action which will change the measurement level of a target variable
     *
     * @param variableId
     *      ID of the target variable
     *
     * @param level
     *      the new level for the variable
     */
    public SetVariableMeasurementLevelAction(String variableId, MeasurementLevel level) {
        super(variableId);
        this.level = level;
    }

    /**
     * Sets measurement level on <code>variable</code>
     *
     * @see com.qualara.vis.action.variable.SetVariableAttributesAction#modifyVariable(com.qualara.vis.specification.data.VariableSpecification)
     */
    @Override
    protected boolean modifyVariable(VariableSpecification variable) {
        // Only source variables carry a measurement level; for any other kind the viz is reported
        // as unchanged.
        if (variable instanceof SourceVariableSpecification) {
            ((SourceVariableSpecification)variable).setMeasurementLevel(level);
            return true;
        }

        return false;
    }

}

package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * VariableProvider gives data domain classes access to source variables.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public interface VariableProvider {

    /**
     * Gets the {@link Variable} given its specification
     * @param varSpec The variable specification
     * @return The {@link com.qualara.vis.model.data.column.Variable}
     * @throws VisualizationException If getting the requested variable fails.
     */
    Variable getVariable(VariableSpecification varSpec) throws VisualizationException;
}

/*
 * Strips extension child specifications from a visualization specification, then hands the
 * visualization to the parent class's whole-visualization removal logic and returns its result.
 */
package com.qualara.vis.action.extension;

import com.qualara.vis.action.AbstractRemoveAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RemoveExtensionAction extends AbstractRemoveAction {

    public RemoveExtensionAction(){
        super(ACTS_ON_WHOLE);
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification visualization) throws VisualizationException {
        for (Specification child : visualization.getChildren()) {
            // Only children that are extension specifications are removed; every other child type
            // stays.
            if (child instanceof ExtensionSpecification) {
                visualization.remove(child);
            }
        }
        // Runs after the loop, so the parent class works on the visualization with its extension
        // children already removed.
        return super.modifyWhole(visualization);
    }
}

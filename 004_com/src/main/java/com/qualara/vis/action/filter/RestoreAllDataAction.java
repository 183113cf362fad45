package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Remove all filters and show hidden subelement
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
public class RestoreAllDataAction extends SpecificationAction {
    public RestoreAllDataAction() {
        super(ACTS_ON_WHOLE);
    }

    // Shows hidden sub-elements first, then detaches every filter and, as RemoveFilterAction does,
    // the layer controllers and filter descriptions. Returns null when there were no filters.
    @Override
    public Specification modifyWhole(VisualizationSpecification visSpec)
            throws VisualizationException {

        Specification result = null;

        ShowHiddenSubElementAction action = new ShowHiddenSubElementAction();
        action.modify(visSpec);

        // find all filters and remove them all
        FilterSpecification[] filters = visSpec
                .findDescendantsOfType(FilterSpecification.class);

        final int numFilters = filters.length;

        for (int j = 0; j < numFilters; j++) {
            if (result == null) {
                // remember the parent of the first filter as the result
                result = filters[j].getParent();
            }
            filters[j].getParent().remove(filters[j]);
        }
        RemoveFilterAction.removeControlsWhenNoFilterIsLeft(visSpec, visSpec);

        return result;

    }

}

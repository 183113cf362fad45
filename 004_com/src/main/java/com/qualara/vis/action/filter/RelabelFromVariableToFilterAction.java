/*
 * Tests, without changing anything, whether the visualization holds a filter on the given source
 * name and a source variable of that name with a label. modifyWhole returns the visualization when
 * both hold, and null otherwise. The three constructors differ only in where the source name comes
 * from: a string, a filter, or a source variable.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Checks the specified (VisualizationSpecification)target for a filter on the
 * given source name and a matching <code>SourceVariableSpecification</code>
 * that has a label; returns the target if both are found.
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
public class RelabelFromVariableToFilterAction extends SpecificationAction {

    private final String sourceName;

    public RelabelFromVariableToFilterAction(final String sourceName) {
        super(ACTS_ON_WHOLE);
        this.sourceName = sourceName;
    }

    public RelabelFromVariableToFilterAction(final FilterSpecification filter) {
        super(ACTS_ON_WHOLE);
        sourceName = filter.getSourceName();
    }
    
    public RelabelFromVariableToFilterAction(final SourceVariableSpecification sourceVariable) {
        super(ACTS_ON_WHOLE);
        sourceName = sourceVariable.getSourceName();
    }

    @Override
    public Specification modifyWhole(final VisualizationSpecification target)
            throws VisualizationException {
        // A null name, which the constructors accept, makes the check fail at once.
        if (sourceName == null) {
            return null;
        }

        final FilterSpecification[] filterSpecs = target
                .findDescendantsOfType(FilterSpecification.class);

        final SourceVariableSpecification[] sourceVaraibleSpecs = target
                .findDescendantsOfType(SourceVariableSpecification.class);
        // Returning null here covers a visualization with no filters or no source variables at
        // all.
        if ((filterSpecs.length == 0) || (sourceVaraibleSpecs.length == 0)) {
            // Cannot continue without filters and sourceVariables.
            return null;
        }

        FilterSpecification fSpec = null;
        SourceVariableSpecification srcV = null;

        for (final FilterSpecification filter : filterSpecs) {
            // A filter with a null source name, such as one made by ConvertHiddenToFilterAction's
            // index conversion, does not match and is skipped.
            if (sourceName.equals(filter.getSourceName())) {
                fSpec = filter;
                break;
            }
        }

        if (fSpec == null) {
            return null;
        }

        // Only the first source variable with the name is checked, so a labelled one later in the
        // order does not count.
        for (final SourceVariableSpecification source : sourceVaraibleSpecs) {
            if (source.getSourceName().equals(sourceName)) {
                srcV = source;
                break;
            }
        }
        // A matching filter alone is not enough; the variable must also carry a label.
        if ((srcV != null) && (srcV.getLabel() != null)) {
            return target;
        }
        return null;
    }
}

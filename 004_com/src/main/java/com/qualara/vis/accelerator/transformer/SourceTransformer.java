/*
 * Registers a summary query's output in the transformed specification. It adds a user source named
 * after the query's output source, then each output variable the query reports for that source.
 * Output variables carrying a domainName attribute are attached to a categorical domain of that
 * id, which is created on first use and shared by later variables naming the same id. Detail
 * queries add nothing, and any other query type throws.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Adds the source to the transformed specification
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of IBM\r\n" + 
"\r\n" + 
"IBM SPSS Products: Visualization Platform\r\n" + 
"\r\n" + 
"(C) Copyright IBM Corp. 2003, 2011\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
"\r\n" + 
"")
final class SourceTransformer { 

    private final VisualizationSpecification transformed;

    SourceTransformer(final VisualizationSpecification transformed) {
        assert transformed != null;
        this.transformed = transformed;
    }

    void defineSource(final Query query) {
        if (query instanceof SummaryQuery) {
            defineSource((SummaryQuery)query);
            return;
        } else if (query instanceof DetailQuery) {
            // Detail queries need no new source, so they return without touching the
            // specification.
            return;
        }
        throw new IllegalArgumentException("Unsupported query class: " + query.getClass());
    }

    private void defineSource(final SummaryQuery query) {
        SourceName outputSource = query.getOutputSource();
        // The user source is added first because the output variables are requested against it.
        final UserSourceSpecification userSource = new UserSourceSpecification(outputSource.getId());
        transformed.addData(userSource);
        for (final SourceVariableSpecification outputVary : query.getOutputVariables(userSource)) {
            transformed.addVariable(outputVary);
            // The domainName attribute only marks domain membership; updateDomain clears it once
            // the variable is registered with the domain.
            final Attribute domainNameAttribute = outputVary.getAttribute("domainName");
            if (domainNameAttribute != null) {
                final DomainName domainName = new DomainName(domainNameAttribute.toString());
                updateDomain(domainName, outputVary);
            }
        }
    }

    /**
     * Only categorical variables may join a domain. The domain is looked up by id and created if
     * absent, so the first variable naming a domain creates it and later ones reuse it. For
     * example, two output variables both naming d1 share one CategoricalDomainSpecification.
     */
    private void updateDomain(final DomainName domainName, final VariableSpecification outputVary) { 
        if (!outputVary.getCategorical()) {
            throw new UnsupportedOperationException("Only categorical domains are supported so far");
        }
        final String domainId = domainName.getId();
        // Whatever specification holds this id is treated as a domain.
        DomainSpecification domainSpecification = (DomainSpecification)(transformed.getSpecification(domainId));
        if (domainSpecification == null) { 
            domainSpecification = new CategoricalDomainSpecification(domainId);
            transformed.addDomain(domainSpecification);
        }
        domainSpecification.addVariableReference(outputVary);
        SpecificationConverter.setAttribute(outputVary, "domainName", (String)null);
        // A variable that already has a domain is rejected; otherwise it is pointed at the shared
        // domain.
        if (outputVary.getDomain() != null) { 
            throw new UnsupportedOperationException("Domain sharing is unsupported if a domain is already defined: " + outputVary);
        }
        outputVary.setDomain(domainSpecification);
    }

}

/*
 * Describes a normal-distribution step without running it: it keeps a base statistical query and a
 * set of SD variables filled in through the Builder. bind() wraps exactly one input source in a
 * new NormalDistributionSource that receives every stored SD variable. getOutputVariables()
 * reports the columns that source produces: the base query's output variables first, then one
 * continuous distribution variable per SD variable, whose id is its source name with the source
 * number appended. Both methods read the same sdVars set, so the declared columns and the produced
 * columns come from the same SD variables.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.Source;
import com.qualara.vis.accelerator.query.StatisticalQuery;
import com.qualara.vis.accelerator.util.SourceView;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * View that binds a {@code NormalDistributionSource} to its input and reports
 * its output variables: the base query's variables plus one continuous
 * distribution variable for each SD variable.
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
public final class NormalDistributionSourceView extends SourceView {
	
    private final StatisticalQuery baseQuery;
    /**
     * A HashSet, so SD variables come back in hash order rather than insertion order; SDVariable
     * does not override equals, so every added instance is kept.
     */
    private final Set<SDVariable> sdVars = new HashSet<SDVariable>(5);
    /**
     * CONTINUOUS is false and is passed as the third argument when each distribution variable is
     * built.
     */
    private static final boolean CATEGORICAL = true;
    private final static boolean CONTINUOUS = !CATEGORICAL; 
    /**
     * only accessed via the builder class
     */
    private NormalDistributionSourceView(final StatisticalQuery baseQuery) { 
    	this.baseQuery = baseQuery;
    }

    @Override
    public NormalDistributionSource bind(Source... sources) {
        // Exactly one input source is accepted.
        if (sources.length != 1) {
            throw new IllegalArgumentException("Expected 1 input, not "
                    + sources.length);
        }
        return bind(sources[0]);
    }

    /**
     * @throws NullPointerException if "source" is null
     */
    private NormalDistributionSource bind(final Source source) {
        if (source == null) {
            throw new NullPointerException();
        }
        final NormalDistributionSource.Builder builder = new NormalDistributionSource.Builder(
                source);
        for (final SDVariable variable : sdVars) {
            builder.addSDVariable(variable);
        }
        return builder.getInstance();
    }

    @Override
    public Set<SourceVariableSpecification> getOutputVariables(final DataSpecification dataSpecification, final int sourceNumber) {
        // LinkedHashSet keeps the base variables first and in their order, with the distribution
        // variables after them.
        final Set<SourceVariableSpecification> set = new LinkedHashSet<SourceVariableSpecification>();
        set.addAll(baseQuery.getBaseOutputVariables(dataSpecification));
        
        for (final SDVariable variable : sdVars) {
            final SourceVariableSpecification var =
                    new SourceVariableSpecification(variable.getDistribution(), dataSpecification, CONTINUOUS);
            SpecificationConverter.setId(var, var.getSourceName() + sourceNumber);
            // The distribution variable carries the original column's source name and label; the
            // label falls back to that source name when none was given.
            var.setOriginalSourceName(variable.getOriginalSourceName());
            var.setLabel(variable.getLabel());
            set.add(var);
        }
        return set;
    }

    
    /** fluent interface; only purpose is in a fluent interface */
    public final static class Builder extends com.qualara.vis.accelerator.util.Builder<NormalDistributionSourceView> {
        public Builder(final StatisticalQuery baseQuery) {
            super(new NormalDistributionSourceView(baseQuery));
        }

        /**
         * @throws NullPointerException if "svs" is null
         */
        public void addSDVariable(final SourceVariableSpecification svs) {
            if (svs == null) {
                checkNotDone();
            }
            // Wraps the specification in an SDVariable, which derives the _mean, _sd and
            // _distribution names from its source name.
            instance.sdVars.add(
                    new SDVariable(svs));
        }
    }

}

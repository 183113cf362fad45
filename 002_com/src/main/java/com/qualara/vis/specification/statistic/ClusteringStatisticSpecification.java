/*
 * Keeps a clustering statistic's variables as one attribute holding their ids joined by ';'.
 * setVariables caches the given array and writes the ids. Reading returns that cache when present;
 * otherwise it resolves each id by climbing to the root of the tree. That requires the statistic
 * to sit under a VisualizationSpecification, which knows every specification by id.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.StringUtilities;

/**
 * The definition for a clustering statistic.
 */
public class ClusteringStatisticSpecification extends StatisticSpecification
{
    /**
     * Cache of the array given to setVariables; it stays null until that call, and toArray then
     * resolves ids instead.
     */
    private VariableSpecification[] variables;

    private static final String VARIABLES = "variables";


    private VariableSpecification[] getVariables()
    {
        return toArray(getAttributeAsString(VARIABLES));
    }

    private VariableSpecification[] toArray(final String s)
    {
        // The cached array is returned as is and the attribute string is not consulted.
        if (variables != null)
            return variables;

        String[] vars = StringUtilities.toArray(s, ';', true);
        VariableSpecification[] result = new VariableSpecification[vars.length];
        // walk up to the root specification to resolve the ids
        Specification top;
        // The loop has an empty body and only climbs parents until it reaches the root.
        for (top = this; top.getParent() != null; top = top.getParent());
        // A detached statistic, or one whose root is not a VisualizationSpecification, cannot turn
        // ids into references and throws IllegalStateException.
        if (top instanceof VisualizationSpecification)
        {
            VisualizationSpecification topSpec = (VisualizationSpecification) top;
            for (int i = 0; i < vars.length; i++)
            {
                // An id with no matching specification throws SpecificationException; the cast
                // below fails if the id names some other kind of specification.
                AbstractSpecification spec = (AbstractSpecification) topSpec.getSpecification(vars[i]);
                if (spec == null)
                    throw new SpecificationException("No specification defined for id '" +
                                                     vars[i] +
                                                     "'");
                result[i] = (VariableSpecification) spec;
            }
            return result;
        }
        else
            throw new IllegalStateException("Variables were defined by id, and this is not part of a complete specification, so it cannot be converted to a reference");
    }


    public void setVariables(VariableSpecification[] variables)
    {
        this.variables = variables;
        setAttribute(VARIABLES, fromArray(variables));
    }


    /**
     * Joins the variables' ids with ';', so ids "a" and "b" give "a;b". The array and each of its
     * elements must be non-null, since every element's id is read.
     */
    private String fromArray(VariableSpecification[] variables)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < variables.length; i++)
        {
            VariableSpecification variable = variables[i];
            if (i > 0)
                result.append(";");
            result.append(variable.getId());
        }
        return result.toString();
    }


    /**
     * Supplies the statistic's variables through the cache or the id lookup, with the same need
     * for a VisualizationSpecification root.
     */
    @Override
    public VariableSpecification[] getStatisticVariables()
    {
        return getVariables();
    }
}

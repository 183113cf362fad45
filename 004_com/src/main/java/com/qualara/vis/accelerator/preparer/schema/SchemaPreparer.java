package com.qualara.vis.accelerator.preparer.schema;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.preparer.GroupUtilities;
import com.qualara.vis.accelerator.preparer.PreparerUtilities;
import com.qualara.vis.accelerator.query.SchemaQuery;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.group.SimpleGroup;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema preparer.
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
        "\r\n")
public final class SchemaPreparer
{
    /**
     * Converts the given {@link SchemaSpecification} into a {@link SchemaQuery}, if possible.
     *
     * @param elements      elements
     * @param specification the element
     * @param queryId       the query id
     * @return the converted query
     */
    public static SchemaQuery buildSchemaQuery(ElementReference elements, SchemaSpecification specification, int queryId)
    {
        // The source is resolved before any column so that every group and statistic added below
        // belongs to the same query source.
        final SourceName source = PreparerUtilities.getSource(specification);

        VariableSpecification yVariable = specification.getY();
        assert yVariable != null;
        // The Y variable is the schema's analysed column and is fixed when the builder is made; a
        // null Y fails the assertion only when assertions are enabled.
        SchemaQuery.Builder builder = new SchemaQuery.Builder(source, queryId, PreparerUtilities.getInputColumn(yVariable));

        // Add the X axis grouping variable, if any. Bin statistics are handled below
        if (Utilities.getElements(specification.getStatistics(), BinStatisticSpecification.class).isEmpty())
        {
            // X is added as a plain group only when no bin statistic exists, so a binned X is
            // never grouped twice (once raw, once binned).
            VariableSpecification xVariable = specification.getX();
            if (xVariable != null)
            {
                builder.addGroup(new SimpleGroup(PreparerUtilities.getInputColumn(xVariable)));
            }
        }

        // Use bin statistic as a grouping variables for schema
        final Collection<BinStatisticSpecification> binStatistics = PreparerUtilities.getBinStatistics(specification);
        Set<Group> binnedGroups;
        if (binStatistics.isEmpty()) // if we have no bins, use the default as a grouping variable
        {
            // With no bins, X is still used as the default grouping; getX() may be null here,
            // unlike the guarded path above.
            binnedGroups = Collections.singleton((Group) new SimpleGroup(PreparerUtilities.getInputColumn(specification.getX())));
        }
        else // otherwise, handle them
        {
            // The set collapses identical groups produced by several bin statistics, so each
            // binned group is added to the builder once; iteration order is not fixed.
            binnedGroups = new HashSet<Group>(2 * binStatistics.size());
            for (BinStatisticSpecification binStatistic : binStatistics)
            {
                binnedGroups.addAll(GroupUtilities.buildBinnedGroups(binStatistic, specification));
            }
        }
        for (Group binnedGroup : binnedGroups)
        {
            builder.addGroup(binnedGroup);
        }

        // Handle faceting and animation variable (if they exist)
        GroupUtilities.handleFacetsAndAnimation(specification, builder);

        // Add aesthetic variables
        for (AestheticSpecification aesthetic : specification.getAestheticSpecifications())
        {
            if (aesthetic.getSummaryChild() != null)
            {
                // Any summarised aesthetic aborts the whole schema query rather than being
                // dropped.
                throw new UnsupportedOperationException("We do not support statistical aesthetic on schemas");
            }
            if (aesthetic instanceof LabelingSpecification)
            {
                // Labels are carried as secondary columns, so they travel with the rows without
                // splitting the schema into further groups.
                builder.addSecondary(PreparerUtilities.getInputColumn(aesthetic.getVariable()));
            }
            else
            {
                // add any values that may be used for generating styles in the renderers
                InputColumn ic = PreparerUtilities.getInputColumn(aesthetic.getVariable());
                // Other aesthetics become groups, so each distinct style value yields its own
                // schema.
                builder.addGroup(new SimpleGroup(ic));
            }
        }

        // Elements are attached last, after all groups, so the built query refers to the complete
        // grouping.
        builder.addElements(elements);
        return builder.getInstance();
    }
}

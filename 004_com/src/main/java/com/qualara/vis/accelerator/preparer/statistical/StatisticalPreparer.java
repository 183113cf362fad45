/*
 * Builds a StatisticalQuery for an element by filling one StatisticalQuery.Builder in a fixed
 * order: bin statistics become groups, then summary and distribution statistics become query
 * statistics, then each remaining X/Y/Z dimension becomes a raw-value group, then facets,
 * animation and aesthetics are added, and the elements come last. Dimensions claimed by binning or
 * by a statistic are collected in sets and subtracted before the raw-value pass, so no dimension
 * is grouped twice that way. The private helpers all write into the shared builder; the
 * distribution helper also reads it back through peek to build a source view.
 */
package com.qualara.vis.accelerator.preparer.statistical;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.preparer.GroupUtilities;
import com.qualara.vis.accelerator.preparer.PreparerUtilities;
import com.qualara.vis.accelerator.query.StatisticalQuery;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.group.SimpleGroup;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.accelerator.transformer.NormalDistributionSourceView;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Statistical element preparer.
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
public final class StatisticalPreparer
{
    /**
     * Private constructor: the class only offers static methods.
     */
    private StatisticalPreparer()
    {
    }

    /**
     * Converts the given {@link ElementSpecification element} into a {@link StatisticalQuery},
     * if possible.
     *
     * @param elements      elements
     * @param specification the element
     * @param queryId       the query id
     * @return the converted query
     */
    public static StatisticalQuery buildStatisticalQuery(ElementReference elements, ElementSpecification specification, int queryId)
    {
        // The element's dimension count decides which dimensions a bin statistic covers and, in
        // getDimensions, how many of X, Y, Z are considered.
        final int dim = GroupUtilities.getDimCount(specification);

        final SourceName source = PreparerUtilities.getSource(specification);
        // The builder is the shared state for the whole method; the helpers below add groups,
        // statistics and a source view to it.
        StatisticalQuery.Builder builder = new StatisticalQuery.Builder(source, queryId);

        // handle binning
        final Set<Dimension> binDimensions = new LinkedHashSet<Dimension>(10);

        // handle binning using statistics
        final VisualizationSpecification top = specification.getParent().getTop();
        // Bin statistics are handled in their listed order, and binDimensions keeps insertion
        // order.
        for (BinStatisticSpecification binStatistic : PreparerUtilities.getBinStatistics(specification))
        {
            // A bin over a categorical variable is turned into a plain grouping on that variable
            // instead of a binned group.
            if (isCategoricalBinned(specification, binStatistic, dim, top))
            {
                // treat categorical bin requests as simple groups
                for (Dimension d : Utilities.getBinDimensions(binStatistic, dim))
                {
                    // find the target variable
                    Attribute attr = specification.getAttribute(d.attribute);
                    // A bin dimension with no attribute on this element is skipped here, while
                    // isCategoricalBinned throws for such a dimension unless it is Y.
                    if (attr == null)
                    {
                        continue;
                    }
                    // The variable is looked up in the top-level specification by the attribute's
                    // string form.
                    VariableSpecification var = (VariableSpecification) top.getSpecification(attr.toString());
                    // An attribute that names no specification adds no group.
                    if (var == null)
                    {
                        continue;
                    }
                    // add as a categorical group
                    builder.addGroup(new SimpleGroup(PreparerUtilities.getInputColumn(var)));
                }
            }
            else
            {
                // Non-categorical bins use the binned groups built from the bin statistic and the
                // element.
                for (Group group : GroupUtilities.buildBinnedGroups(binStatistic, specification))
                {
                    builder.addGroup(group);
                }
                // These dimensions are recorded so the raw-value pass below leaves them out.
                binDimensions.addAll(Utilities.getBinDimensions(binStatistic, dim));
            }
        }

        // Handle statistics
        final Set<Dimension> statisticDimensions = handleStatistics(specification, builder);

        // For dimensions that are not statistical or statistic-binned, use raw values
        final Set<Dimension> dimensions = new LinkedHashSet<Dimension>(getDimensions(specification));
        // Set difference: with dim = 2, giving [X, Y], an X bin and a summary on Y leave nothing
        // to add; a Y summary alone leaves X as a raw-value group.
        dimensions.removeAll(binDimensions);
        dimensions.removeAll(statisticDimensions);
        for (Dimension dimension : dimensions)
        {
            // A dimension with no variable on this element adds no group.
            VariableSpecification dimSpec = dimension.getDimensionSpecification(specification);
            if (dimSpec == null)
            {
                continue;
            }
            // A dimension that is neither binned nor summarized is grouped by its raw values.
            builder.addGroup(new SimpleGroup(PreparerUtilities.getInputColumn(dimSpec)));
        }

        // Handle faceting and animation variable (if they exist)
        GroupUtilities.handleFacetsAndAnimation(specification, builder);

        // Add aesthetic variables
        for (AestheticSpecification aesthetic : specification.getAestheticSpecifications())
        {
            // An aesthetic with a summary child contributes a statistic on its variable; one
            // without contributes a grouping column instead.
            SummaryStatisticSpecification summaryStatistic = aesthetic.getSummaryChild();
            if (summaryStatistic == null)
            {
                // add any values that may be used for generating styles in the renderers
                InputColumn ic = PreparerUtilities.getInputColumn(aesthetic.getVariable());
                builder.addGroup(new SimpleGroup(ic));
            }
            else
            {
                // add the statistic as an aesthetic facet for the renderers
                builder.addStatistic(buildSimpleStatistic(getStatistic(summaryStatistic), aesthetic.getVariable()));
            }
        }

        // Elements are added after all groups and statistics; getInstance then produces the query.
        builder.addElements(elements);
        return builder.getInstance();
    }

    /**
     * Decides from the first bin dimension that has an attribute: it returns true only when that
     * variable's categorical flag is TRUE, and a null flag counts as false. A missing Y attribute
     * is skipped, and any other missing attribute throws IllegalStateException. For example, bin
     * dimensions [X, Y] with X mapped to a categorical variable give true without Y being
     * examined. If no dimension resolves, the result is false.
     */
    private static boolean isCategoricalBinned(ElementSpecification specification, BinStatisticSpecification binStatistic, int dim, VisualizationSpecification top)
    {
        // Check the bin statistics top see if we're binning over a categorical variable
        // If we are, we treat the bin request as if they want the categorical grouping
        for (Dimension d : Utilities.getBinDimensions(binStatistic, dim))
        {
            Attribute attr = specification.getAttribute(d.attribute);
            if (attr == null)
            {
                if (d.equals(Dimension.Y)) // the default
                {
                    continue;
                }
                throw new IllegalStateException("Dimension " + d + " not found in " + specification);
            }
            VariableSpecification spec = (VariableSpecification) top.getSpecification(attr.toString());
            Boolean categorical = spec.getCategorical();
            return categorical != null && categorical;
        }
        return false;
    }

    /**
     * Returns the first dim entries of Dimension.XYZ in order, so dim = 2 gives [X, Y].
     */
    private static List<Dimension> getDimensions(ElementSpecification specification)
    {
        List<Dimension> dims = Dimension.XYZ;
        int dim = GroupUtilities.getDimCount(specification);
        List<Dimension> result = new ArrayList<Dimension>(3);
        for (int i = 0; i < dim; i++)
        {
            result.add(dims.get(i));
        }
        return result;
    }

    /**
     * Dispatches each statistic of the element and returns the union of the dimensions they cover.
     * Bin and aggregate statistics are skipped because binning is handled by the caller; any other
     * kind throws.
     */
    private static Set<Dimension> handleStatistics(ElementSpecification element, StatisticalQuery.Builder builder)
    {
        StatisticSpecification[] statistics = element.getStatistics();
        Set<Dimension> statisticalDims = new HashSet<Dimension>(1);
        for (StatisticSpecification statistic : statistics)
        {
            if (statistic instanceof SummaryStatisticSpecification)
            {
                statisticalDims.addAll(handleSummaryStatistic(element, (SummaryStatisticSpecification) statistic, builder));
            }
            else if (statistic instanceof DistributionStatisticSpecification)
            {
                statisticalDims.addAll(handleDistributionStatistic(element, (DistributionStatisticSpecification) statistic, builder));
            }
            else if (statistic instanceof BinStatisticSpecification ||
                     statistic instanceof AggregateStatisticSpecification)
            {
                // ignore them
            }
            else
            {
                throw new UnsupportedOperationException("Accelerator does not support " + statistic);
            }
        }
        return statisticalDims;
    }

    /**
     * Handles a distribution only on a source variable and only with parameters inferred from the
     * data. It adds the inference statistics for the type, then sets a normal-distribution source
     * view built from builder.peek(). peek is called after those statistics are added, so this
     * order must be kept. It returns the analysis dimension so that dimension is not also grouped
     * by raw values.
     */
    private static Set<Dimension> handleDistributionStatistic(ElementSpecification element, DistributionStatisticSpecification distributionStatistic, StatisticalQuery.Builder builder)
    {
        // find the dimension to which the distribution refers
        Dimension dimension = Utilities.getAnalysisDimension(element);
        VariableSpecification varSpec = dimension.getDimensionSpecification(element);
        // The assert is checked only when assertions are enabled; otherwise a null variable fails
        // the instanceof test and ends in the UnsupportedOperationException below.
        assert varSpec != null : "No analysis variable found for " + element;

        // add the INFERENCE summary parameters of the distribution
        if (varSpec instanceof SourceVariableSpecification)
        {
            SourceVariableSpecification sourceSpec = (SourceVariableSpecification) varSpec;
            // If either the primary or the secondary parameter is set, the distribution is
            // rejected.
            if (distributionStatistic.getParameter() != null || distributionStatistic.getSecondaryParameter() != null)
            {
                // explicit distribution parameters are rejected
                throw new UnsupportedOperationException("Distribution parameters are not supported: " + distributionStatistic);
            }
            else // INFERENCE parameters only
            {
                DistributionType type = distributionStatistic.getDistributionType();

                // add inference summary statistics (MEAN, SD, etc)
                for (StatisticType statistic : getStatisticTypesForDistribution(type))
                {
                    builder.addStatistic(buildSimpleStatistic(statistic, sourceSpec));
                }

                // build the distribution transformer
                NormalDistributionSourceView sourceView = getSourceViewForDistributionParameter(type, sourceSpec, builder.peek());
                builder.setSourceView(sourceView);
            }
        }
        else
        {
            throw new UnsupportedOperationException("Only source variables are supported, not " + varSpec);
        }
        // Returned so the caller removes this dimension from the raw-value pass.
        return Collections.singleton(dimension);
    }

    /**
     * Only NORMAL is handled: the view is built on the given query with the source variable added
     * as its SD variable. Any other type throws.
     */
    private static NormalDistributionSourceView getSourceViewForDistributionParameter(DistributionType type, SourceVariableSpecification sourceSpec, StatisticalQuery query)
    {
        if (type.equals(DistributionType.NORMAL))
        {
            NormalDistributionSourceView.Builder nbuilder = new NormalDistributionSourceView.Builder(query);
            nbuilder.addSDVariable(sourceSpec);
            return nbuilder.getInstance();
        }
        throw new UnsupportedOperationException("Cannot recognize distribution type " + type);
    }

    /**
     * NORMAL needs MEAN and SD as inference statistics; any other type throws, the same as in
     * getSourceViewForDistributionParameter.
     */
    private static List<StatisticType> getStatisticTypesForDistribution(DistributionType type)
    {
        if (type.equals(DistributionType.NORMAL))
        {
            return Arrays.asList(StatisticType.MEAN, StatisticType.SD);
        }
        throw new UnsupportedOperationException("Cannot recognize distribution type " + type);
    }

    /**
     * The statistic is added even when the analysis dimension has no variable;
     * buildSimpleStatistic then accepts it only if the statistic needs no input column. With no
     * variable, the empty result leaves every dimension for the raw-value pass.
     */
    private static Set<Dimension> handleSummaryStatistic(ElementSpecification element, SummaryStatisticSpecification summaryStatistic, StatisticalQuery.Builder builder)
    {
        Dimension analysisDimension = Utilities.getAnalysisDimension(element);
        VariableSpecification summaryVariableSpec = analysisDimension.getDimensionSpecification(element);
        builder.addStatistic(buildSimpleStatistic(getStatistic(summaryStatistic), summaryVariableSpec));
        if (summaryVariableSpec == null)
        {
            // no analysis variable, so no dimension is covered by the statistic
            return Collections.emptySet();
        }
        return Collections.singleton(analysisDimension);
    }

    /**
     * If getMin() of the statistic type is 0, the statistic is built without an input column.
     * Otherwise a variable is required: a null one throws IllegalStateException, and a non-null
     * one supplies the input column.
     */
    private static Statistic buildSimpleStatistic(StatisticType statistic, VariableSpecification ds)
    {
        if (statistic.getMin().intValue() == 0)
        {
            return new Statistic(statistic);
        }
        else if (ds == null)
        {
            throw new IllegalStateException("Statistic with no input column: " + statistic);
        }
        else
        {
            InputColumn ic = PreparerUtilities.getInputColumn(ds);
            return new Statistic(statistic, ic);
        }
    }

    /**
     * Only summary statistics are accepted; their method is mapped through StatisticConverter,
     * which throws for an unmapped summary type.
     */
    private static StatisticType getStatistic(StatisticSpecification specification)
    {
        if (specification instanceof SummaryStatisticSpecification)
        {
            SummaryType type = ((SummaryStatisticSpecification) specification).getMethod();
            return StatisticConverter.getStatistic(type);
        }
        throw new UnsupportedOperationException("Statistic is not supported: " + specification);
    }
}

/*
 * Builds an accelerated visualization in two phases: construction adjusts the original
 * specification, then query results turn it into a new specification and a live visualization.
 * getInstance picks the concrete subclass, using the certification flag kept in the
 * specification's accelerator extension. Subclasses supply the summary and detail queries, and
 * they build the new specification from the merged metadata. A private state moves from
 * INITIALIZATION to VIS_SET inside setResults, so setResults succeeds at most once and the getters
 * for the new specification and visualization work only after it.
 */
package com.qualara.vis.accelerator.dialog;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.dialog.client.AcceleratorImpl;
import com.qualara.vis.accelerator.dialog.client.NullAccelerator;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.accelerator.util.SourceView;
import com.qualara.vis.action.dimension.SetDimensionIncludeZeroAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Centerpiece of Accelerator work (makes acceleration happen).
 * Acceleration is a pre-rendering optimization technique.
 */
@Copyright
public abstract class Accelerator
{
    private static final Boolean DEBUG = false;

    /**
     * A specification that isFallback rejects gets a NullAccelerator, which does not use the
     * server; every other specification gets an AcceleratorImpl backed by the server.
     */
    public static Accelerator getInstance(VisualizationSpecification origVisSpec,
                                          AcceleratorServer server)
    {
        if (isFallback(origVisSpec))
        {
            return new NullAccelerator(origVisSpec);
        }
        else
        {
            return new AcceleratorImpl(origVisSpec, server);
        }
    }

    protected Accelerator(
        final VisualizationSpecification origVisSpec,
        AcceleratorServer server)
    {
        assert origVisSpec != null;
        try
        {
            // fixOriginal modifies the specification it is given, and it is handed the clone
            // rather than origVisSpec itself; its checked exception is rethrown unchecked.
            this.original = fixOriginal(origVisSpec.clone());
        }
        catch (final VisualizationException e)
        {
            throw new RuntimeException("Never should happen: failed to fix original.", e);
        }
        assert server != null;
        this.server = server;
        // DEBUG is a compile-time false, so this block writes origVisSpec to
        // acceleration_<millis>_pre.xml only when that constant is changed; write errors are
        // printed and never thrown.
        if (DEBUG)
        {
            try
            {
                // For debugging, we output the supplied
                // VisualizationSpecification because its
                // ID's match the data sources output by
                // getNewVisualizationSpecification
                final String fileName =
                    "acceleration_" +
                    (new Date()).getTime() +
                    "_pre.xml";
                final File file = new File(fileName);
                final FileOutputStream fos =
                    new FileOutputStream(file);
                final OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
                osw.write(origVisSpec.toXml());
                osw.close();
                fos.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static final Boolean INCLUDE_ZERO = Boolean.TRUE;
    /**
     * Each graph that has an additive summary statistic and a single coordinates specification
     * gets include-zero set to true on its dependent dimension; every other graph is left as it
     * is, and the same object is returned.
     */
    private static VisualizationSpecification fixOriginal(
        VisualizationSpecification origVisSpec)
    throws VisualizationException
    {
        for (final GraphSpecification graph : origVisSpec.findDescendantsOfType(GraphSpecification.class))
        {
            if (containsAdditiveStatistic(graph))
            {
                final DimensionType dependentDimension = getDependentDimension(graph);
                if (dependentDimension != null)
                {
                    final SetDimensionIncludeZeroAction action =
                        new SetDimensionIncludeZeroAction(
                            dependentDimension,
                            INCLUDE_ZERO); // <--- Always force zero eligibility for additive statistics

                    action.modifyGraph(graph, origVisSpec);
                }
            }
        }
        return origVisSpec;
    }

    /**
     * Returns true at the first summary statistic whose method is additive; statistics of other
     * kinds never count.
     */
    private static boolean containsAdditiveStatistic(GraphSpecification graph)
    {
        for (final ElementSpecification element : graph.getElementSpecifications())
        {
            for (final StatisticSpecification statistic : element.getStatistics())
            {
                final boolean isAdditiveStatistic =
                    statistic instanceof SummaryStatisticSpecification &&
                    ((SummaryStatisticSpecification)statistic).getMethod().isAdditive();

                if (isAdditiveStatistic)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return null if this method is not able to determine the
     *         dependent dimension properly; otherwise, a non-null
     *         DimensionType object
     */
    private static DimensionType getDependentDimension(GraphSpecification graph)
    {
        final CoordinatesSpecification[] coordSpecs = graph.getCoordinatesSpecifications();
        // With zero coordinates specifications, or with two or more, the graph is skipped by
        // returning null.
        if (coordSpecs.length != 1)
        {
            // This does not support graphs that specify more than one
            // coordinates specification.
            return null;
        }
        // One dimension gives X (for example a 1D dot plot); two or three dimensions give Y.
        if (coordSpecs[0].getDimensionSpecifications().length == 1)
        {
            return DimensionType.X;
        }
        return DimensionType.Y;
    }

    public final void setResults(
        Map<? extends Query, ? extends Result> queryResults)
    {
        // setResults moves the state to VIS_SET, so a second call fails here with
        // IllegalStateException.
        checkState(State.INITIALIZATION);
        final List<NormalResult> normalQueryResults =
            new ArrayList<NormalResult>(queryResults.size());
        final List<AbnormalResult> abnormalQueryResults =
            new ArrayList<AbnormalResult>(queryResults.size());
        // Results are split by concrete type; any Result subclass other than these two is
        // rejected.
        for (final Result queryResult : queryResults.values())
        {
            if (queryResult instanceof NormalResult)
            {
                final NormalResult normalResult = (NormalResult)queryResult;
                normalQueryResults.add(normalResult);
            }
            else if (queryResult instanceof AbnormalResult)
            {
                final AbnormalResult abnormalResult = (AbnormalResult)queryResult;
                abnormalQueryResults.add(abnormalResult);
            }
            else
            {
                throw new IllegalStateException(
                    "Unknown result: " + queryResult +
                    " [" + queryResult.getClass() + ']');
            }
        }
        // Any failed query aborts the build before buildVisSpec runs; only the first abnormal
        // result in map iteration order is reported, with its throwable as the cause.
        if (!abnormalQueryResults.isEmpty())
        {
            final AbnormalResult abnormalResult = abnormalQueryResults.iterator().next();
            throw new IllegalArgumentException("Abnormal result ", abnormalResult.getThrowable());
        }

        // Creating a temporary HashSet instead of changing the
        // existing Map to be a HashMap is a calculated risk
        // that the Set will be smaller than the original Map.
        final Set<MetaData> metaDatas = new HashSet<MetaData>(queryResults.size());
        for (final NormalResult normalQueryResult : normalQueryResults)
        {
            // Merging into a set means metadata equal across several results reaches buildVisSpec
            // once.
            metaDatas.addAll(normalQueryResult.metaDatas);
        }
        this.newVisSpec = buildVisSpec(metaDatas);

        // The visualization is made from the finished specification before any result source is
        // added to it.
        this.newVisualization = VisualizationImplementation.makeVisualization(this.newVisSpec);

        for (final NormalResult normalResult : normalQueryResults)
        {
            // The query is needed for its optional SourceView, and the lookup has to run by
            // identity because NormalResult.equals throws between two NormalResults.
            final Query query = getQueryForResult(queryResults, normalResult);
            Source resultSource = normalResult.source;
            final SourceView sourceView = query.getSourceView();
            if (sourceView != null)
            {
                // The bound view, not the raw result source, is what the visualization receives.
                resultSource = sourceView.bind(resultSource);
            }
            this.newVisualization.addUserSource(resultSource);
        }

        // The state changes only after every source is added, so an exception above leaves the
        // accelerator in INITIALIZATION.
        setState(State.VIS_SET);

        // Same debug dump as in the constructor, but for the new specification, written to
        // acceleration_<millis>_post.xml.
        if (DEBUG)
        {
            try
            {
                final String fileName =
                    "acceleration_" +
                    (new Date()).getTime() +
                    "_post.xml";
                final File file = new File(fileName);
                final FileOutputStream fos =
                    new FileOutputStream(file);
                final OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
                osw.write(this.newVisSpec.toXml());
                osw.close();
                fos.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private Query getQueryForResult(Map<? extends Query,? extends Result> queryResults, Result r)
    {
        // A linear scan that compares values with ==, so n results cost about n²/2 comparisons in
        // total.
        for (final Map.Entry<? extends Query,? extends Result> entry : queryResults.entrySet())
        {
            if (entry.getValue() == r)
            {
                return entry.getKey();
            }
        }
        // Reached only when r is not one of the map's own value objects.
        throw new IllegalArgumentException("Never should happen -- Not found");
    }

    public final VisualizationSpecification getNewVisualizationSpecification()
    {
        // Throws IllegalStateException until setResults has completed.
        checkState(State.VIS_SET);
        return this.newVisSpec;
    }

    public final Visualization getNewVisualization()
    {
        checkState(State.VIS_SET);
        return this.newVisualization;
    }

    /**
     * Available in any state; it returns the adjusted clone made in the constructor, not the
     * argument that getInstance received.
     */
    public final VisualizationSpecification getOldVisualizationSpecification()
    {
        return this.original;
    }

    public abstract Set<? extends SummaryQuery> getSummaryQueries();

    public abstract Set<? extends DetailQuery> getDetailQueries();

    protected abstract VisualizationSpecification buildVisSpec(Set<? extends MetaData> metaDatas);

    /**
     * Setting the system property accelerator.runUncertified to true turns off fallback for every
     * specification; otherwise fallback happens unless an accelerator extension has certified set
     * to true.
     */
    protected static boolean isFallback(VisualizationSpecification visSpec)
    {
        if (isRunUncertified())
        {
            return false;
        }
        return !Utilities.isAcceleratorCertified(visSpec);
    }

    private static boolean isRunUncertified()
    {
        return Boolean.getBoolean("accelerator.runUncertified");
    }

    /**
     * Throws unless the current state is one of the listed states.
     */
    private void checkState(State... allowedStates)
    {
        final List<State> allowedStatesList = Arrays.asList(allowedStates);
        if (!allowedStatesList.contains(this.state))
        {
            throw new IllegalStateException("Should be in " + allowedStatesList + ", not " + this.state);
        }
    }

    private void setState(State state)
    {
        this.state = state;
    }

    /**
     * Set only through setState; newVisSpec and newVisualization stay null until setResults
     * assigns them.
     */
    private State state = State.INITIALIZATION;
    private VisualizationSpecification newVisSpec;
    private Visualization newVisualization;

    private enum State
    {
        INITIALIZATION,
        VIS_SET
    }

    protected final VisualizationSpecification original; // non-null

    protected final AcceleratorServer server;
}

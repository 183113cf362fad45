package com.qualara.vis.accelerator.dialog.client;

import com.qualara.vis.accelerator.Preparer;
import com.qualara.vis.accelerator.dialog.Accelerator;
import com.qualara.vis.accelerator.dialog.AcceleratorServer;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.preparer.PreparerImpl;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.accelerator.transformer.TransformerImpl;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Construct the client-side transformer, to transform a
 * {@link VisualizationSpecification} for aggregation rendering.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
public final class AcceleratorImpl extends Accelerator {
	
    /** Queries that will result in summary data sets. */
    final private Set<? extends SummaryQuery> summaryQueries;

    /** A list of data sets that must be consolidated client-side. */
    final private Set<? extends DetailQuery> detailQueries;

    /**
     * Constructor.
     *
     * @param visSpec {@code VisualizationsSpecification}
     * @param accel Available aggregates.
     */
    public AcceleratorImpl(
            final VisualizationSpecification visSpec,
            final AcceleratorServer accel) {

        super(visSpec, accel);
        // This class assumes the specification can be accelerated; fallback specifications are
        // meant for NullAccelerator.
        assert !isFallback(visSpec);
        // The consolidated set is split by runtime type, so element 0 holds every non-detail query
        // and element 1 only DetailQuery instances; both are unmodifiable.
        Set[] queries = splitQueries(buildAllQueries(visSpec, accel));
        summaryQueries = queries[0];
        detailQueries = queries[1];
    }

    @Override
   public Set<? extends SummaryQuery> getSummaryQueries() {
        return summaryQueries;
    }

    @Override
    public Set<? extends DetailQuery> getDetailQueries() {
        return detailQueries;
    }

    @Override
    protected VisualizationSpecification buildVisSpec(final Set<? extends MetaData> metadata) {
        // Summary queries come first and detail queries after, in their split order; the
        // LinkedHashSet keeps that order for the transformer and drops a query present in both.
        Set<Query> queries = new LinkedHashSet<Query>(
                summaryQueries.size() + detailQueries.size());
        queries.addAll(summaryQueries);
        queries.addAll(detailQueries);
        TransformerImpl.Builder builder = new TransformerImpl.Builder(original, queries);
        for (MetaData md : metadata) {
            builder.addMetaData(md);
        }
        // Each call builds a fresh transformer, so metadata from one call does not leak into
        // another.
        return builder.getInstance().getNewVisualizationSpecification();
    }

    /**
     * Figure out the list of data sets that need to be retrieved
     * in order to build a {@link VisualizationSpecification}.
     *
     * @param visSpec The original {@link VisualizationSpecification}.
     * @param accel Server support for aggregation pushback.
     * @return The set of data sets.
     */
    private static Set<? extends Query> buildAllQueries(
            final VisualizationSpecification visSpec, final AcceleratorServer accel) {

        // The preparer is shared with the consolidator so that unfulfilled summary queries can be
        // swapped for detail queries it derives.
        Preparer prep = new PreparerImpl(visSpec);
        Set<? extends Query> originals = prep.getAllQueries();
        QueryConsolidator consolidator = new QueryConsolidator(accel, prep);
        return consolidator.consolidate(originals);
    }

    /**
     * Separate the set of queries into summary and detail.
     */
    private static Set[] splitQueries(Set<? extends Query> allQueries) {

        Set<Query> summaries = new LinkedHashSet<Query>();
        Set<DetailQuery> details = new LinkedHashSet<DetailQuery>();
        // Anything that is not a DetailQuery lands in the summary set, even if it is not a
        // SummaryQuery; the array is raw, so the caller's field assignments are unchecked.
        for (Query q : allQueries) {
            if (q instanceof DetailQuery) {
                details.add((DetailQuery)q);
            }
            else {
                summaries.add(q);
            }
        }
        return new Set[] {
            Collections.unmodifiableSet(summaries),
            Collections.<DetailQuery>unmodifiableSet(details) };
    }
    
}

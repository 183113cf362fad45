/*
 * Reduces a set of data queries to fewer, larger ones while keeping every referenced element
 * covered. consolidate first replaces each summary query the server reports as unfulfilled with
 * the preparer's detail query. It then merges, in place, detail queries that read the same input
 * source and statistical queries that share input source, groups and weight. Finally, with
 * assertions enabled, it checks that the union of element references is unchanged. Instances built
 * with the no-arg constructor have no server or preparer and suit only sets without summary
 * queries.
 */
package com.qualara.vis.accelerator.dialog.client;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.Preparer;
import com.qualara.vis.accelerator.dialog.AcceleratorServer;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.StatisticalQuery;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Consolidate the queries necessary to build up a {@code VisualizationSpecification}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
final class QueryConsolidator {

    /**
     * Both are null when built with the no-arg constructor; they are dereferenced only for
     * SummaryQuery inputs in replaceUnfulfilled.
     */
    private final AcceleratorServer server;
    private final Preparer preparer;
    
    public QueryConsolidator(final AcceleratorServer server, final Preparer preparer) {
        assert server != null;
        assert preparer != null;
        this.server = server;
        this.preparer = preparer;        
    }

    public QueryConsolidator() {
        server = null;
        preparer = null;
    }

    /**
     * Take a list of queries that will be used to build
     * a {@code VisualizationSpecification} and consolidate
     * them so there are fewer data sets to retrieve. The
     * result must still provide the correct data to render
     * the {@code VisualizationSpecification}.
     */
    Set<? extends Query> consolidate(final Set<? extends Query> originals) {
        // Insertion order of originals is kept, and equal queries collapse into one entry.
        Set<Query> tmp = new LinkedHashSet<Query>(originals.size());
        replaceUnfulfilled(originals, tmp);
        combine(tmp);
        // covered asserts internally and then returns true, so the check runs only when assertions
        // are enabled.
        assert covered(originals, tmp);
        return Collections.unmodifiableSet(tmp);
    }

    private void replaceUnfulfilled(final Set<? extends Query> originals,
                                    final Set<Query> tmp) {

        for (Query q: originals) {
            if (q instanceof SummaryQuery &&
                server.isUnfulfilled((SummaryQuery)q)) {

                tmp.add(preparer.getDetailQuery(q));
            }
            else {
                tmp.add(q);
            }
        }
    }
    
    /**
     * Combine combinable queries in place.
     */
    private static void combine(final Set<Query> all) {

        // Walks each pair (i, j) with j > i. An absorbed q1 is removed from the list so j stays
        // put, while q0 keeps its original form and can absorb further partners. Example with
        // detail queries A, B, C on one source: A+B gives AB, which goes into comb; then A+C gives
        // AC, which merges with AB already in comb into a single query, and A, B and C are all
        // marked absorbed.
        List<Query> allList = new ArrayList<Query>(all); // Easy manipulating
        Set<Query> absorbed = new HashSet<Query>(); // Queries absorbed into another.
        Set<Query> comb = new LinkedHashSet<Query>();

        // Combine combinable queries first
        for (int i = 0; i < allList.size(); ++i) {
            Query q0 = allList.get(i);
            for (int j = i + 1; j < allList.size(); ) {
                Query q1 = allList.get(j);
                if (isCombinable(q0, q1)) {
                    // Combine
                    Query c = combine(q0, q1);
                    absorbed.add(q0);
                    absorbed.add(q1);
                    boolean didCombine = false;
                    // Only the first combinable entry in comb is merged with c. Breaking right
                    // after the remove and add stops iteration over the modified set.
                    for (Query nonCombo : comb) {
                        if (isCombinable(c, nonCombo)) {
                            c = combine(c, nonCombo);
                            didCombine = true;
                            comb.remove(nonCombo);
                            comb.add(c);
                            break;
                        }
                    }
                    if (!didCombine) {
                        comb.add(c);
                    }
                    allList.remove(j);
                }
                else {
                    ++j;
                }
            }
        }
        // Queries that were never combined stay in all untouched, and every absorbed one is
        // replaced by the merged results.
        all.removeAll(absorbed);
        all.addAll(comb);
    }

    private static boolean isCombinable(final Query q0, final Query q1) {
        if (q0 instanceof DetailQuery && q1 instanceof DetailQuery) {
            DetailQuery dq0 = (DetailQuery)q0;
            DetailQuery dq1 = (DetailQuery)q1;
            // Detail queries merge whenever they read the same input source, regardless of their
            // columns or sampling.
            return dq0.getInputSource().equals(dq1.getInputSource());
        }
        else if (q0 instanceof StatisticalQuery && q1 instanceof StatisticalQuery) {
            StatisticalQuery sq0 = (StatisticalQuery)q0;
            StatisticalQuery sq1 = (StatisticalQuery)q1;
            Set<? extends Group> groups0 = sq0.getGroups();
            Set<? extends Group> groups1 = sq1.getGroups();
            // Statistical queries need identical group sets (equal size plus containsAll), the
            // same input source and equal weights, with two null weights counting as equal. Any
            // other pair, including mixed types, is not combinable.
            return groups0.size() == groups1.size() &&
                   groups0.containsAll(groups1) &&
                   sq0.getInputSource().equals(sq1.getInputSource()) &&
                   ((sq0.getWeight() == null && sq1.getWeight() == null) ||
                    (sq0.getWeight() != null && sq0.getWeight().equals(sq1.getWeight())));
        }

        return false;
    }

    /**
     * Combine two queries into one. If the queries are of different types, there is an
     * error in the caller.
     */
    private static Query combine(final Query q0, final Query q1) {
        // Reached only after isCombinable accepted the pair, so both queries share a type;
        // anything else fails the assertion or throws.
        if (q0 instanceof DetailQuery) {
            assert q1 instanceof DetailQuery;
            return combine((DetailQuery)q0, (DetailQuery)q1);
        }
        else if (q0 instanceof StatisticalQuery) {
            assert q1 instanceof StatisticalQuery;
            return combine((StatisticalQuery)q0, (StatisticalQuery)q1);
        }
        else throw new RuntimeException("Never should happen");
    }

    private static DetailQuery combine(final DetailQuery dq0, final DetailQuery dq1) {

        assert isCombinable(dq0, dq1);
        SourceName src = dq0.getInputSource();
        DetailQuery.Builder query = new DetailQuery.Builder(src);
        // Sampling is forbidden in the result if either input forbids it; columns and element
        // references are taken from both queries.
        query.setSamplingForbidden(dq0.isSamplingForbidden() || dq1.isSamplingForbidden());
        for (InputColumn col : dq0.getInputColumns()) {
            query.addVariable(col);
        }
        for (InputColumn col : dq1.getInputColumns()) {
            query.addVariable(col);
        }
        for (ElementReference er : dq0.getElements()) {
            query.addElements(er);
        }
        for (ElementReference er : dq1.getElements()) {
            query.addElements(er);
        }
        return query.getInstance();
    }

    private static StatisticalQuery combine(final StatisticalQuery sq0, final StatisticalQuery sq1) {
        assert isCombinable(sq0, sq1);
        SourceName in = sq0.getInputSource();
        // The merged query keeps the smaller source number, e.g. 3 and 1 give 1. Weight and groups
        // come from sq0 alone, since isCombinable proved them equal to sq1's.
        int source = Math.min(sq0.getSourceNumber(), sq1.getSourceNumber());

        StatisticalQuery.Builder builder = new StatisticalQuery.Builder(in, source);
        builder.setWeight(sq0.getWeight());
        for (Group g : sq0.getGroups()) {
            builder.addGroup(g);
        }
        for (Statistic s : sq0.getStatistics()) {
            builder.addStatistic(s);
        }
        for (Statistic s : sq1.getStatistics()) {
            builder.addStatistic(s);
        }
        for (ElementReference er : sq0.getElements()) {
            builder.addElements(er);
        }
        for (ElementReference er : sq1.getElements()) {
            builder.addElements(er);
        }
        return builder.getInstance();
    }
        
    /**
     * A successful consolidation should cover all elements referenced
     * by the original queries.
     */
    private static boolean covered(final Set<? extends Query> before,
                                   final Set<? extends Query> after) {

        // Compares the union of element references before and after; on a mismatch the assertion
        // message prints both sets.
        Set<ElementReference> beforeSet = new HashSet<ElementReference>();
        for (Query q : before) {
            beforeSet.addAll(q.getElements());
        }
        Set<ElementReference> afterSet = new HashSet<ElementReference>();
        for (Query q : after) {
            afterSet.addAll(q.getElements());
        }
        assert afterSet.equals(beforeSet) : beforeSet + " => " + afterSet;
        return true;
    }
    
}

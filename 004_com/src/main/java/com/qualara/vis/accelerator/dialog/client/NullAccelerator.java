/*
 * Supplies the accelerator used when aggregation pushback is unavailable: it requests no summary
 * data and turns every element of the original specification into a detail query. The superclass
 * receives a server that never reports a summary query as unfulfilled. Detail queries are rebuilt
 * and merged through a server-less QueryConsolidator on each call. The rendered specification is a
 * plain clone of the original, since no metadata is expected.
 */
package com.qualara.vis.accelerator.dialog.client;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.dialog.Accelerator;
import com.qualara.vis.accelerator.dialog.AcceleratorServer;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.preparer.detail.DetailPreparer;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class applies when the client does not support aggregation
 * pushback, so there is no accelerator available. All queries will
 * have to result in retrieving detail data sets.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
public final class NullAccelerator extends Accelerator {
	
    /** Server passed to the superclass; reports every summary query as fulfilled. */
    private static final AcceleratorServer dummyServer = new AcceleratorServer() {
        // Always false, so no summary query checked against this server is ever treated as
        // unfulfilled.
        public boolean isUnfulfilled(final SummaryQuery sq) {
            return false;
        }
    };
    
    /**
     * Constructor.
     *
     * @param visSpec The {@code VisualizationSpecification}.
     */
    public NullAccelerator(final VisualizationSpecification visSpec) {
        super(visSpec, dummyServer);
    }

    @Override
    public Set<? extends SummaryQuery> getSummaryQueries() {
        return Collections.emptySet();
    }

    @Override
    public Set<? extends DetailQuery> getDetailQueries() {
        Set<Query> detailQueries = new LinkedHashSet<Query>();
        boolean samplingAllowed = true;
        int elementNumber = 0;
        // Elements are numbered 0, 1, 2 and so on in the order findDescendantsOfType returns them,
        // so the first element gets reference 0. Sampling is allowed on every query built here.
        for (ElementSpecification es: original.findDescendantsOfType(ElementSpecification.class)) {
            detailQueries.add(DetailPreparer.buildDetailQuery(new ElementReference(elementNumber++),
                                                              es, samplingAllowed));
        }

        // The no-arg consolidator has a null server and preparer, which replaceUnfulfilled
        // dereferences only for SummaryQuery inputs, so this path relies on every built query
        // being a detail query.
        QueryConsolidator consolidator = new QueryConsolidator();
        Set<? extends Query> queries = consolidator.consolidate(detailQueries);
        Set<DetailQuery> res = new LinkedHashSet<DetailQuery>(10);
        for (Query rawQ : queries) {
            // The cast relies on consolidation yielding only detail queries; a fresh set is
            // returned on every call.
            res.add((DetailQuery)rawQ);
        }
        return res;
    }

    @Override
    protected VisualizationSpecification buildVisSpec(final Set<? extends MetaData> metadata) {
        // There should never be any metadata
        assert metadata.isEmpty();
        
        return original.clone();
    }
    
}

package com.qualara.vis.accelerator.dialog.server;

import com.qualara.vis.accelerator.dialog.Accelerator;
import com.qualara.vis.accelerator.dialog.AcceleratorServer;
import com.qualara.vis.accelerator.dialog.Result;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.util.Copyright;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A basic, single-threaded implementation of <code>AcceleratorServer</code>. Handles one {@link
 * com.qualara.vis.accelerator.dialog.Accelerator} at a time, completing a request before starting
 * another. Subclasses need only supply a method to calculate results for a single {@link
 * SummaryQuery}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class SimpleAcceleratorServer
	implements AcceleratorServer {

	/**
	 * Calculates and supplies a {@link Result} for each {@link SummaryQuery} in
	 * <code>accelerator</code>.
	 */
	public final void service(Accelerator accelerator) {
		final Set summaryQueries = accelerator.getSummaryQueries();
		// LinkedHashMap keeps the results in the order the queries were iterated, so the map
		// handed back matches the set's iteration order.
		final Map results = new LinkedHashMap();
		for (Iterator it = summaryQueries.iterator(); it.hasNext(); ) {
			SummaryQuery summaryQuery = (SummaryQuery) it.next();
			// Each query is computed in turn on the calling thread; if getResult throws,
			// setResults is never called and no partial results are delivered.
			results.put(summaryQuery, getResult(summaryQuery));
			}
		// Results are delivered once, after every query has been computed.
		accelerator.setResults(results);
		}

	/**
	 * Returns a result for <code>sq</code>.
	 */
	protected abstract Result getResult(SummaryQuery sq);

	}

/*
 * Splits a statement list into its data statements and a list of per-graph statement lists,
 * relying on the graph counting and slicing inherited from StatementList.
 */
package com.qualara.gpl.syntax.statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sequence of statements.
 * The statements might be data or graph statements.
 *
 */
public final class Specification extends StatementList {

    public StatementList getDataSpecification() {

        return getData();
    }

    public List<StatementList> getGraphSpecifications() {

        // getGraphCount reports 1 when no graphBegin statement exists, so the unmodifiable result
        // always has at least one entry, possibly an empty list.
        final int n = getGraphCount();
        final List<StatementList> result = new ArrayList<StatementList>(n);

        for (int i = 0; i<n; i++) {
            result.add( getGraph( i));
        }
        return Collections.unmodifiableList( result);
    }
}

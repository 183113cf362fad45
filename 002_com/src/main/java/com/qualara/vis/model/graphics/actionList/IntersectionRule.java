/*
 * Represents a conjunction of per-dimension conditions on a CellKey, each clause testing the key
 * component at one index against a category set. Include clauses require membership and exclude
 * clauses require absence. ActionListRule asks isSimple and toArray to store include-only,
 * single-category rules as plain arrays.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.model.facets.CellKey;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class IntersectionRule
{

    /**
     * Clauses are ANDed in insertion order; evaluation stops at the first that fails.
     */
    private List<Clause> clauses = new LinkedList<Clause>();

    public void addIncludeRule(int dimension, String[] included)
    {
        clauses.add(new IncludeClause(dimension,included));
    }

    public void addExcludeRule(int dimension, String[] excluded)
    {
        clauses.add(new ExcludeClause(dimension,excluded));
    }

    public boolean appliesTo(CellKey cellKey)
    {
        for (Iterator iter = clauses.iterator();iter.hasNext();) {
            Clause clause = (Clause)iter.next();
            if (!clause.appliesTo(cellKey)) return false;
        }
        // A rule with no clauses matches every key.
        return true;
    }

    public boolean isSimple()
    {
        for (Iterator iter = clauses.iterator();iter.hasNext();) {
            Clause clause = (Clause)iter.next();
            if (clause instanceof ExcludeClause) return false;
            // Size is measured on a set, so include {"A","A"} collapses to one category and still
            // counts as simple.
            if (clause.categories.size()!=1) return false;
        }
        return true;
    }

    /**
     * Builds one slot per dimension up to the highest, leaving unused slots null as wildcards:
     * includes dimension 0 "A" and dimension 2 "C" give {"A", null, "C"}. With no clauses the
     * result is a one-element array of null, which matches any non-empty key.
     */
    public String[] toArray()
    {
        int n = 0;
        for (Iterator iter = clauses.iterator();iter.hasNext();) {
            Clause clause = (Clause)iter.next();
            n = Math.max(n, clause.dimension);
        }
        String[] result = new String[n+1];
        for (Iterator iter = clauses.iterator();iter.hasNext();) {
            Clause clause = (Clause)iter.next();
            result[clause.dimension] = (String)clause.categories.iterator().next();
        }
        return result;
    }

    private class IncludeClause extends Clause
    {
        private IncludeClause(int dimension, String[] categories)
        {
            super(dimension,categories);
        }

        public boolean appliesTo(CellKey cellKey)
        {
            // Null keys and keys too short for this dimension never match an include.
            if (cellKey==null) return false;
            if (dimension>=cellKey.size()) return false;
            Object o = cellKey.get(dimension);
            return categories.contains(o);
        }
    }

    private class ExcludeClause extends Clause
    {
        private ExcludeClause(int dimension, String[] categories)
        {
            super(dimension, categories);
        }

        public boolean appliesTo(CellKey cellKey)
        {
            // A key too short for this dimension returns false before cellKey.get. A
            // null key is not checked here.
            if (dimension>=cellKey.size()) return false;
            Object o = cellKey.get(dimension);
            // Matches when the component is absent from the set; an empty set matches every
            // long-enough key.
            return !categories.contains(o);
        }
    }

    private abstract class Clause
    {
        protected int dimension;
        protected Set categories;

        private Clause(int dimension, String[] categories)
        {
            this.dimension = dimension;
            // Categories are copied into a HashSet, so duplicates collapse and later changes to
            // the source array have no effect.
            this.categories = new HashSet( Arrays.asList(categories) );
        }

        public abstract boolean appliesTo(CellKey cellKey);

    }

}

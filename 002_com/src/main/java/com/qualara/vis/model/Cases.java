/*
 * Maps each item index to an array of case values. The subclasses differ in storage: one item with
 * one array, many items sharing one array, a per-item table, a view filtered through an index
 * list, and a view in which each base item appears twice. Callers build instances through the
 * static factories. The base class derives unique cases, single-case lookup, equality, hashing and
 * text from the abstract getCases and getItemCount. getItemsMatching works in the other direction,
 * from requested case values to the item indices that hold any of them.
 */
package com.qualara.vis.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The cases associated with a series of items. Each item can be associated with
 * more than one case. Cases are (should be) immutable.
 */
public abstract class Cases {

    /**
     * The array is kept as given, not copied, as the cases of exactly one item.
     */
    public static Cases makeCasesForSingleItem(int[] cases) {
        return new SingleItemCases(cases);
    }

    /**
     * An empty array gives the shared NULL_CASES instead of a new mapping.
     */
    public static SimpleCases makeCasesForExactMapping(int[] cases) {
        if ( cases.length == 0 ) return SimpleCases.NULL_CASES;
        return new SimpleCases.ExactMappingCases(cases);
    }

    /**
     * Each of the n items reports this same array.
     */
    public static Cases makeAllIdentical(int n, int[] cases) {
        return new AllIdenticalCases(n, cases);
    }

    public static SimpleCases makeIndexing(int n) {
        return new SimpleCases.IndexingCases(n);
    }
    
    /**
     * Base item k appears as the two consecutive items 2k and 2k+1.
     */
    public static Cases makePairedCases(Cases cases) {
    	return new PairedCases(cases);
    }

    public static SimpleCases makeNull() {
        return SimpleCases.NULL_CASES;
    }

    /**
     * Filtered item i is base item indices[i], so the items are renumbered in list order.
     */
    public static Cases makeFilteredCases(Cases base, int[] indices) {
        return new FilteredCases(base, indices);
    }

    public static Cases makeOneToManyCases(int[][] cases) {
        return new OneToManyCases(cases);
    }

    /**
     * For each item of indexingCases, looks up the single case that cases assigns to each entry of
     * that item, which chains two mappings. For example, items [3,4] and [3,4] with 3->7 and 4->9
     * give an AllIdenticalCases of two items, each holding [7,9]. If the second item were [5] with
     * 5->2, the result would be a OneToManyCases [[7,9],[2]]. getCase throws when an entry maps to
     * other than one case.
     */
    public static Cases makeReconstructedCases(Cases cases, Cases indexingCases) {
        if ( cases == null ) return indexingCases;
        if ( cases.getItemCount() <= 0 ) return indexingCases;
        if ( cases.equals(indexingCases) ) return cases;

        final int[][] caseMatches = new int[indexingCases.getItemCount()][];

        // An indexing with no items gives the null cases, and the empty array above goes unused.
        if ( indexingCases.getItemCount() == 0 )
            return Cases.makeNull();

        int[] rowIndices;
        boolean allIdentical = true;

        for ( int i = 0; i < caseMatches.length; i++ ) {

            rowIndices = indexingCases.getCases(i);

            // An item reported the same as its predecessor reuses that row's array without new
            // lookups. allIdentical stays true only if every item matches its predecessor.
            if ( i > 0 && indexingCases.same(i,i-1) )
                caseMatches[i] = caseMatches[i-1];

            else {
                
                if ( i > 0 ) allIdentical = false;

                caseMatches[i] = new int[rowIndices.length];

                for ( int j = 0; j < rowIndices.length; j++ ) {
                    caseMatches[i][j] = cases.getCase(rowIndices[j]);
                }
            }
        }

        // When every row is the first row, a single AllIdenticalCases replaces the per-item table.
        if ( allIdentical ) return Cases.makeAllIdentical(indexingCases.getItemCount(), caseMatches[0]);
        return Cases.makeOneToManyCases(caseMatches);
    }

    /**
     * Collects the cases of every item into a sorted set, so the result is ascending without
     * duplicates. For example, items [3,1] and [1,2] give [1,2,3].
     */
    public int[] getUniqueCases() {
        final TreeSet set = new TreeSet();
        for ( int i = 0; i < getItemCount(); i++ ) {
            int[] cases = getCases(i);
            for ( int j = 0; j < cases.length; j++ ) {
                set.add(new Integer(cases[j]));
            }
        }
        final int[] result = new int[set.size()];
        int index = 0;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Integer integer = (Integer) iterator.next();
            result[index++] = integer.intValue();
        }
        return result;
    }

    public abstract int[] getCases(int index);
    public abstract int[] getAllCases();
    public abstract int getItemCount();
    public abstract boolean same(int i, int j);
    public abstract int[] getItemsMatching(int[] casesToHighlight);
    public abstract int countUniqueCases();

    /**
     * Prints items from index 0 up to the item count, stopping early at the first exception
     * getCases throws, which is swallowed.
     */
    public void debug() {
        System.out.println(this.getClass());
        int i = 0;
        try {
            while (i < getItemCount()) {
                int[] v = getCases(i);
                System.out.print(i + ": ");
                for (int j = 0; j < v.length; j++) {
                    System.out.print(v[j] + " ");
                }
                System.out.println();
                i++;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Valid only for an item with exactly one case; zero or several cases throw
     * UnsupportedOperationException.
     */
    public int getCase(int index) {
        int[] cases = getCases(index);
        if ( cases.length != 1 )
            throw new UnsupportedOperationException("this case structure is not simple");
        return cases[0];
    }

    /**
     * Compares item by item through getCases, so different subclasses with the same mapping are
     * equal. For example, AllIdenticalCases(2, [5]) equals OneToManyCases [[5],[5]]. Order within
     * each array matters.
     */
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( !(obj instanceof Cases) ) return false;
        final Cases other = (Cases) obj;
        if ( other.getItemCount() != getItemCount() ) return false;
        for ( int i = 0; i < other.getItemCount(); i++ ) {
            if ( !Arrays.equals(getCases(i), other.getCases(i)) ) return false;
        }
        return true;
    }

    /** Hashes the first case of at most the first five items. */
    public int hashCode() {
        // Items with no cases are skipped, and the long total is truncated to int. For example,
        // first cases 2 and 3 give 13*2+3 = 29.
        long value = 0L;
        for ( int i = 0; i < getItemCount() && i < 5; i++ ) {
            final int[] rc = getCases(i);
            if ( rc.length > 0 )
                value = 13L * value + rc[0];
        }
        return (int) value;
    }

    /**
     * Shows at most ten items and ten cases per item, and appends the full count in parentheses
     * when either is cut. For example, items [4] and [5,6] give {0->[4],1->[5,6]}.
     */
    public String toString() {
        final int MAX = 10;
        final int items = getItemCount();
        final StringBuilder result = new StringBuilder();
        result.append("{");
        for ( int i = 0; i < MAX && i < items; i++ ) {
            result.append(i + "->[");
            final int[] v = getCases(i);
            if ( v != null ) {
                for ( int j = 0; j < MAX && j < v.length; j++ ) {
                    result.append(v[j]);
                    if ( j != v.length - 1 ) result.append(",");
                }
            }
            if ( v != null && v.length > MAX )
                result.append("(" + v.length + " cases)");
            result.append("]");
            if ( i != items - 1 ) result.append(",");
        }
        if ( items > MAX )
            result.append("(" + items + " items)");
        result.append("}");
        return result.toString();
    }

    /**
     * A single item whose cases are the given array. Index arguments are checked only by
     * assertions and are otherwise ignored.
     */
    static class SingleItemCases extends Cases {

        private final int[] cases;

        /**
         * These shared arrays are returned directly by getItemsMatching. FilteredCases clones any
         * base result before rewriting it, which leaves them intact.
         */
        private static final int[] SINGLE_ITEM = new int[] { 0 };
        private static final int[] NO_ITEMS = new int[0];
        
        private SingleItemCases(int[] cases) {
            this.cases = cases;
        }

        public int[] getCases(int index) {
            assert index == 0;
            return cases;
        }

        public int[] getAllCases() {
            return cases;
        }

        public int getItemCount() {
            return 1;
        }

        public boolean same(int i, int j) {
            assert i == 0;
            assert j == 0;
            return true;
        }

        /**
         * The item matches when any requested case equals any held case; an empty request also
         * matches it.
         */
        public int[] getItemsMatching(int[] casesToHighlight) {
            if ( casesToHighlight.length == 0 ) return SINGLE_ITEM;
            for ( int i = 0; i < casesToHighlight.length; i++ ) {
                for ( int j = 0; j < cases.length; j++ ) {
                    if ( casesToHighlight[i] == cases[j] )
                        return SINGLE_ITEM;
                }
            }
            return NO_ITEMS;
        }

        /** O(N) where N is the number of cases */
        public int countUniqueCases() {
            final Set all = new HashSet();
            for ( int i = 0; i < cases.length; i++ ) {
                all.add(new Integer(cases[i]));
            }
            return all.size();
        }
    }

    /**
     * count items that all report the same array. same is always true, and any index returns that
     * array without a range check.
     */
    static class AllIdenticalCases extends Cases {

        private final int count;
        private final int[] cases;

        private AllIdenticalCases(int n, int[] cases) {
            this.count = n;
            this.cases = cases;
        }

        public int[] getCases(int index) {
            return cases;
        }

        public int[] getAllCases() {
            return cases;
        }

        public int getItemCount() {
            return count;
        }

        public boolean same(int i, int j) {
            return true;
        }

        /**
         * Either every item matches or none does, because all items share one array. For example,
         * with count 3 and cases [4,7], a request containing 7 gives [0,1,2], and a request of
         * only 5 gives an empty array.
         */
        public int[] getItemsMatching(int[] casesToHighlight) {
            if ( casesToHighlight.length == 0 ) return allItems();
            for ( int i = 0; i < casesToHighlight.length; i++ ) {
                for ( int j = 0; j < cases.length; j++ ) {
                    if ( casesToHighlight[i] == cases[j] )
                        return allItems();
                }
            }
            return new int[0];
        }

        /**
         * Builds a fresh array 0..count-1 on each call.
         */
        private int[] allItems() {
            final int[] items = new int[count];
            for ( int i = 0; i < items.length; i++ )
                items[i] = i;
            return items;
        }

        public int countUniqueCases() {
            final Set all = new HashSet();
            for ( int i = 0; i < cases.length; i++ ) {
                all.add(new Integer(cases[i]));
            }
            return all.size();
        }
    }

    /**
     * Per-item table in which row i holds the cases of item i; rows may differ in length.
     */
    static class OneToManyCases extends Cases {
        
        private final int[][] cases;

        OneToManyCases(int[][] cases) {
            this.cases = cases;
        }

        /**
         * An out-of-range index, or any other exception from the lookup, gives an empty array
         * instead of failing.
         */
        public int[] getCases(int index) {
            try {
                return cases[index];
            }
            catch (Exception e) {
                return new int[] { };
            }
        }

        public int getItemCount() {
            return cases.length;
        }

        /**
         * Compares row contents, so distinct arrays with equal values in the same order are the
         * same.
         */
        public boolean same(int i, int j) {
            return Arrays.equals(cases[i], cases[j]);
        }

        /** O(N_total) where N_total is the total length of all sub-arrays of this.cases.
         */
        public int[] getItemsMatching(int[] casesToHighlight) {
            // An empty request matches every item through an indexing of the row count.
            if ( casesToHighlight.length == 0 ) return makeIndexing(cases.length).getAllCases();
            // Flags the requested cases in a table sized to the largest held case plus one, so
            // each held case is checked in constant time. Requested values beyond the table cannot
            // match and are skipped.
            final boolean[] isToBeMatched = new boolean[getMaxCasesCount()+1];
            for ( int i = 0; i < casesToHighlight.length; i++ ) {
                if ( casesToHighlight[i] >= isToBeMatched.length ) continue; // can't match this anyway
                isToBeMatched[casesToHighlight[i]] = true;
            }
            // Rows are visited in ascending order, and the break adds each row once at its first
            // hit. For example, rows [[1],[2,3],[3]] with request [3] give [1,2].
            final Set matched = new LinkedHashSet();
            int cas;
            for ( int i = 0; i < cases.length; i++ ) {
                for ( int j = 0; j < cases[i].length; j++ ) {
                    cas = cases[i][j];
                    if ( isToBeMatched[cas] ) {
                        matched.add(new Integer(i));
                        break;
                    }
                }
            }
            final int[] result = new int[matched.size()];
            int at = 0;
            for (Iterator iterator = matched.iterator(); iterator.hasNext();) {
                Integer index = (Integer) iterator.next();
                result[at++] = index.intValue();
            }
            return result;
        }

        /**
         * Returns the largest case value over all non-null rows, or 0 when there are none; this is
         * a maximum value, not a count.
         */
        private int getMaxCasesCount() {
            int N = 0;
            for ( int i = 0; i < cases.length; i++ ) {
                if ( cases[i] != null ) {
                    for ( int j = 0; j < cases[i].length; j++ )
                        N = Math.max(N, cases[i][j]);
                }
            }
            return N;
        }

        /**
         * Concatenates the non-null rows in row order and keeps duplicates. For example,
         * [[1,2],[2]] gives [1,2,2].
         */
        public int[] getAllCases() {
            int N = 0;
            for ( int i = 0; i < cases.length; i++ )
                if ( cases[i] != null )
                    N += cases[i].length;
            final int[] result = new int[N];
            int at = 0;
            for ( int i = 0; i < cases.length; i++ ) {
                if ( cases[i] != null ) {
                    for ( int j = 0; j < cases[i].length; j++ )
                        result[at++] = cases[i][j];
                }
            }
            return result;
        }

        /** O(NTotal + maxItemCount) where maxItemCount is the largest index value.
         */
        public int countUniqueCases() {
            // Counts distinct values with a flag table indexed by case value, sized to the largest
            // value plus one.
            final int N = getMaxCasesCount();
            int result = 0;
            int index;
            final boolean seen[] = new boolean[N+1];
            for ( int i = 0; i < cases.length; i++ ) {
                if ( cases[i] != null ) {
                    for ( int j = 0; j < cases[i].length; j++ ) {
                        index = cases[i][j];
                        if ( ! seen[index] ) {
                            result++;
                            seen[index] = true;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * View of base restricted to the base items listed in indices, in the order of that list.
     */
    static class FilteredCases extends Cases {

        private final Cases base;
        private final int[] indices;
        private final int[] reverseMap;

        private FilteredCases(Cases base, int[] indices) {
            this.base = base;
            this.indices = indices;
            this.reverseMap = makeReverseMap();
        }

        /**
         * Inverse of indices: entry b holds the filtered position of base item b, or -1 when b is
         * left out. If an item is listed twice, its later position wins.
         */
        private int[] makeReverseMap() {
            final int[] reverse = new int[base.getItemCount()];
            Arrays.fill(reverse, -1);
            for ( int i = 0; i < indices.length; i++ ) {
                reverse[indices[i]] = i;
            }
            return reverse;
        }

        public int[] getCases(int index) {
            return base.getCases(indices[index]);
        }

        public int getItemCount() {
            return indices.length;
        }

        public boolean same(int i, int j) {
            return base.same(indices[i], indices[j]);
        }

        public int[] getItemsMatching(int[] casesToHighlight) {
            // A copy of the base's result is rewritten in place with filtered positions. Base items
            // outside the filter become -1 and are then dropped. When all survive, that copy is
            // returned.
            final int[] match = base.getItemsMatching(casesToHighlight).clone();
            // For example, indices [4,2] give reverse[4]=0 and reverse[2]=1. Base matches [2,3,4]
            // become [1,-1,0], and the result is [1,0], in the base's order rather than ascending.
            int N = 0;
            for ( int i = 0; i < match.length; i++ ) {
                match[i] = reverseMap[match[i]];
                if ( match[i] >= 0 ) N++;
            }
            if ( N == match.length ) return match;
            final int[] result = new int[N];
            int at = 0;
            for ( int i = 0; i < match.length; i++ ) {
                if ( match[i] >= 0 )
                    result[at++] = match[i];
            }
            return result;
        }

        /**
         * Gathers the base rows of the filtered items and flattens them through OneToManyCases,
         * keeping duplicates and the filtered order.
         */
        public int[] getAllCases() {
            final int[][] temp = new int[indices.length][];
            for ( int i = 0; i < temp.length; i++ ) {
                temp[i] = base.getCases(indices[i]);
            }
            return new OneToManyCases(temp).getAllCases();
        }

        /**
         * Counts distinct values with a hash set over the flattened cases.
         */
        public int countUniqueCases() {
            final Set all = new HashSet();
            final int[] allCases = getAllCases();
            for ( int i = 0; i < allCases.length; i++ ) {
                all.add(new Integer(allCases[i]));
            }
            return all.size();
        }
    }
    
    /**
     * Doubles the items of base, so that each base item is shown as two neighbouring items.
     */
    static final class PairedCases extends Cases {
    	
    	private final Cases base;
    	
    	private PairedCases(Cases base) {
    		this.base = base;
    	}

		/**
		 * Halving the index selects the base item, so items 4 and 5 both read base item 2.
		 */
		public int[] getCases(int index) {
			return base.getCases(index / 2);
		}

		/**
		 * Returns the base's cases without doubling them, so countUniqueCases matches the base.
		 */
		public int[] getAllCases() {
			return base.getAllCases();
		}

		public int getItemCount() {
			return base.getItemCount() * 2;
		}

		public boolean same(int i, int j) {
			return base.same(i / 2, j / 2);
		}

		/**
		 * Expands each matching base item k into the pair 2k, 2k+1. For example, base matches
		 * [0,3] give [0,1,6,7].
		 */
		public int[] getItemsMatching(int[] casesToHighlight) {
			final int[] itemsMatching = base.getItemsMatching(casesToHighlight);
			final int[] pairs = new int[2 * itemsMatching.length];
			for ( int i = 0; i < itemsMatching.length; i++ ) {
				pairs[2*i] = 2 * itemsMatching[i];
				pairs[2*i+1] = pairs[2*i] + 1;
			}
			return pairs;
		}

		/**
		 * Counts distinct values with a hash set over the base's flattened cases.
		 */
		public int countUniqueCases() {
            final Set all = new HashSet();
            final int[] allCases = getAllCases();
            for ( int i = 0; i < allCases.length; i++ ) {
                all.add(new Integer(allCases[i]));
            }
            return all.size();
		}
    	
    }
}

/*
 * Maps item indices to integer cases in three ways: a shared instance with no items, an explicit
 * array holding one case per item, and an identity mapping where item i is case i. Subclasses
 * supply getCase and isTrivial. filterCases and getCrossedMatches are built only on getCase and
 * getItemCount, so they work on any of the three. ExactMappingCases builds a case-to-items table
 * on the first nonempty getItemsMatching call and keeps it for later calls.
 */
package com.qualara.vis.model;

import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** Helper abstract class implementing functions in basic ways
 * which will be subclassed to a Cases instance for quick turn
 * around of basic implementations.
 */
public abstract class SimpleCases extends Cases {
    public static final int[] EMPTY_MAPPING = new int[0];

    /**
     * Shared instance with zero items; same reports true for any pair, and getCase returns -1 for
     * any index.
     */
    static final SimpleCases NULL_CASES = new SimpleCases() {
        private final int[] NULL_RESULT = new int[0];

        public int getCase(int index) {
            return -1;
        }

        public boolean isTrivial() {
            return true;
        }

        public int[] getCases(int index) {
            return NULL_RESULT;
        }

        public int[] getAllCases() {
            return NULL_RESULT;
        }

        public int getItemCount() {
            return 0;
        }

        public boolean same(int i, int j) {
            return true;
        }

        public int[] getItemsMatching(int[] casesToHighlight) {
            return NULL_RESULT;
        }

        // Counts the distinct values of getAllCases, which is empty here, so the result is 0.
        public int countUniqueCases() {
            Set all = new HashSet();
            int[] allCases = getAllCases();
            for (int i = 0; i < allCases.length; i++) {
                all.add(new Integer(allCases[i]));
            }
            return all.size();
        }
    };

    /**
     * Item i has exactly one case, cases[i]; the array is kept as given. Case values index arrays
     * sized to the largest case plus one, so they must be 0 or more.
     */
    static class ExactMappingCases extends SimpleCases {
        private final int[] cases;
        private final int maxCasesCount;
        /**
         * Built on first use by makeInverseMapping; slot c holds the ascending indices of the
         * items whose case is c, or null if there are none.
         */
        private int[][] inverseMapping;

        ExactMappingCases(int[] cases) {
            this.cases = cases;
            maxCasesCount = makeMaxCasesCount();
        }


        public int getCase(int index) {
            return cases[index];
        }

        public boolean isTrivial() {
            return false;
        }

        public int[] getAllCases() {
            return cases;
        }

        public int getItemCount() {
            return cases.length;
        }

        public boolean same(int i, int j) {
            return cases[i] == cases[j];
        }

        public int[] getCases(int index) {
            return new int[]{cases[index]};
        }

        /**
         * Returns the items whose case is any of casesToMatch, grouped by case in ascending case
         * order and by ascending index within each case; the sorted set makes repeated requests
         * count once. For cases {0,0,1,1}, a request {1,0,1} gives {0,1,2,3}.
         */
        public int[] getItemsMatching(int[] casesToMatch) {
            if (casesToMatch.length == 0) {
                return cases;
            }
            makeInverseMapping();

            IntList result = new IntList();
            SortedSet uniqueCases = new TreeSet();

            for (int i = 0; i < casesToMatch.length; i++) {
                int dim = casesToMatch[i];
                uniqueCases.add(new Integer(dim));
            }
            for (Iterator iterator = uniqueCases.iterator(); iterator.hasNext();) {
                Integer integer = (Integer) iterator.next();
                // A case that no item has leaves a null slot here, and a case outside
                // 0 to maxCasesCount-1 has no slot; both add no items.
                int c = integer.intValue();
                if (c >= 0 && c < maxCasesCount && inverseMapping[c] != null) {
                    result.add(inverseMapping[c]);
                }
            }

            return result.asArray();
        }

        /**
         * Items are visited in ascending order, so each per-case list comes out already sorted.
         */
        private void makeInverseMapping() {
            if (inverseMapping != null) {
                return;
            }
            IntList[] t = new IntList[maxCasesCount];
            for (int i = 0; i < cases.length; i++) {
                int c = cases[i];
                if (t[c] == null) {
                    t[c] = new IntList();
                }
                t[c].add(i);
            }
            inverseMapping = new int[maxCasesCount][];
            for (int i = 0; i < t.length; i++) {
                if (t[i] != null) {
                    inverseMapping[i] = t[i].asArray();
                }
            }
        }

        /**
         * Starting N at 0 gives at least one slot, even for an empty case array; for cases
         * {0,0,1,1} the result is 2.
         */
        private int makeMaxCasesCount() {
            int N = 0;
            for (int i = 0; i < cases.length; i++) {
                N = Math.max(N, cases[i]);
            }
            return N + 1; // makes it array-size, rather than maxIndex
        }

        /**
         * Marks each case in a table of maxCasesCount flags and counts first sightings; for
         * {0,0,1,1} it returns 2.
         */
        public int countUniqueCases() {
            boolean[] seen = new boolean[maxCasesCount];
            int result = 0;
            for (int i = 0; i < cases.length; i++) {
                if (!seen[cases[i]]) {
                    result++;
                    seen[cases[i]] = true;
                }
            }
            return result;
        }


    }

    /**
     * Identity mapping for N items: item i is case i, so no lookup table is needed.
     */
    static class IndexingCases extends SimpleCases {
        private final int N;

        IndexingCases(int n) {
            N = n;
        }

        public int getItemCount() {
            return N;
        }

        /**
         * Builds a fresh array 0 to N-1 on every call.
         */
        public int[] getAllCases() {
            int[] result = new int[N];
            for (int i = 0; i < result.length; i++) {
                result[i] = i;
            }
            return result;
        }

        /**
         * With exactly one case per item, the matching items are the requested cases themselves,
         * sorted and without duplicates: {3,1,3} gives {1,3}.
         */
        public int[] getItemsMatching(int[] casesToMatch) {
            if (casesToMatch.length == 0) {
                return casesToMatch;
            }

            IntList result = new IntList();
            SortedSet uniqueCases = new TreeSet();

            for (int i = 0; i < casesToMatch.length; i++) {
                int dim = casesToMatch[i];
                uniqueCases.add(new Integer(dim));
            }
            for (Iterator iterator = uniqueCases.iterator(); iterator.hasNext();) {
                Integer integer = (Integer) iterator.next();
                result.add(integer.intValue());
            }

            return result.asArray();
        }

        public int getCase(int index) {
            return index;
        }

        public boolean isTrivial() {
            return true;
        }

        public int[] getCases(int index) {
            return new int[]{index};
        }

        public boolean same(int i, int j) {
            return i == j;
        }

        public int countUniqueCases() {
            return N;
        }

    }

    /** Create a new Cases instance that maps to the indices
     * of filterIndices, rather than the current indexing.
     *
     * @param filterIndices
     */
    public SimpleCases filterCases(IntList filterIndices) {
        // Item i of the result takes the case of item filterIndices.get(i) here, and the result is
        // built as an exact mapping even when this instance is an identity mapping. For cases
        // {5,7,9} and filter {2,0}, the new cases are {9,5}.
        int[] newCases = new int[filterIndices.size()];
        for (int i = 0; i < filterIndices.size(); i++) {
            newCases[i] = getCase(filterIndices.get(i));
        }
        return Cases.makeCasesForExactMapping(newCases);
    }

    /** Pair each item of this instance with every item of rightCases
     * that has the same case.
     *
     * @param rightCases
     * @return a new 2xN int array with the index mapping.
     */
    public int[][] getCrossedMatches(SimpleCases rightCases) {
        // The first pass finds the largest right case, so the lookup table can be sized to it plus
        // one.
        Log.finest("SimpleCases", "getCrossedMatches", "finding right max");
        int rightMAX = 0;
        for (int i = 0; i < rightCases.getItemCount(); i++) {
            rightMAX = Math.max(rightMAX, rightCases.getCase(i));
        }
        rightMAX += 1; // makes length

        Log.finest("SimpleCases", "getCrossedMatches", "building int lists");
        // caseToRightRows[c] lists, in ascending order, the right items whose case is c.
        IntList[] caseToRightRows = new IntList[rightMAX];
        for (int i = 0; i < rightCases.getItemCount(); i++) {
            int caseNumber = rightCases.getCase(i);
            if (caseToRightRows[caseNumber] == null) {
                caseToRightRows[caseNumber] = new IntList();
            }
            caseToRightRows[caseNumber].add(i);
        }

        Log.finest("SimpleCases", "getCrossedMatches", "making matches");
        // Pairs come out ordered by left index, then by right index. For left cases {0,1} and
        // right cases {1,1,0}, the pairs are (0,2), (1,0) and (1,1).
        int total = 0;
        List matchList = new LinkedList();
        for (int leftIndex = 0; leftIndex < getItemCount(); leftIndex++) {
            int leftCase = getCase(leftIndex);
            // A left case at or beyond the table size has no right partner, so that item adds no
            // pairs.
            IntList rightIndices = leftCase < rightMAX ? caseToRightRows[leftCase] : null;
            if (rightIndices != null) {
                for (int i = 0; i < rightIndices.size(); i++) {
                    matchList.add(new int[]{leftIndex, rightIndices.get(i)});
                    total++;
                }
            }
        }

        Log.finest("SimpleCases", "getCrossedMatches", "converting to array");
        // Row 0 holds the left indices and row 1 the matching right indices, one column per pair.
        int[][] result = new int[2][total];
        int index = 0;
        for (Iterator iterator = matchList.iterator(); iterator.hasNext();) {
            int[] point = (int[]) iterator.next();
            result[0][index] = point[0];
            result[1][index] = point[1];
            index++;
        }
        Log.finest("SimpleCases", "getCrossedMatches", "done");
        return result;
    }


    /**
     * Returns the case of the given item; filterCases and getCrossedMatches rely on it.
     */
    public abstract int getCase(int index);

    public abstract boolean isTrivial();
}

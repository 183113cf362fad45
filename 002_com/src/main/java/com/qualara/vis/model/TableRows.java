package com.qualara.vis.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Defines a collection of rows in a Table, or joined TableSet.  As this becomes more general, it serves as the row
 * part of a collection of items, more abstractly, including items that are joined but not exactly cases.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Examplesoft Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class TableRows {
    private final Reference baseTable;
    /** The table rows of each item. */
    private final int[][] rows;
    private Cases builtCases;


    /**
     * Constructs a new TableRows.
     *
     * @param table The table that contains this collection of rows.
     * @param rows  The table rows of each item.
     */
    public TableRows(Reference table, int[][] rows) {
        super();
        this.baseTable = table;
        this.rows = rows;
    }

    public TableRows(Reference table, int[] simpleRows) {
        super();
        this.baseTable = table;
        this.rows = new int[simpleRows.length][1];
        for (int i = 0; i < simpleRows.length; i++) {
            this.rows[i][0] = simpleRows[i];
        }
    }

    public TableRows(Reference table, IntList simpleRows) {
        super();
        this.baseTable = table;
        this.rows = new int[simpleRows.size()][1];
        for (int i = 0; i < simpleRows.size(); i++) {
            this.rows[i][0] = simpleRows.get(i);
        }
    }

    /** Identifies every item of the table as its own simple row. */
    public TableRows(Reference table) {
        this.baseTable = table;
        this.rows = new int[table.getCases().getItemCount()][1];
        for (int i = 0; i < this.rows.length; i++) {
            rows[i][0] = i;
        }
    }

    public TableRows(int[][] rows) {
        this(null, rows);
    }

    public TableRows(int[] rows) {
        this(null, rows);
    }

    public TableRows(int quickLength) {
        baseTable = null;
        rows = new int[quickLength][1];
        for (int i = 0; i < rows.length; i++) {
            rows[i][0] = i;
        }
    }

    public int[][] getRows() {
        return rows;
    }

    /** Get the cases that match this table.  May build them from the cases, and possibly cache them. */
    public Cases getCases() {
        // Without a base table the cases are rebuilt as the null form on every call and are never
        // cached.
        if (baseTable == null) {
            // Go for the easy version
            builtCases = Cases.makeNull();
        } else if (builtCases == null) {
            final SimpleCases casesObj = this.baseTable.getCases();
            int[][] mapping = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                // Neighbouring items with equal rows share one mapping array; makePaired and
                // makeAllIdentical produce such runs.
                if (i > 0 && Arrays.equals(rows[i], rows[i - 1])) {
                    // Same rows as the previous item; reuse its mapping
                    mapping[i] = mapping[i - 1];
                } else {
                    // Many to many.
                    mapping[i] = new int[rows[i].length];
                    for (int j = 0; j < rows[i].length; j++) {
                        // Each table row is mapped through the base table's cases, so mapping[i]
                        // holds case ids, not rows.
                        mapping[i][j] = casesObj.getCase(rows[i][j]);
                    }
                }

            }
            builtCases = Cases.makeOneToManyCases(mapping);
        }
        return builtCases;
    }

    public int getAnyOriginalRow(int i){
        int[] target = rows[i];
        if(target!=null && target.length > 0){
            return target[0];
        }
        return -1;
    }


    /**
     * Get the number of items.
     *
     * @return The number of items in the table.
     */
    public int getLength() {
        return this.rows.length;
    }

    /**
     * Tells if two items refer to exactly the same rows.
     *
     * @param i Item index
     * @param j Item index
     * @return True iff. those items are considered "the same".
     */
    public boolean same(int i, int j) {
        int[] iRows = this.rows[i];
        int[] jRows = this.rows[j];
        return Arrays.equals(iRows, jRows);
    }

    /**
     * Get the rows that provide the given cases.
     *
     * @param item The item to interrogate.
     * @return The rows in that item.
     */
    public int[] getTableRows(int item) {
        return this.rows[item];
    }


    /**
     * Gets the rows as a list of items rather than a list of lists of rows.
     *
     * @return The rows of all items, concatenated.
     */
    public int[] getAllRows() {
        IntList list = new IntList();
        for (int[] rows1 : rows) {
            list.add(rows1);
        }
        return list.asArray();
    }


    /**
     * Makes a new table rows from this one.
     *
     * @param toJoin the rows to join.
     * @return The new table reference.
     */
    public TableRows make(int[] toJoin) {
        // The new object keeps this base table, so its cases resolve against the same table.
        return new TableRows(this.baseTable, toJoin);
    }

    /**
     * Makes a new table rows from this one.
     *
     * @param rows The table rows of each item.
     * @return The new table reference.
     */
    public TableRows make(int[][] rows) {
        return new TableRows(this.baseTable, rows);
    }

    /**
     * Generates a new table rows object in which every original item appears twice in a row.
     */
    public TableRows makePaired() {
        int[][] newJoin = new int[2 * this.getLength()][];
        for (int i = 0; i < this.rows.length; i++) {
            // Both copies share the original inner array instead of copying it.
            newJoin[2 * i] = this.rows[i];
            newJoin[2 * i + 1] = this.rows[i];
        }
        return this.make(newJoin);
    }

    /**
     * This returns a new table reference with the given number of items, each of which refers to all of the
     * distinct rows used here.
     *
     * @param impliedRows The number of items to make.
     * @return The new table reference.
     */
    public TableRows makeAllIdentical(int impliedRows) {
        int[][] newJoin = new int[impliedRows][];
        // Every item shares one array of the distinct rows.
        Arrays.fill(newJoin, this.getUniqueRows());
        return new TableRows(this.baseTable, newJoin);
    }

    /**
     * Gets every distinct row used by any item.
     *
     * @return The distinct rows, in ascending order.
     */
    private int[] getUniqueRows() {
        Set<Integer> all = new TreeSet<Integer>();
        for (int[] row : rows) {
            for (int aRow : row) {
                all.add(aRow);
            }
        }
        int[] allUnique = new int[all.size()];
        int z = 0;
        for (int next : all) {
            allUnique[z++] = next;
        }
        return allUnique;
    }

    /**
     * Finds the rows that contain ids matching the given cases.
     * @param cases The ids to look for; if empty, all rows are returned.
     * @return See description.
     */
    public int[] getItemsMatching(IntList cases) {
        // TODO : This method would be faster if we could get all it once to generate an array of
        //        all items contacting each case
        if (cases.size() == 0) {
            // An empty request returns all rows concatenated, which are row values and not item
            // indices.
            return getAllRows();
        }
        // Rows index this flag array directly, so its length is the largest row plus one.
        // Requested values above that range cannot match any row and are ignored.
        boolean[] testRequestedBits = new boolean[getMaxCasesCount() + 1];
        for (int i = 0; i < cases.size(); i++) {
            int c = cases.get(i);
            if (c < testRequestedBits.length) {
                testRequestedBits[c] = true;
            }
        }
        // Insertion order keeps the results in ascending item order, and the break adds each item
        // at most once.
        Set<Integer> results = new LinkedHashSet<Integer>();
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                if (testRequestedBits[rows[i][j]]) {
                    results.add(i);
                    break;
                }
            }
        }
        int[] result = new int[results.size()];
        int n = 0;
        for (int i : results) {
            result[n++] = i;
        }
        return result;
    }

    private int getMaxCasesCount() {
        int max = 0;
        for (int[] row : rows) {
            // Null items are skipped here, but getItemsMatching later reads every item without
            // that check.
            if (row != null) {
                for (int r : row) {
                    max = Math.max(max, r);
                }
            }
        }
        return max;
    }


    public TableRows filter(IntList request) {
        int[][] newRows = new int[request.size()][];
        for (int i = 0; i < request.size(); i++) {
            // Items are shared with this object, not copied. The request may repeat or reorder
            // items.
            newRows[i] = this.getTableRows(request.get(i));
        }
        return this.make(newRows);
    }

    /**
     * Gets the one and only row in this item.
     *
     * @param item The item to test, the one we want.
     * @return The first row id for that item; the item is expected to have exactly one row.
     */
    public int getSimpleRow(int item) {
        final int[] is = rows[item];
        assert is.length == 1 : "RowRefence was asked for a simple row, but got: " + Arrays.toString(is);
        return is[0];
    }

    /** Hashes the base table and the first row of each item, where available. */
    public int hashCode() {
        int result = baseTable != null ? baseTable.hashCode() : 0;
        // Only the first row of each item is hashed. Items that are equal by equals have equal
        // first rows, so this stays consistent with equals.
        for (int[] row : rows) {
            if (row != null && row.length > 0) {
                result = 31 * result + row[0];
            }
        }
        return result;
    }

    /**
     * Makes an equality test for these things: same base table and the same rows for every item.
     *
     * @param o Anything to compare this to.
     * @return true if the value sets are equal for this and the other object
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TableRows table = (TableRows) o;

        // Base tables are compared by identity, not by equals.
        if (this.baseTable != table.baseTable) {
            return false;
        }

        // We were equal by baseTable identity.

        if (this.rows == table.rows) {
            return true;
        }
        if (this.rows.length != table.rows.length) {
            return false;
        }

        for (int i = 0; i < this.rows.length; i++) {
            if (!Arrays.equals(this.rows[i], table.rows[i])) {
                return false;
            }
        }

        return true;
    }

    public boolean areSimple() {
        for (int[] row : rows) {
            if (row == null || row.length != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Debug method only.
     *
     * @return The base table and up to the first ten items.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (baseTable == null) {
            builder.append('{');
        } else {
            builder.append(baseTable.toString());
            builder.append("-{");
        }
        // At most ten items are printed; the total is added once more than ten exist.
        for (int i = 0; i < rows.length && i < 10; i++) {
            builder.append(Arrays.toString(rows[i]));
            if (i == 9 && rows.length > 10) {
                builder.append(", ... ");
                builder.append(rows.length);
                builder.append(" total");
            } else if (i < rows.length - 1) {
                builder.append(", ");
            }
        }
        builder.append('}');
        return builder.toString();
    }

    /**
     * Finds the first item in this collection that contains the given case.
     *
     * @param whichCase The case to find.
     * @return The item that first contains that case, or -1 if no such case is found.
     */
    public int findFirstContaining(int whichCase) {
        for (int i = 0; i < rows.length; i++) {
            int[] containingIds = rows[i];
            for (int containCase : containingIds) {
                if (containCase == whichCase) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A.K.A. The N of the populations.
     */
    public double countUniqueCases() {
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < this.getLength(); i++) {
            final int[] tableRows = this.getTableRows(i);
            if (tableRows != null) {
                for (int tableRow : tableRows) {
                    ids.add(tableRow);
                }
            }
        }
        return ids.size();
    }

    public interface Reference {
        SimpleCases getCases();

    }
}

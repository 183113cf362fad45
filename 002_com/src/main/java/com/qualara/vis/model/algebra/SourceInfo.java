package com.qualara.vis.model.algebra;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which source a VarSet came from, whether listwise exclusion applies, and which rows are
 * missing.
 */
public class SourceInfo {
    public static final String INFO_EXTENSION = "_#info";

    private final String sourceName;
    private final Boolean listwise;
    private final Set<Integer> missingRows;


    public SourceInfo(String sourceName) {
        this(sourceName, null, new HashSet<Integer>());
    }

    /**
     * @param sourceName may not be null
     * @param listwise may be null
     * @param nullRows may not be null
     */
    public SourceInfo(String sourceName, Boolean listwise, Set<Integer> nullRows) {
        this.sourceName = sourceName;
        this.listwise = listwise;
        this.missingRows = nullRows;
    }

    /**
     * isListwiseMissing
     * @return true if rows in the source array with data should
     * be set to unity when present in other variables.
     * null if undecided
     * 
     */
    public Boolean isListwiseMissing() {
        return listwise;
    }

    /**
     * Get rows in the source array indicated as missing
     */
    public Set<Integer> getMissingRows() {
        return missingRows;
    }

    public String getSourceName() {
        return sourceName;
    }

    /** Sets up the union of rows missing in the right and the left, updating
     *  all rows for interleaved data.
     */
    public void blend(SourceInfo right, int dataSize) {
	Integer rtempArr[] = new Integer[right.getMissingRows().size()];
	right.getMissingRows().toArray(rtempArr);
	Integer ltempArr[] = new Integer[missingRows.size()];
	missingRows.toArray(ltempArr);
	missingRows.clear();

        for (int leftRow : ltempArr) {
            missingRows.add(leftRow * 2);
        }
        for (int rightRow : rtempArr) {
            missingRows.add(rightRow * 2 + 1);
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SourceInfo that = (SourceInfo) o;

        if (!sourceName.equals(that.sourceName)) return false;
        if (listwise != null ? !listwise.equals(that.listwise) : that.listwise != null) return false;
        if (!missingRows.equals(that.missingRows)) return false;

        return true;
    }

    /**
     * Null checks here mirror the equals contract; equals itself assumes sourceName and
     * missingRows are non-null.
     */
    public int hashCode() {
        int result;
        result = (sourceName != null ? sourceName.hashCode() : 0);
        result = 31 * result + (listwise != null ? listwise.hashCode() : 0);
        result = 31 * result + (missingRows != null ? missingRows.hashCode() : 0);
        return result;
    }

    /** Whether or not this SourceInfo is from the same source as the other
     */
    public boolean fromSameSourceAs(SourceInfo other) {
        return sourceName.equals(other.sourceName);
    }

    /**
     * To be called when something is seen to be missing in a simple transform.
     * Marks the row as missing only when listwise exclusion is on.
     */
    public void setListwiseMissing(int row) {
        // A null listwise counts as off, so the row is not recorded.
        if (Boolean.TRUE.equals(listwise)) {
            missingRows.add(row);
        }
    }

    /**
     * @param row the row index to make missing
     */
    public void setAlwaysMissing(int row) {
	missingRows.add(row);
    }
}

package com.qualara.vis.model.facets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Identify a nested categorical layout within a frame. The categories of
 * the various ranks are kept in a list.
 */
public class CellKey {
    private final List<String> tuple;
    private final int levels;

    public CellKey(int levels) {
        this.levels = levels;
        // The number of levels is fixed here while the tuple starts empty, which marks a root.
        tuple = new ArrayList<String>(5);
    }

    public CellKey(List<String> tuple, int levels) {
        // The given list is kept as is, so later changes to it change this key.
        this.tuple = tuple;
        this.levels = levels;
    }

    public Iterator iterator() {
        return tuple.iterator();
    }

    /**
     * The number of categorical elements in this tuple. This is where the hierarchy
     * level can be 0..size() - 1.
     */
    public int size() {
        return tuple.size();
    }

    public String get(int level) {
        return tuple.get(level);
    }

    public String[] toArray() {
        return tuple.toArray(new String[tuple.size()]);
    }

    /**
     * Return a copy of this tuple, prepending a new top category.
     * The levels are copied without change. If this is a root,
     * the result will hold a single category.
     */
    public CellKey split(String category) {

        final CellKey result = new CellKey(levels);
        result.tuple.addAll(tuple);
        // The new category goes to the front, so index 0 always holds the deepest category; for
        // example splitting ["A"] by "B" gives ["B", "A"].
        result.tuple.add(0, category);

        return result;
    }

    public boolean isRoot() {
        return tuple.size() == 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final CellKey cellKey = (CellKey) obj;
        // Only the categories are compared; keys with different level counts but the same
        // categories are equal.
        if (!tuple.equals(cellKey.tuple)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return tuple.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(10 * tuple.size());
        boolean begin = true;
        for (Object obj : tuple) {
            // Null and empty categories are skipped, so keys padded by fill print the same as
            // without padding.
            if (obj == null)
                continue;

            String segment = obj.toString();
            if (segment.length() > 0) {
                if (!begin)
                    result.append(", ");
                result.append(segment);
                begin = false;
            }
        }

        return result.toString();
    }

    /**
     * Return a copy padded at the front with nulls up to the full number of levels.
     */
    public CellKey fill() {
        final CellKey result = new CellKey(levels);
        result.tuple.addAll(tuple);

        // Nulls are inserted at the front so the existing categories stay at the end; for example
        // ["A"] with 3 levels becomes [null, null, "A"].
        for (int i = tuple.size(); i < levels; i++)
            result.tuple.add(0, null);

        return result;
    }
}

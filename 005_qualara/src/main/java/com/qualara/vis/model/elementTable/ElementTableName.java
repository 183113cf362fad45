/*
 * Holds the ordered column values that identify one element table, formats them into a single
 * string joined by a separator, and bases equality and hashing on both the values and the
 * separator.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.Formatable;

import java.util.LinkedList;
import java.util.List;

/**
 * A key for an element table.
 * 
 */
public class ElementTableName implements Formatable {

    // the list of column values identifying this elementtable, in order
    private final List names;
    /**
     * Placed between parts by format; it is also compared in equals and hashCode, so two names
     * with the same parts but different separators are not equal.
     */
    private String separator = ";";

    /**
     * Ctor
     * @param names the names that matched for this element table in order
     */
    public ElementTableName(List names) {
        this.names = names;
    }

    public String getPart(int index) {
        Object result = names.get(index);
        // A null part yields an empty string rather than throwing.
        return result == null ? "" : result.toString();
    }

    public AString format(Format format) {
        List<Object> temp = new LinkedList<Object>();
        boolean first = true;
        for (int i = 0; i < names.size(); i++) {
            //make the separator
            if (!first) {
                // The separator goes before every part but the first, so parts a, b and c format
                // as a;b;c.
                temp.add(separator);
            }
            // Every part must be an AString here, or the cast fails.
            temp.add(format.format((AString) names.get(i)));
            first = false;
        }
        return AString.concat(temp, null);
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public String toString() {
        return "Name: " + names.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ElementTableName)) {
            return false;
        }

        ElementTableName that = (ElementTableName) o;

        if (names != null ? !names.equals(that.names) : that.names != null) {
            return false;
        }
        if (separator != null ? !separator.equals(that.separator) : that.separator != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (names != null ? names.hashCode() : 0);
        // Combines the same two fields that equals compares, keeping hashCode consistent with
        // equals.
        result = 29 * result + (separator != null ? separator.hashCode() : 0);
        return result;
    }
}

/*
 * Groups numeric rows that share one vector of category values. Equality, hash and ordering use
 * only the strings, so a group can serve as the map key for itself. merge combines two groups,
 * keeping values they agree on and turning disagreements into "[OTHER]". distance weighs the
 * category and numeric differences equally.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

import java.util.Arrays;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class RRCategories implements Comparable<RRCategories> {
    /**
     * Kept as given, not copied; changing it while the object is a map key would change its hash.
     */
    final String[] strings;
    /**
     * Null until the first addRow when built with the one-argument constructor.
     */
    private RRRows numbers;

    public RRCategories(String[] strings) {
        this.strings = strings;
    }

    public RRCategories(String[] strings, RRRows numbers) {
        this.strings = strings;
        this.numbers = numbers;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else if (!Arrays.equals(this.strings, ((RRCategories) o).strings)) {
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return Arrays.hashCode(strings);
    }

    public Object getValue(int i) {
        return strings[i];
    }

    /**
     * Compares column by column with null before any value; both arrays need the same length.
     */
    public int compareTo(RRCategories o) {
        for (int i = 0; i < strings.length; ++i) {
            String o0 = strings[i];
            String o1 = o.strings[i];
            if (o0 == null) {
                if (o1 != null) {
                    return -1;
                }
            } else {
                if (o1 == null) {
                    return 1;
                } else {
                    int c = o0.compareTo(o1);
                    if (0 != c) {
                        return c;
                    }
                }
            }
        }
        return 0;
    }

    public static RRCategories merge(RRCategories a, RRCategories b) {
        RRRows rows = RRRows.merge(a.numbers, b.numbers);
        String OTHER = "[OTHER]";            //$NON-NLS-1$
        String[] strings = new String[a.strings.length];
        for (int i = 0; i < strings.length; ++i) {
            // Examples: null with "b" gives "b", "a" with "a" gives "a", "a" with null gives "a",
            // "a" with "b" gives "[OTHER]", and null with null stays null.
            if (a.strings[i] == null || a.strings[i].equals(b.strings[i])) {
                strings[i] = b.strings[i];
            } else if (null == b.strings[i]) {
                strings[i] = a.strings[i];
            } else {
                strings[i] = OTHER;
            }
        }
        return new RRCategories(strings, rows);
    }

    public void addRow(double[] numerics) {
        if (null == numbers) {
            numbers = new RRRows(numerics);
        } else {
            numbers.add(numerics);
        }
    }

    /**
     * Requires rows to be present already, as they are for any group stored in the store's map.
     */
    public void addViaMerge(double[] numerics, NNMetric info) {
        numbers.addViaMerge(new RRNumericRow(numerics), info);
    }

    public RRRows getNumbers() {
        return numbers;
    }

    public double distance(RRCategories o, NNMetric info) {
        // Example: a category distance of 4 and a numeric distance of 0.2 give 2.1; both groups
        // need rows.
        return 0.5 * info.distance(strings, o.strings, getWeight(), o.getWeight()) + 0.5 * numbers.distance(o.numbers, info);
    }

    private double getWeight() {
        return numbers.getWeight();
    }

    public String toString() {
        return Arrays.asList(strings).toString();
    }
}

/*
 * Holds one nearest-neighbour result, the matched row and its distance, ordered by distance so
 * that the nearest comes first.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
final class NNTarget implements Comparable<NNTarget> {
    final double d;
    final RRNumericRow target;

    public NNTarget(RRNumericRow target, double d) {
        this.target = target;
        this.d = d;
    }

    /**
     * Two distinct targets at the same distance compare as 0, so a sorted set would keep only one
     * of them.
     */
    public int compareTo(NNTarget o) {
        if (o == this) {
            return 0;
        } else {
            return Double.compare(d, o.d);
        }
    }
}

package com.qualara.vis.util.stats.density;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.StatResults;

@Copyright(
     "\r\n\r\n"
    +"Licensed Materials - Property of IBM\r\n"
    +"\r\n"
    +"IBM SPSS Products: Visualization Platform\r\n"
    +"\r\n"
    +"(C) Copyright IBM Corp. 2003, 2011\r\n"
    +"\r\n"
    +"US Government Users Restricted Rights - Use, duplication or\r\n"
    +"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
    +"\r\n"
    )

public abstract class StatisticsMethod {

    /**
     * Subclasses return the computed result for the given data, weights and cluster ids.
     */
    public abstract StatResults compute(double[][] data, double[] weights, int[] clusterIDs, boolean charsetIsJapanese);

    /**  If the method provides fixed limits for the Y axis (e.g. because of automatic capping like smoothers) it
     *   must provide this range. Otherwise it may return null. */
    public abstract Range getYRange(double[][] data, double[] weights, boolean charsetIsJapanese);
}

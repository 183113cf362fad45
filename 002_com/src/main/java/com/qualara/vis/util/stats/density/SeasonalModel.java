/*
 * Fits a repeating seasonal profile. Rows are grouped by their position modulo a period, and each
 * group's weighted mean of the second data row becomes the fitted value for every row in that
 * group. The result pairs the unchanged first data row with these fitted values. The period comes
 * from getOffset and sizes the group arrays, so it is computed first.
 */
package com.qualara.vis.util.stats.density;

import com.qualara.vis.model.TableRows;
import com.qualara.vis.util.Copyright;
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

public class SeasonalModel {

    private final Integer neighbors;
    private final Double proportion;

    public SeasonalModel(Integer neighbors, Double proportion) {
        this.neighbors = neighbors;
        this.proportion = proportion;
    }

    public StatResults compute(double[][] data, TableRows tableRows, double[] weights) {

        int offset = getOffset(tableRows);
        int n = data[0].length;
        double[] sums   = new double[offset];
        double[] values = new double[offset];

        for (int i=0; i<offset; i++) {
            // Group i holds rows i, i+offset, i+2*offset and so on. A row whose weighted value is
            // NaN adds neither weight nor value.
            for (int j=i; j<n; j+=offset) {
                double pw = weights == null ? 1.0 : weights[j];
                double v = data[1][j] * pw;
                if (!Double.isNaN(v)) {
                    sums[i]   += pw;
                    values[i] += v;
                }
            }
        }
        // A group with zero total weight gives 0/0, so its value is NaN.
        for (int i=0; i<offset; i++) values[i] /= sums[i];

        // finally place these values on the model data
        double[]Y= new double[n];

        for (int i=0; i<n; i++) {
            // With offset 3, rows 0, 3 and 6 all take values[0].
            Y[i] = values[i % offset];
        }

	return new StatResults(new double[][]{data[0], Y}, tableRows.getRows());
    }

    private int getOffset(TableRows tableRows) {

        int offset;

        if (neighbors != null) {
            offset = neighbors;
        } else if (proportion != null) {
            // The cast truncates toward zero, so 10 rows at 0.3 give 3.
            offset = (int)(tableRows.getLength() * proportion);
        } else {
            // default to six points
            offset = 6;
        }

        // The cap runs before the floor, so the floor of 2 wins when there are fewer than 4 rows.
        // With neighbors 8 and 10 rows, the offset becomes 5.
        if (offset > tableRows.getLength() / 2) {
            offset = tableRows.getLength() / 2;
        }

        if (offset < 2) {
            offset = 2;
        }

        return offset;
    }

}

package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.Set;

/**
 * Column which returns contents as doubles.
 */
class NumberColumn extends Column {

    NumberColumn(String name, Format format, Column parent, String variableId) {
        super(name, format, parent, variableId);
        // NaN marks an interval that has seen no value yet.
        interval = new double[]{Double.NaN, Double.NaN};
    }

    public double getValue(Row row, String variableId) throws VisualizationException {
        double val = row.getDouble(variableId);
        adjustBoundsForValue(val);
        return val;
    }

    void adjustBoundsForValue(double val) {
        if (!Double.isNaN(val)) {

            // Widen bounds to include the value
            interval[0] = Double.isNaN(interval[0]) ? val : Math.min(interval[0], val);
            // Both ends widen independently: values 5, 2, 9 give [2, 9].
            interval[1] = Double.isNaN(interval[1]) ? val : Math.max(interval[1], val);
        }
    }

    //all subclasses of NumberColumn are continuous, so it makes sense to put isCategorical here
    public boolean isCategorical() {
        return false;
    }

    public String[] getValuesAsStrings() {
        String[] output = new String[values.length];
        for (int i = 0; i < output.length; i++) {
            // We need to display at float precision		
            output[i] = Float.toString((float) values[i]);
        }
        return output;
    }

    public Domain createDefaultDomain(Set<Integer> excludedIndexes) {
        double min = getInterval()[0];
        double max = getInterval()[1];

        return Domains.continuous(new Range(min, max));
    }

    @Override
    public DataArray makeDataArray(Collection<String> hiddenCategories) {
        return DataArrays.createDoubleArray(getValues(), getFormat());
    }

    public Domain getCompleteDomain(Domain originalDomain, Set<Integer> excludedIndexes) {
        Range originalDomainRange = originalDomain.getDimensionDomain(0).getBounds();
        double originalMin = originalDomainRange.getMin();
        double originalMax = originalDomainRange.getMax();
        double[] interval = getInterval();
        Range newDomainBoundaries = null;

        if (Double.isNaN(originalMin) && Double.isNaN(originalMax)) {
            // start with the domain values in this variable
            newDomainBoundaries = new Range(interval[0], interval[1]);
        } else if (Double.isNaN(originalMin)) {
            // If the user hasn't specified a min value and the variable values
            // are greater than the max set by the user, set the min below
            // the max
            double min = interval[0] > originalMax ? originalMax - Math.abs(originalMax) : interval[0];

            // Special case where we end up with 0 for min and max.  In this case
            // instead of a ugly 0,0 range we set to -1, 0 as a nice minimal window.
            // The counter part below has a 0, 1
            if (min == 0.0 && originalMax == 0.0) {
                min = -1.0;
            }

            newDomainBoundaries = new Range(min, originalMax);
        } else if (Double.isNaN(originalMax)) {
            // If the user hasn't specified a max value and the variable values
            // are less than the min set by the user, set the max above
            // the min
            double max = interval[1] < originalMin ? originalMin + Math.abs(originalMin) : interval[1];
            if (originalMin == 0.0 && max == 0.0) {
                max = 1.0;
            }
            newDomainBoundaries = new Range(originalMin, max);
        } else {
            // Both user bounds are kept as given, even if the data falls outside them.
            newDomainBoundaries = new Range(originalMin, originalMax);
        }
        return Domains.continuous(newDomainBoundaries);
    }

}

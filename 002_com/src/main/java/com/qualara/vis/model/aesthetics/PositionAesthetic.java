package com.qualara.vis.model.aesthetics;

import com.qualara.vis.exception.StackingNotNumericException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.FilteredDataSubset;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.DoubleArrayKey;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Position aesthetics encapsulate the stats, positional
 * scales, and coordinate system of independent and dependent
 * variables.
 */
public class PositionAesthetic {
    /** Compute proper ranges for a position statistic. This
     * works by running the statistic with the scales and computing
     * the ranges for the result.  In cases there is
     * stacking requested (stackedDim &gt;= 0), the  returned
     * ranges will be the stacked range for that dimension,
     * with all others being the unstacked range.
     *
     * @param statistic  The statistic transforming the data
     * @param stackedDim  The dimension to stack of the result (or -1)
     * @param varset      The set of all positioning data
     * @param scales      The input scales needed to transform the input position data values
     * @param area        The area to which the statistic will be applied.
     * @return The appropriate ranges.
     */
    public static ResultDomain[] getStatisticRanges(PositionStatistic statistic,
                                                    int stackedDim,
                                                    VarSet varset,
                                                    Scale[] scales,
                                                    double area) throws VisualizationException {
        int[] splitIndices = varset.getInfo().getPurposeIndices(Purpose.SPLITTER_AESTHETIC);
        DataSubset allData = varset.getPositionStatisticsData();
        double[][] allSplits = varset.getValues(splitIndices);
        // One subset per distinct combination of splitter values, so ranges and stacked sums are
        // worked out for each group.
        Collection<DataSubset> subsets = FilteredDataSubset.makeSplitSubsets(allData, allSplits);

        // first, do for the unstacked ranges
        ResultDomain[] results = getUnstackedRanges(subsets, scales, statistic, area);

        if (stackedDim >= 0) {
            // if we're doing stacking, the range of the stacked dimension
            // must have enough extra space for the stacked sums.
            results[stackedDim] = getStackedRange(subsets, scales, statistic, area, stackedDim);
        }

        return results;
    }

    private static ResultDomain[] getUnstackedRanges(Collection<DataSubset> subsets,
                                                     Scale[] scales,
                                                     PositionStatistic statistic,
                                                     double area) throws VisualizationException {
        ResultDomain[] results = new ResultDomain[scales.length];
        for (DataSubset subset : subsets) {
            ResultDomain[] rs = statistic.getResultRange(subset, area, scales);
            for (int i = 0; i < rs.length; i++) {
                // Each dimension's range is the union over all subsets. With no subsets, every
                // entry stays null.
                if (results[i] == null) {
                    results[i] = rs[i];
                } else {
                    results[i] = results[i].union(rs[i]);
                }
            }
        }
        return results;
    }

    private static ResultDomain getStackedRange(Collection<DataSubset> subsets,
                                                Scale[] scales,
                                                PositionStatistic statistic,
                                                double area,
                                                int coordinateDim) throws VisualizationException {
        HashMap<Double, Double> positiveSums = new HashMap();
        HashMap<Double, Double> negativeSums = new HashMap();
        // The dependent scale is entry 1, or entry 0 when there is only one dimension.
        Scale dependentScale = scales[(scales.length > 1) ? 1 : 0];
        if (dependentScale.isCategorical()) {
            throw new StackingNotNumericException();
        }
        for (DataSubset subset : subsets) {
            // The statistic runs on transformed values. The subset is untransformed afterwards so
            // it can be reused in its original units.
            subset.transformUsingScales(scales);
            DataSubset singleResult = statistic.compute(subset, scales, area, null);
            makeStackedRanges(singleResult.getData(), coordinateDim, positiveSums, negativeSums, scales);
            subset.untransformUsingScales(scales);
        }

        // Both ends start at 0, so the stacked range always includes zero. For example, sums of -2
        // and 5 give the range [-2, 5].
        double low = 0.0;
        for (Iterator<Double> sumIterator = negativeSums.values().iterator(); sumIterator.hasNext();) {
            Double d = sumIterator.next();
            // Sums were built in transformed space and are mapped back through the scale before
            // they are compared.
            low = Math.min(low, dependentScale.inverseTransformValue(d.doubleValue()));
        }

        double high = 0.0;
        for (Iterator<Double> sumIterator = positiveSums.values().iterator(); sumIterator.hasNext();) {
            Double d = sumIterator.next();
            high = Math.max(high, dependentScale.inverseTransformValue(d.doubleValue()));
        }

        return new ResultDomain(new Range(low, high), false);
    }

    private static void makeStackedRanges(double[][] data,
                                          int yDim, Map positiveSums, Map negativeSums,
                                          Scale[] scales) {
        Scale dependentScale = scales[(scales.length > 1) ? 1 : 0];
        for (int i = 0; i < data[0].length; i++) {
            // The key is the row's other coordinates, leaving out yDim, so rows sharing an x
            // position stack together.
            DoubleArrayKey row = new DoubleArrayKey(data, i, yDim);
            Double pos = (Double) positiveSums.get(row);
            Double neg = (Double) negativeSums.get(row);
            double value = data[yDim][i];
            // NaN values add nothing to either sum.
            if (Double.isNaN(value)) {
                // do nothing
            } else if (value < 0.0) {
                // Negative and positive values stack apart. For example, values 3, -1 and 2 at one
                // x give +5 and -1.
                if (neg == null) {
                    negativeSums.put(row, new Double(value));
                } else {
                    value = neg.doubleValue() + value;
                    negativeSums.put(row, new Double(value));
                }
            } else {
                if (pos == null) {
                    positiveSums.put(row, new Double(value));
                } else {
                    value = pos.doubleValue() + value;
                    positiveSums.put(row, new Double(value));
                }
            }
        }
    }

    private final PositionStatistic positionStatistic;
    private final PositionModifierType modifier; // maybe null
    private final int dimensions;
    private final ScaleModel[] scaleModels;
    private final Coordinates coordinates;


    /**
     * @param scaleSpecs        The dimensional scale specifications for the positional
     *                          scales created per dimension and used to transform
     *                          source data.
     * @param positionStatistic The position statistic
     * @param modifier          The position modifier (maybe null)
     * @param coordinates       The coordinate system for the user space
     */
    public PositionAesthetic(ScaleModel[] scaleSpecs,
                             PositionStatistic positionStatistic,
                             PositionModifierType modifier,
                             Coordinates coordinates) {
        this.coordinates = coordinates;
        this.dimensions = scaleSpecs.length;
        this.scaleModels = scaleSpecs;
        this.positionStatistic = positionStatistic;
        this.modifier = modifier;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public int getInputDimensions() {
        return dimensions;
    }

    public PositionModifierType getModifier() {
        return modifier;
    }

    public int getOutputDimensions() {
        return coordinates.getNumDimensions();
    }

    public boolean[] getSharing() {
        boolean[] shared = new boolean[scaleModels.length];
        for (int i = 0; i < shared.length; i++) {
            shared[i] = scaleModels[i].doFacetsShareScale();
        }
        return shared;
    }

    public final PositionStatistic getStatistic() {
        return positionStatistic;
    }

    public final Scale[] getScales(VarSet varset, double area) throws VisualizationException {
        Log.finer("PositionAesthetic", "getScales", "Getting scales for statistic");
        Scale[] result = getScalesForStatistic(varset);
        // Identity with no stacking needs no statistic run; the statistic scales are returned as
        // they are.
        if (hasSimpleScales() == true) {
            return result;
        }
        int yDimension = ScaleSystem.getYDimension(result);
        int stackingDimension = -1;
        if (modifier != null && modifier.isStacking()) {
            stackingDimension = yDimension;
        }
        ResultDomain[] ranges = getStatisticRanges(positionStatistic,
                stackingDimension,
                varset,
                result,
                area);

        int positionDimensions = varset.getInfo().getDimensionCount(Purpose.COORDINATE, false);
        // Dimensions past the coordinate count in the varset keep their statistic scales, which
        // may be null.
        for (int i = 0; i < dimensions; i++) {
            if (i < positionDimensions) {
                VarSetInfo info = varset.getInfo();
                int index = info.getDimension(i, Purpose.COORDINATE);
                Log.finer("PositionAesthetic", "getScales", "Creating position scale for dimension " + i);
                // Only the stacking dimension is told to use the stacked range.
                result[i] = scaleModels[i].createScaleFromRanges(varset, index, positionStatistic, i == stackingDimension, ranges);
                Log.finer("PositionAesthetic", "getScales", "Done position scale for dimension " + i);
            }
        }
        Log.finer("PositionAesthetic", "getScales", "done");
        return result;
    }

    /**
     * Return just the scales needed for the statistic
     *
     * @param varset The dimension purposed data
     * @return The scales, potentially null
     * @throws com.qualara.vis.exception.VisualizationException
     *          On error
     */
    public Scale[] getScalesForStatistic(VarSet varset) throws VisualizationException {
        int positionDimensions = varset.getInfo().getDimensionCount(Purpose.COORDINATE, false);
        Scale[] result = new Scale[dimensions];
        // Result entries beyond the varset's coordinate dimensions stay null.
        for (int i = 0; i < dimensions && i < positionDimensions; i++) {
            VarSetInfo info = varset.getInfo();
            int index = info.getDimension(i, Purpose.COORDINATE);
            result[i] = scaleModels[i].createPositionScaleForStatistic(varset, index, positionStatistic);
        }
        return result;
    }

    public boolean hasSimpleScales() {
        return positionStatistic == Identity.INSTANCE &&
                !(modifier != null && modifier.isStacking());
    }
}

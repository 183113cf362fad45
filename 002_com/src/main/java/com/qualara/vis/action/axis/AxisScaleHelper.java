/*
 * Detects whether each axis dimension of a visualization has changed content and repairs scales,
 * domains and axis titles to match. The constructor records, per coordinates system, the source
 * variable names and summary methods on every dimension; fixForPossibleDimensionChange later
 * builds the same records from the edited visualization and compares them dimension by dimension.
 * A dimension that now matches a different initial dimension gets a clone of that one moved into
 * its place. Otherwise a changed variable removes the scale and domain, and a changed statistic
 * removes them only if the statistic's scale class changed. Axis titles are refreshed in both of
 * those cases.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class for seeing if axes scales should be removed. An instance
 * records, per coordinates system, the variables and summary statistics used on
 * each dimension. After the visualization has been changed,
 * {@link #fixForPossibleDimensionChange(VisualizationSpecification)} compares
 * the new state with the recorded one and removes scales and domains or updates
 * axis titles where the dimension content changed.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Example Corp\r\n" + "\r\n"
        + "Example Products: Visualization Platform\r\n" + "\r\n" + "(C) Copyright Example Corp. 2003, 2011\r\n"
        + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + "\r\n")
public class AxisScaleHelper {

    /**
     * State captured once at construction and never replaced, so every later call compares against
     * the visualization as it was when this helper was created; construct it before making the
     * edit.
     */
    private final Map<CoordinatesSpecification, DimensionInfo[]> initial;

    public AxisScaleHelper(VisualizationSpecification visualization) {
        initial = createDimInfos(visualization);
    }

    /**
     * Elements sharing a coordinates system are folded into one array, indexed by dimension, whose
     * entries hold every element's contribution in element order.
     */
    private Map<CoordinatesSpecification, DimensionInfo[]> createDimInfos(
            VisualizationSpecification visualization) {
        Map<CoordinatesSpecification, DimensionInfo[]> coords = new HashMap<CoordinatesSpecification, DimensionInfo[]>();
        ElementSpecification[] elementSpecifications = visualization
                .findDescendantsOfType(ElementSpecification.class);
        for (ElementSpecification element : elementSpecifications) {
            CoordinatesSpecification coordinates = ActionHelper.getCoordinates(element);
            DimensionInfo[] dimension = coords.get(coordinates);
            DimensionSpecification[] dims = coordinates.getDimensionSpecifications();
            if (dimension == null) {
                // The array is sized from the coordinates' dimension count the first time the
                // coordinates are seen.
                dimension = new DimensionInfo[dims.length];
                coords.put(coordinates, dimension);
            }
            for (int i = 0; i < dimension.length; i++) {
                // Parsed as (i == 1) || (i == 0 && length == 1): with two or more dimensions only
                // index 1 carries a summary statistic; with a single dimension, index 0 does.
                boolean summarizable = (i == 1) || (i == 0) && dimension.length == 1;
                DimensionInfo newDimension = makeDimensionInfo(dims[i], element, i, summarizable);
                if (dimension[i] == null)
                    dimension[i] = newDimension;
                else
                    dimension[i].mergeWith(newDimension);
            }
        }
        return coords;
    }

    private DimensionInfo makeDimensionInfo(DimensionSpecification dimension,
            ElementSpecification element, int dimensionIndex, boolean summarizable) {
        // The recorded name is the source name only for a SourceVariableSpecification; any other
        // variable, or no variable at all, is recorded as null.
        VariableSpecification variableFromElement = ActionHelper.getVariableFromElement(element,
                dimensionIndex);
        SummaryStatisticSpecification summaryStatSpec = null;
        if (summarizable)
            summaryStatSpec = ActionHelper.getSummaryStatisticSpec(element);
        if (variableFromElement == null) {
            return new DimensionInfo(dimension, null, summaryStatSpec);
        } else {
            String sourceName = variableFromElement instanceof SourceVariableSpecification ? ((SourceVariableSpecification) variableFromElement)
                    .getSourceName()
                    : null;
            return new DimensionInfo(dimension, sourceName, summaryStatSpec);
        }
    }

    /**
     * Executes a variable check for all coordinate specifications in the
     * visualization. If a coordinates system was not present initially then an
     * exception is thrown.
     * 
     * @param visualization
     *            The visualization.
     * @throws VisualizationException
     *             If updating an axis title fails.
     */
    public void fixForPossibleDimensionChange(VisualizationSpecification visualization)
            throws VisualizationException {
        // The current state is built the same way as the initial one, so both sides compare like
        // with like.
        Map<CoordinatesSpecification, DimensionInfo[]> equivImpl = createDimInfos(visualization);
        // If current element is different variable than initial, then fix the
        // scale
        for (CoordinatesSpecification coord : equivImpl.keySet()) {
            // The initial map is looked up with the current coordinates as key, so a coordinates
            // system that cannot be found among the recorded ones ends in the exception below.
            DimensionInfo[] dimensionInfos = initial.get(coord);
            DimensionInfo[] toCheck = equivImpl.get(coord);
            if (dimensionInfos == null)
                throw new IllegalStateException(
                        "Should not be calling this helper when coordinates SYSTEMS are changing!");
            for (int i = 0; i < toCheck.length; i++)
                check(toCheck[i], dimensionInfos, i);
        }
    }

    /**
     * A dimension index with no initial counterpart (i beyond the initial length) gets a null
     * initial, which is never equivalent and never has the same variables, so its scale and domain
     * are removed.
     */
    private void check(DimensionInfo dimensionInfo, DimensionInfo[] initial, int i)
            throws VisualizationException {
        DimensionInfo myInitial = i < initial.length ? initial[i] : null;
        if (dimensionInfo.equivalent(myInitial))
            return;

        // We no longer match the initial dimension at this index. We could
        // however match another one of the initials.
        for (int j = 0; j < initial.length; j++) {
            // A match at another index means the content was moved between dimensions, such as
            // swapped axes, so the old dimension definition is carried over instead of dropping
            // the scale.
            if (dimensionInfo.equivalent(initial[j])) {
                // move the matching dimension into this location
                copy(i, initial[j], dimensionInfo);
                // Returning here skips the scale removal and title update below.
                return;
            }
        }
        // something on this dimension changed; find out what
        boolean sameVariables = dimensionInfo.variablesSame(myInitial);
        // Reaching this point with the same variables means the statistics differ, because equal
        // variables and statistics would have returned above.
        boolean sameSummary = dimensionInfo.statisticSame(myInitial);
        // Example: MEAN changed to MEDIAN gives class 0 on both sides, so the scale is kept and
        // only the title changes; MEAN changed to COUNT gives 0 against 3, so the scale is removed
        // as well.
        boolean sameScale = sameSummary || dimensionInfo.statisticHasSameScale(myInitial);
        if (!sameVariables) {
            // Remove scale
            removeScaleAndDomain(dimensionInfo.getDimension());
            // update the axis title
            checkAndChangeTitle(dimensionInfo.getDimension(), i);
        } else if (!sameSummary) {
            // statistics were different; only remove the scale if they do not
            // share the same scale
            if (!sameScale)
                removeScaleAndDomain(dimensionInfo.getDimension());
            // update the axis title
            checkAndChangeTitle(dimensionInfo.getDimension(), i);
        }

    }

    /**
     * Replaces the dimension at index thisDimension of copyTo's coordinates with a clone of
     * copyFrom's dimension. Example with dimensions [X, Y] and index 0: X and Y are removed, the
     * clone is added, then Y is added again, giving [clone, Y].
     */
    private void copy(int thisDimension, DimensionInfo copyFrom, DimensionInfo copyTo) {
        // The cast requires the dimension's parent to be a CoordinatesSpecification.
        CoordinatesSpecification coords = (CoordinatesSpecification) copyTo.getDimension().getParent();
        DimensionSpecification[] oldSpecs = coords.getDimensionSpecifications();
        // The clone is made from the dimension object recorded at construction.
        DimensionSpecification newDims = (DimensionSpecification) copyFrom.getDimension().clone();
        // Remove this dimension and all following ones, then add the copy and
        // re-add the following dimensions so the order is kept.
        for (int i = thisDimension; i < oldSpecs.length; i++)
            coords.remove(oldSpecs[i]);
        coords.addDimension(newDims);
        for (int i = thisDimension + 1; i < oldSpecs.length; i++)
            coords.addDimension(oldSpecs[i]);
    }

    /**
     * The title action runs once for each axis that has a label, passing this dimension's index
     * and the top of the specification tree; with no labelled axis nothing is retitled.
     */
    private void checkAndChangeTitle(DimensionSpecification dimension, int i)
            throws VisualizationException {
        AxisSpecification[] axes = dimension.getAxisSpecifications();
        for (AxisSpecification axis : axes)
            if (axis.getLabel() != null) {
                AutoTitleAction autoTitleAction = new AutoTitleAction(false, i, null, false);
                autoTitleAction.modify(dimension.getTop());
            }
    }

    /**
     * The scale, the union domain and any explicit domain are all dropped from the dimension.
     */
    private void removeScaleAndDomain(DimensionSpecification dimension) {
        dimension.remove(dimension.getScaleChild());
        // clear the union domain as well
        dimension.setUnionDomain(null);
        DomainSpecification domain = (DomainSpecification) dimension.getDomain();
        if (domain != null)
            dimension.removeDomain();
    }

    /**
     * Per-dimension summary of content: the dimension it describes, one variable name and one
     * summary method per contributing element, and the interval conversion flag. Two summaries are
     * compared entry by entry in order.
     */
    private final static class DimensionInfo {

        private final DimensionSpecification dimension;
        /**
         * Taken from the first contributing statistic only; mergeWith does not change it, and it
         * stays null when that element had no statistic.
         */
        private final Boolean convertIntervalToSingleValue;
        /**
         * Entries may be null for non-source or missing variables; List.equals compares them in
         * order, so [a, b] and [b, a] differ.
         */
        private final List<String> variableName = new LinkedList<String>();
        /**
         * Holds one entry per contributing element, null where the element has no statistic or the
         * dimension is not summarizable.
         */
        private final List<SummaryType> summaryList = new LinkedList<SummaryType>();

        private DimensionInfo(DimensionSpecification dim, String variableName,
                SummaryStatisticSpecification stat) {
            if (dim == null)
                throw new NullPointerException("dimension");
            this.dimension = dim;
            this.convertIntervalToSingleValue = stat == null ? null
                    : stat.getConvertIntervalToSingleValue();
            this.variableName.add(variableName);
            this.summaryList.add(stat == null ? null : stat.getMethod());
        }

        private DimensionSpecification getDimension() {
            return dimension;
        }

        private void mergeWith(DimensionInfo other) {
            if (other == null)
                return;
            // Merging is only allowed for infos that refer to the same dimension object, compared
            // by identity.
            if (this.dimension != other.dimension)
                throw new IllegalStateException("Should not be merging on different dimensions");
            this.variableName.addAll(other.variableName);
            this.summaryList.addAll(other.summaryList);
        }

        private boolean equivalent(DimensionInfo other) {
            if (other == null)
                return false;
            if (this == other)
                return true;
            return variablesSame(other) && statisticSame(other);
        }

        private boolean variablesSame(DimensionInfo other) {
            return other == null ? false : this.variableName.equals(other.variableName);
        }

        private boolean statisticSame(DimensionInfo other) {
            // Both the method list and the conversion flag must match for the statistics to count
            // as the same.
            return other == null ? false
                    : this.summaryList.equals(other.summaryList)
                            && this.convertIntervalToSingleValue == other.convertIntervalToSingleValue;
        }

        /**
         * Compares scale classes from getSummaryClass; a negative class on either side cannot be
         * compared, so the answer is false.
         */
        public boolean statisticHasSameScale(DimensionInfo other) {
            // a negative summary class cannot be compared, so it never has the
            // same scale
            if (other == null)
                return false;
            int myScaleType = getSummaryClass();
            int otherScaleType = other.getSummaryClass();
            if (myScaleType < 0 || otherScaleType < 0)
                return false;
            else
                return myScaleType == otherScaleType;
        }

        /**
         * Classes are 0 for interval-valued summaries (including no statistic), 1 for percents, 2
         * for fractions and 3 for counts. All entries must share one class, otherwise -1; for
         * example [PERCENT, PERCENT_COUNT] gives 1 but [PERCENT, COUNT] gives -1.
         */
        private int getSummaryClass() {
            int summaryClass = 99; // uninitialized
            for (SummaryType type : this.summaryList) {
                int newClass;
                // Because && binds tighter than ||, RANGE counts as class 0 only when the
                // conversion flag is Boolean.FALSE; any other RANGE falls through to -1.
                if (type == null || type == SummaryType.MEAN || type == SummaryType.MEDIAN
                        || type == SummaryType.MODE || type == SummaryType.FIRST
                        || type == SummaryType.LAST || type == SummaryType.MIN
                        || type == SummaryType.MAX || type == SummaryType.MID_RANGE
                        || type == SummaryType.RANGE
                        && Boolean.FALSE == this.convertIntervalToSingleValue) {
                    // then we are still on an interval scale
                    newClass = 0;
                } else if (type == SummaryType.PERCENT || type == SummaryType.PERCENT_COUNT
                        || type == SummaryType.PERCENT_TRUE) {
                    newClass = 1;
                } else if (type == SummaryType.FRACTION || type == SummaryType.FRACTION_COUNT
                        || type == SummaryType.FRACTION_TRUE) {
                    newClass = 2;
                } else if (type == SummaryType.COUNT || type == SummaryType.COUNT_TRUE) {
                    newClass = 3;
                } else {
                    // Any summary type not listed makes the whole dimension incomparable.
                    return -1;
                }
                if (summaryClass == 99)
                    summaryClass = newClass;
                else if (summaryClass != newClass)
                    return -1;
            }
            // The 99 sentinel only survives an empty list, which then counts as class 0; the
            // constructor always adds one entry, so a constructed info never has an empty list.
            return summaryClass == 99 ? 0 : summaryClass;
        }
    }
}

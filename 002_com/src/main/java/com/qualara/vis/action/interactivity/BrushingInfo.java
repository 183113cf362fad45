/*
 * Turns the rows marked in a brushing source into a readable selection statement. The first data
 * source that is a BrushingSource supplies an augmentation array in which a value above zero marks
 * a brushed row. For each considered source variable, the column is read as strings or doubles and
 * fitted to a single condition: a set of categories or a numeric interval. Each condition's error
 * count is the number of unbrushed rows it would still include. getSelectStatement then greedily
 * ANDs conditions together until no error remains or no condition lowers the count. The static
 * format is shared by all instances and Values, and the numeric fit can replace it.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of Example Vendor\r\n" + "\r\n" + "Example Vendor Products: Visualization Platform\r\n" + "\r\n" + "(C) Copyright Example Vendor Inc. 2003, 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n" + "\r\n" + "")
public class BrushingInfo {

    /**
     * Created lazily by getFormat, and replaced in the numeric fit when a variable has an input
     * date pattern, so later Values.toString calls on any instance convert numbers to dates with
     * that column's format.
     */
    private static Format format;

    private final Visualization vis;

    /**
     * When null, every source variable is considered (see makeDataMap).
     */
    private final Collection<String> sourceNamesToConsider;

    public BrushingInfo(Visualization vis, Collection<String> sourceNamesToConsider) {
        this.vis = vis;
        this.sourceNamesToConsider = sourceNamesToConsider;
    }

    /**
     * Return the values of the augmenation scores associated with this brush.
     * 
     * @return an array of values
     */
    public double[] getBrushingValues() {
        BrushingSource src = getSource();
        if (src == null) {
            return null;
        }
        return src.getAugmentation();
    }

    /**
     * Set the values for the augmentation variable associated with the brush.
     * 
     * @param values an array of new augmentation values
     */
    public void setBrushingValues(double[] values) {
        BrushingSource src = getSource();
        if (src != null) {
            src.setAugmentation(values);
        }
    }

    /**
     * Returns the first BrushingSource in data-specification order. Any exception is logged and
     * gives null, the same result as finding no brushing source, so every caller must handle null.
     */
    public BrushingSource getSource() {
        try {
            DataSpecification[] dataSpecs = vis.getSpecification().getDataSpecifications();
            for (DataSpecification dataSpec : dataSpecs) {
                Source src = vis.getSource(dataSpec.getId());
                if (src instanceof BrushingSource) {
                    return (BrushingSource) src;
                }
            }
            return null;
        } catch (Exception e) {
            Log.severe(e.getMessage());
        }
        return null;
    }

    public Format getFormat() {
        if (format == null) {
            format = new Format(Locale.US, null);
        }
        return format;
    }

    /**
     * One condition on one variable: a category set, or a range with an optional date pattern.
     * errorCount is the number of unbrushed rows the condition still includes. The class is
     * non-static so it can reach the outer getFormat.
     */
    public class Values implements Comparable {

        private final String variable;

        private final Range range;

        private final Set<String> values;

        private final int errorCount;

        private final String dateFormat;

        public Values(String variable, Range range, int errorCount) {
            this.variable = variable;
            this.range = range;
            this.errorCount = errorCount;
            values = null;
            this.dateFormat = null;
        }

        public Values(String variable, Set<String> values, int errorCount) {
            this.variable = variable;
            this.errorCount = errorCount;
            this.values = values;
            this.range = null;
            this.dateFormat = null;
        }

        public Values(String variable, Range range, int errorCount, String dateFormat) {
            this.variable = variable;
            this.range = range;
            this.errorCount = errorCount;
            values = null;
            this.dateFormat = dateFormat;
        }

        public boolean isCategorical() {
            return values != null;
        }

        public boolean isDateFormat() {
            return dateFormat != null;
        }

        /**
         * Only valid for the range forms; range is null for categorical values, so this would
         * throw.
         */
        public Date getDateMin() {
            return getFormat().doubleToDate(range.getMin());
        }

        public Date getDateMax() {
            return getFormat().doubleToDate(range.getMax());
        }

        public double getNumericMin() {
            return range.getMin();
        }

        public double getNumericMax() {
            return range.getMax();
        }

        public Set<String> getCategoricalValues() {
            return values;
        }

        public String getVariable() {
            return variable;
        }

        /**
         * The int count is widened to double here, while compareTo and getSelectStatement read the
         * int field directly.
         */
        public double getErrorCount() {
            return errorCount;
        }

        /**
         * Sorts by ascending errorCount, then by variable name. For counts 3 and 5 the result is
         * -2, so Collections.sort puts the fewest-error candidate first, and ties have a fixed
         * order. Counts are never negative, so the subtraction cannot overflow.
         */
        public int compareTo(Object obj) {
            Values o = (Values) obj;
            int cmp = o.errorCount;
            if (cmp != errorCount) {
                return errorCount - cmp;
            }
            return variable.compareTo(o.variable);
        }

        /**
         * Prints "name=[a, b]" for categories, or "min<name<max" for ranges. Before formatting it
         * sets the shared format to at most 4 fraction digits and no grouping, which also affects
         * every other user of that format.
         */
        public String toString() {
            getFormat().setMaximumFractionDigits(4);
            getFormat().setUseGrouping(false);
            StringBuilder buff = new StringBuilder();
            if (isCategorical()) {
                buff.append(variable);
                buff.append("=");
                buff.append(values);
            } else {
                if (isDateFormat()) {
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    String min = sdf.format(getDateMin());
                    String max = sdf.format(getDateMax());
                    buff.append(min);
                    buff.append("<");
                    buff.append(variable);
                    buff.append("<");
                    buff.append(max);
                } else {
                    String min = getFormat().format(getNumericMin());
                    String max = getFormat().format(getNumericMax());
                    buff.append(min);
                    buff.append("<");
                    buff.append(variable);
                    buff.append("<");
                    buff.append(max);
                }
            }
            return buff.toString();
        }
    }

    /**
     * A conjunction of conditions; toString wraps them in parentheses joined by " && ".
     */
    public static class BrushGroup {

        private final List<Values> values = new LinkedList<Values>();

        // errorCount is ignored
        public BrushGroup(Collection<Values> vals, int errorCount) {
            this.values.addAll(vals);
        }

        /**
         * Used by getSelectStatement, which has no error count to pass.
         */
        private BrushGroup(Collection<Values> vals) {
            this.values.addAll(vals);
        }

        public Collection<Values> getValues() {
            return values;
        }

        public String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append("(");
            boolean isFirst = true;
            for (Values vals : values) {
                if (!isFirst) {
                    buff.append(" && ");
                }
                buff.append(vals.toString());
                isFirst = false;
            }
            buff.append(")");
            return buff.toString();
        }
    }

    /**
     * Returns null when there is no brushing source or no variable can separate the rows.
     * Otherwise the first condition is the lowest-error candidate. Each round adds the candidate
     * that strictly lowers the error count of the whole conjunction, and then recounts. Example: A
     * has 4 errors and B has 6; A is chosen first, and if A and B together leave 1 error, B is
     * added. The result always holds exactly one group.
     */
    public Collection<BrushGroup> getSelectStatement() throws VisualizationException {
        BrushingSource src = getSource();
        if (src == null) {
            return null;
        }
        Map<String, Object> dataMap = makeDataMap();
        double[] augmentation = src.getAugmentation();
        LinkedList<Values> candidates = makeValuesCandidates(dataMap, augmentation);
        if (candidates.isEmpty()) {
            return null;
        }
        LinkedList<Values> chosen = new LinkedList<Values>();
        Collections.sort(candidates);
        Values first = candidates.removeFirst();
        chosen.add(first);
        // This equals countErrors over the single-element list, because fit counts exactly the
        // unbrushed rows that included() would accept for that condition.
        int bestFoundSoFar = first.errorCount;
        while (bestFoundSoFar > 0 && !candidates.isEmpty()) {
            Values next = findBestCandidate(candidates, dataMap, augmentation, chosen, bestFoundSoFar);
            if (next == null) {
                break;
            }
            candidates.remove(next);
            chosen.addLast(next);
            bestFoundSoFar = countErrors(chosen, dataMap, augmentation);
        }
        return Collections.singleton(new BrushGroup(chosen));
    }

    /**
     * Appends each candidate to current in turn and removes it again, so the caller's list comes
     * back unchanged. Only a strict improvement over currentCount counts, so on a tie the earlier
     * candidate in sorted order wins. Returns null if no candidate improves.
     */
    private Values findBestCandidate(LinkedList<Values> candidates, Map<String, Object> dataMap, double[] augmentation, LinkedList<Values> current, int currentCount) {
        Values best = null;
        int bestCount = currentCount;
        for (Values candidate : candidates) {
            current.addLast(candidate);
            int newCount = countErrors(current, dataMap, augmentation);
            current.removeLast();
            if (newCount < bestCount) {
                bestCount = newCount;
                best = candidate;
            }

        }
        return best;
    }

    /**
     * Gives at most one candidate per column, choosing the fit overload from the array type stored
     * by makeDataMap. Columns that fit rejects are dropped.
     */
    private LinkedList<Values> makeValuesCandidates(Map<String, Object> dataMap, double[] augmentation) {
        LinkedList<Values> ret = new LinkedList<Values>();
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            Values vals;
            Object value = entry.getValue();
            if (value instanceof String[]) {
                vals = fit(entry.getKey(), (String[]) value, augmentation);
                if (vals != null) {
                    ret.add(vals);
                }
            } else {
                vals = fit(entry.getKey(), (double[]) value, augmentation);
                if (vals != null) {
                    ret.add(vals);
                }
            }
        }
        return ret;
    }

    /**
     * Each column is keyed by getSourceName, so variables that share that name overwrite one
     * another, and only the last one read is kept. Categorical variables (getCategorical TRUE)
     * give String[], all others give double[]. Null columns are skipped.
     */
    private Map<String, Object> makeDataMap() throws VisualizationException {
        VariableSpecification[] vars = vis.getSpecification().getVariableSpecifications();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        for (VariableSpecification var : vars) {
            if (var instanceof SourceVariableSpecification) {
                SourceVariableSpecification sourceVar = (SourceVariableSpecification) var;
                String originalName = sourceVar.getOriginalSourceName();
                if (sourceNamesToConsider == null || sourceNamesToConsider.contains(sourceVar.getSourceName()) || (originalName != null && sourceNamesToConsider.contains(originalName))) {
                    Object ret;
                    if (Boolean.TRUE.equals(var.getCategorical())) {
                        ret = vis.getColumnAsString(var.getId());
                        if (ret != null) {
                            dataMap.put(getSourceName(sourceVar), ret);
                        }
                    } else {
                        ret = vis.getColumnAsDouble(var.getId());
                        if (ret != null) {
                            dataMap.put(getSourceName(sourceVar), ret);
                        }
                    }
                }
            }
        }
        return dataMap;
    }

    private String getSourceName(SourceVariableSpecification var) {
        if (var == null) {
            return null;
        }
        String value = var.getOriginalSourceName();
        return value == null ? var.getSourceName() : value;
    }

    /**
     * The accepted set holds every non-null value on a brushed row. The result is null if that set
     * is empty, or if every row is brushed and non-null, since then nothing can be excluded.
     * Example: values [r, g, r, b] with augmentation [1, 0, 0, 0] give the set {r} and 1 error
     * (row 2). The augmentation array must be at least as long as the column.
     */
    private Values fit(String varname, String[] colValues, double[] augmentation) {
        Set<String> goodValues = new HashSet<String>();
        boolean isPartition = false;
        for (int i = 0; i < colValues.length; i++) {
            if (augmentation[i] > 0 && colValues[i] != null) {
                goodValues.add(colValues[i]);
            } else {
                isPartition = true;
            }
        }
        if (goodValues.isEmpty() || !isPartition) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < colValues.length; i++) {
            if (augmentation[i] <= 0 && goodValues.contains(colValues[i])) {
                ++count;
            }
        }
        return new Values(varname, goodValues, count);
    }

    /**
     * The range covers the brushed values. minOver is the largest unbrushed value below it and
     * maxUnder the smallest unbrushed value above it. Example: brushed 3 and 5, unbrushed 1, 4 and
     * 8 give minOver 1 and maxUnder 8. The endpoints are then placed between 1 and 3 and between 5
     * and 8, and 4 counts as 1 error.
     */
    private Values fit(String varname, double[] colValues, double[] augmentation) {
        Range range = Range.EMPTY;
        for (int i = 0; i < colValues.length; i++) {
            if (augmentation[i] > 0) {
                range = range.union(colValues[i]);
            }
        }
        // A NaN span is treated as no brushed row having contributed a value.
        if (Double.isNaN(range.getRange())) {
            return null;
        }
        double minOver = Double.NEGATIVE_INFINITY;
        double maxUnder = Double.POSITIVE_INFINITY;
        for (int i = 0; i < colValues.length; i++) {
            if (augmentation[i] <= 0) {
                if (colValues[i] < range.getMin()) {
                    minOver = Math.max(colValues[i], minOver);
                }
                if (colValues[i] > range.getMax()) {
                    maxUnder = Math.min(colValues[i], maxUnder);
                }
            }
        }
        Range endPointRange = getEndPointRange(range, minOver, maxUnder);
        if (endPointRange == null) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < colValues.length; i++) {
            if (augmentation[i] <= 0 && endPointRange.contains(colValues[i])) {
                ++count;
            }
        }
        SourceVariableSpecification sourceVariable = getSourceVariableForSourceName(varname);
        if (sourceVariable == null) {
            return null;
        }
        if (sourceVariable.getInputDateFormatPattern() != null) {
            // Stores this column's format in the shared static field, so getDateMin and getDateMax
            // convert using it.
            format = ((VisualizationImplementation) vis).getColumnFormat(sourceVariable.getId());
        }
        return new Values(varname, endPointRange, count, sourceVariable.getInputDateFormatPattern());
    }

    /**
     * Returns null when neither side has an unbrushed value outside the range, because such a
     * condition would exclude nothing. A side with no outside value keeps its infinity, which
     * leaves the range open on that side.
     */
    private Range getEndPointRange(Range range, double minOver, double maxUnder) {
        double min = getBetween(minOver, range.getMin());
        double max = getBetween(range.getMax(), maxUnder);
        if (Double.isInfinite(minOver) && Double.isInfinite(maxUnder)) {
            return null;
        }
        if (Double.isInfinite(minOver)) {
            min = minOver;
        }
        if (Double.isInfinite(maxUnder)) {
            max = maxUnder;
        }
        return new Range(min, max);
    }

    /**
     * Returns the first source variable whose source name or original source name matches, or null
     * if none does.
     */
    private SourceVariableSpecification getSourceVariableForSourceName(String varname) {
        SourceVariableSpecification sourceVar = null;
        for (VariableSpecification var : vis.getSpecification().getVariableSpecifications()) {
            if (var instanceof SourceVariableSpecification) {
                SourceVariableSpecification curr = (SourceVariableSpecification) var;
                if (varname.equals(curr.getSourceName()) || varname.equals(curr.getOriginalSourceName())) {
                    sourceVar = curr;
                    break;
                }
            }
        }
        return sourceVar;
    }

    /**
     * Picks a round value between min and max. It tries, in order: the midpoint rounded with the
     * nicest delta, max rounded with roundMin, and min rounded with roundMax. The first of these
     * inside the range wins, and otherwise the exact midpoint is used. Equal bounds return at
     * once, before a range with zero span is built.
     */
    private double getBetween(double min, double max) {
        assert min <= max;
        if (min == max) {
            return min;
        }
        Range range = new Range(min, max);
        double nicestDelta = NiceRange.getNicestDelta(range, true);
        double test = SMath.roundMax((min + max) / 2, nicestDelta, 0.0);
        if (range.contains(test)) {
            return test;
        }
        test = SMath.roundMin(max, nicestDelta, 0.0);
        if (range.contains(test)) {
            return test;
        }
        test = SMath.roundMax(min, nicestDelta, 0.0);
        if (range.contains(test)) {
            return test;
        }
        return (min + max) / 2.0;
    }

    /**
     * Counts the unbrushed rows that meet every condition in the list. The number of rows checked
     * is the length of the augmentation array.
     */
    private int countErrors(List<Values> values, Map<String, Object> dataMap, double[] augmentation) {
        int errors = 0;
        for (int i = 0; i < augmentation.length; i++) {
            if (augmentation[i] <= 0 && included(values, dataMap, i)) {
                ++errors;
            }
        }
        return errors;
    }

    /**
     * Returns true only if every condition holds, so an empty list accepts every row. It looks up
     * each column by the condition's variable name, which makeValuesCandidates took from the same
     * map's keys.
     */
    private boolean included(List<Values> values, Map<String, Object> dataMap, int row) {
        for (Values vals : values) {
            Object objectValues = dataMap.get(vals.getVariable());
            if (vals.isCategorical()) {
                String[] stringValues = (String[]) objectValues;
                if (!vals.values.contains(stringValues[row])) {
                    return false;
                }
            } else {
                double[] numericValues = (double[]) objectValues;
                if (!vals.range.contains(numericValues[row])) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final String X_KEY = "x";

    public static final String Y_KEY = "y";

    public static final String Z_KEY = "z";

    public static final String CONDITIONAL_STYLE = "conditionalStyle";

    /**
     * These three lookups delegate to SourceNameInfo.getSourceNames through its overload for each
     * specification type.
     */
    public static Map<String, List<String>> getSourceNamesForLineGuide(LineGuideSpecification spec) {
        return SourceNameInfo.getSourceNames(spec);
    }

    public static Map<String, List<String>> getSourceNamesFromGraph(GraphSpecification gspec) {
        return SourceNameInfo.getSourceNames(gspec);
    }

    public static Map<String, List<String>> getSourceNamesForRectangleGuide(RectangleGuideSpecification spec) {
        return SourceNameInfo.getSourceNames(spec);
    }
}

package com.qualara.vis.autovis.builder.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.util.Range;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * What a first look at the data found out about one variable: numeric (possibly a date) with its
 * range, or categorical with the count of each category; whether it is an index (consecutive ids,
 * or a single value); the transform chosen for it and, for numerics, a 100-bin summary table.
 */
public class VariableInfo implements Comparable<VariableInfo> {
    /**
     * Number of bins between the smallest and the largest value.
     */
    private static final int BINS = 100;

    private final String name;
    private final boolean categorical;
    private final boolean index;
    private final Range range;
    private final SimpleDateFormat format;
    private final Date dateStart;
    private final Map<String, Integer> categories;
    private Transform transform = Transform.LINEAR;
    private int[] summaryTable;

    private VariableInfo(String name, boolean categorical, boolean index, Range range,
            SimpleDateFormat format, Date dateStart, Map<String, Integer> categories) {
        this.name = name;
        this.categorical = categorical;
        this.index = index;
        this.range = range;
        this.format = format;
        this.dateStart = dateStart;
        this.categories = categories;
    }

    /**
     * @param format the format of the dates; null when not a date
     * @param dateStart the date that values are offsets from; null when not a date
     */
    public static VariableInfo makeNumeric(String name, Range range, boolean index, SimpleDateFormat format, Date dateStart) {
        return new VariableInfo(name, false, index, range, format, dateStart, null);
    }

    /**
     * @param categories the count of each category
     */
    public static VariableInfo makeCategorical(String name, Map categories, boolean index) {
        return new VariableInfo(name, true, index, null, null, null, categories);
    }

    public static VariableInfo[] getNumeric(VariableInfo[] infos) {
        final List<VariableInfo> result = new ArrayList<VariableInfo>();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].isNumeric()) {
                result.add(infos[i]);
            }
        }
        return result.toArray(new VariableInfo[result.size()]);
    }

    public static VariableInfo[] getCategorical(VariableInfo[] infos) {
        final List<VariableInfo> result = new ArrayList<VariableInfo>();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].isCategorical()) {
                result.add(infos[i]);
            }
        }
        return result.toArray(new VariableInfo[result.size()]);
    }

    /**
     * The variables that are not indexes, which are worth plotting.
     */
    public static VariableInfo[] getNonIndex(VariableInfo[] infos) {
        final List<VariableInfo> result = new ArrayList<VariableInfo>();
        for (int i = 0; i < infos.length; i++) {
            if (!infos[i].index) {
                result.add(infos[i]);
            }
        }
        return result.toArray(new VariableInfo[result.size()]);
    }

    public String getName() {
        return name;
    }

    public boolean isCategorical() {
        return categorical;
    }

    public boolean isNumeric() {
        return !categorical;
    }

    public boolean isDate() {
        return dateStart != null;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public Map<String, Integer> getCategories() {
        return categories;
    }

    public int[] getSummaryTable() {
        return summaryTable;
    }

    public void setSummaryTable(int[] summaryTable) {
        this.summaryTable = summaryTable;
    }

    /**
     * The value of this variable in the row; dates as the offset from the start date, in the units
     * of the range. NaN when the value is missing or cannot be read.
     */
    public double getDouble(Row row) {
        try {
            if (isDate()) {
                final String s = row.getString(name);
                return s == null ? Double.NaN : format.parse(s).getTime() * 1000 - dateStart.getTime() * 1000;
            }
            return row.getDouble(name);
        } catch (VisualizationException e) {
            return Double.NaN;
        } catch (ParseException e) {
            return Double.NaN;
        }
    }

    /**
     * The bin, from 0 to 99, of the value on the transformed scale, or -1 when the value is
     * missing or outside the range.
     */
    public int toIndex(double d) {
        final double t = transform.apply(d);
        final double low = transform.apply(range.getMin());
        final double high = transform.apply(range.getMax());
        if (Double.isNaN(t) || Double.isNaN(low) || !(t >= low && t <= high)) {
            return -1;
        }
        if (high == low) {
            return 0;
        }
        return Math.min(BINS - 1, (int) ((t - low) / (high - low) * BINS));
    }

    /**
     * The data value at the middle of bin k of a table with the given number of bins.
     */
    public double fromIndex(int k, int length) {
        final double low = transform.apply(range.getMin());
        final double high = transform.apply(range.getMax());
        return transform.invert(low + (k + 0.5) * (high - low) / length);
    }

    /**
     * Puts the dimension on this variable's transformed scale, and gives it an axis labelled with
     * the name when showAxis is set.
     */
    public void modifyDimensionSpec(DimensionSpecification dim, boolean showAxis) {
        if (transform == Transform.ROOT) {
            final ScaleSpecification scale = new ScaleSpecification(ScaleMethodType.POWER);
            scale.setBase(new Double(0.5));
            dim.setScaleChild(scale);
        } else if (transform == Transform.LOG) {
            dim.setScaleChild(new ScaleSpecification(ScaleMethodType.LOG));
        }
        if (showAxis) {
            final AxisSpecification axis = new AxisSpecification(true);
            axis.setLabel(name);
            dim.addAxis(axis);
        }
    }

    /**
     * A variable of this name, categorical or not as found; it is given its source where it is
     * used.
     */
    public VariableSpecification getSpecification() {
        return new SourceVariableSpecification(name, null, categorical);
    }

    /**
     * Dates come first, so that a pair made in this order has the date as its first variable;
     * then by name.
     */
    public int compareTo(VariableInfo other) {
        if (isDate() != other.isDate()) {
            return isDate() ? -1 : 1;
        }
        return name.compareTo(other.name);
    }
}

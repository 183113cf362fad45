/*
 * Holds the four transform parameters of a derived axis for its palette. fillAttributeHolder
 * gathers each selected axis's parameters and its date status into the attribute holder, where
 * values that differ between axes become null. loadData turns the merged map into DataValues and
 * clears the change flags. The view sets values and flags through the setters, and apply writes
 * back only values that are both flagged and non-null, updating the parameter of that name or
 * adding one.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.DataValue;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;

import java.util.HashMap;
import java.util.List;

/**
 * The transform of a derived axis: a value on the scale axis ("base-match") matches a value on
 * the derived axis ("derived-match"), and a span of "base-ratio" on the scale axis is a span of
 * "derived-ratio" on the derived one.
 */
public class DerivedAxisPaletteModel extends PaletteModel {

    /**
     * Parameter names, used both on the axis's transform parameters and as keys of the attribute
     * map.
     */
    private static final String kScaleRatio = "base-ratio";
    private static final String kScaleMatch = "base-match";
    private static final String kDerivedRatio = "derived-ratio";
    private static final String kDerivedMatch = "derived-match";

    /**
     * Needed only to ask whether an axis is a date axis.
     */
    private final EditorInfo mInfo;

    /** Is the axis a date axis (the matches are dates)? */
    boolean mIsDateAxis = false;

    /**
     * Ratios are read as numbers and matches as general values; each has a flag that apply checks.
     */
    private DataValue mScaleRatio;
    private DataValue mScaleMatch;
    private DataValue mDerivedRatio;
    private DataValue mDerivedMatch;
    private boolean mScaleRatioChanged;
    private boolean mScaleMatchChanged;
    private boolean mDerivedRatioChanged;
    private boolean mDerivedMatchChanged;

    public DerivedAxisPaletteModel(final EditorInfo info) {
        mInfo = info;
    }

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        // An item whose spec is not an axis adds nothing to the holder.
        if (!(spec instanceof AxisSpecification)) {
            return;
        }
        final AxisSpecification axis = (AxisSpecification) spec;
        final HashMap map = new HashMap();
        final List params = axis.getTransformParameters();
        for (int i = 0; params != null && i < params.size(); i++) {
            final AxisTransformParameterSpecification p = (AxisTransformParameterSpecification) params.get(i);
            map.put(p.getParameterName(), p.getValue());
        }
        // Stored as the text "true" or "false" so that it merges like the parameters: axes that
        // disagree leave it null.
        map.put("date", String.valueOf(AxisUtil.isDateAxis(axis, mInfo)));
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        final HashMap map = attributeHolder.getMap();
        // True only when the merged "date" entry is "true", so a mix of date and other axes reads
        // as not date.
        mIsDateAxis = "true".equals(map.get("date"));
        mScaleRatio = DataValue.createNumber(map.get(kScaleRatio));
        mDerivedRatio = DataValue.createNumber(map.get(kDerivedRatio));
        // A missing or mixed match (null in the map) stays null here, and apply skips it.
        mScaleMatch = value(map.get(kScaleMatch));
        mDerivedMatch = value(map.get(kDerivedMatch));
        mScaleRatioChanged = false;
        mScaleMatchChanged = false;
        mDerivedRatioChanged = false;
        mDerivedMatchChanged = false;
    }

    private static DataValue value(final Object text) {
        return (text != null) ? DataValue.createValue(text, null) : null;
    }

    /** Writes the values changed to the axis's transform parameters. */
    public void apply(final AbstractSpecification spec) {
        // The spec must be an AxisSpecification; any other type throws ClassCastException here.
        final AxisSpecification axis = (AxisSpecification) spec;
        set(axis, kScaleRatio, mScaleRatio, mScaleRatioChanged);
        set(axis, kScaleMatch, mScaleMatch, mScaleMatchChanged);
        set(axis, kDerivedRatio, mDerivedRatio, mDerivedRatioChanged);
        set(axis, kDerivedMatch, mDerivedMatch, mDerivedMatchChanged);
    }

    private static void set(final AxisSpecification axis, final String name, final DataValue value,
            final boolean changed) {
        // An unflagged or null value leaves the axis untouched.
        if (!changed || value == null) {
            return;
        }
        final List params = axis.getTransformParameters();
        for (int i = 0; params != null && i < params.size(); i++) {
            final AxisTransformParameterSpecification p = (AxisTransformParameterSpecification) params.get(i);
            // Only the first parameter with this name is updated; if none has the name, a new
            // parameter is appended.
            if (name.equals(p.getParameterName())) {
                p.setValue(value.format());
                return;
            }
        }
        axis.addTransformParameters(new AxisTransformParameterSpecification(name, value.format()));
    }

    public DataValue getScaleRatio() {
        return mScaleRatio;
    }

    /**
     * Setting a value does not flag it; apply writes it only once the matching set...Changed(true)
     * has also been called.
     */
    public void setScaleRatio(final DataValue v) {
        mScaleRatio = v;
    }

    public DataValue getScaleMatch() {
        return mScaleMatch;
    }

    public void setScaleMatch(final DataValue v) {
        mScaleMatch = v;
    }

    public DataValue getDerivedRatio() {
        return mDerivedRatio;
    }

    public void setDerivedRatio(final DataValue v) {
        mDerivedRatio = v;
    }

    public DataValue getDerivedMatch() {
        return mDerivedMatch;
    }

    public void setDerivedMatch(final DataValue v) {
        mDerivedMatch = v;
    }

    public void setScaleRatioChanged(final boolean b) {
        mScaleRatioChanged = b;
    }

    public void setScaleMatchChanged(final boolean b) {
        mScaleMatchChanged = b;
    }

    public void setDerivedRatioChanged(final boolean b) {
        mDerivedRatioChanged = b;
    }

    public void setDerivedMatchChanged(final boolean b) {
        mDerivedMatchChanged = b;
    }
}

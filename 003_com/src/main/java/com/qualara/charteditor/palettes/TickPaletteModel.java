/*
 * Holds the tick settings of the selected axes for the tick palette. fillAttributeHolder adds one
 * map per selected item. loadData reads the merged map into mVisible and mMinorNumber and caches a
 * copy. apply then writes to an axis only the values that differ from that cache.
 * ScalePalette-style callers call cacheData again after applying to every axis.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;

import java.util.HashMap;

/**
 * Whether the major and minor ticks of the selected axes are shown, and how many minor ticks a
 * scale axis has between two major ones.
 */
public class TickPaletteModel extends PaletteModel {

    /**
     * Indices into mVisible, mOldVisible and kPrefixKeys.
     */
    static final int MAJOR = 0;
    static final int MINOR = 1;

    /** The prefixes of the attributes of the major and the minor ticks. */
    public static final String[] kPrefixKeys = { "majorTick_", "minorTick_" };

    /**
     * With a prefix this forms keys such as "majorTick_visibility" and "minorTick_number".
     */
    private static final String kVisibility = "visibility";
    private static final String kNumber = "number";

    private final EditorInfo mInfo;
    /**
     * Only a scalar axis gets the minor tick count written; set by the owning palette.
     */
    private boolean mIsScalar = false;
    /**
     * Each entry is tri-state: TRUE, FALSE or null, where null means no value.
     */
    private final Boolean[] mVisible = new Boolean[2];
    /**
     * The values as of the last cacheData; apply writes only what differs from them.
     */
    private final Boolean[] mOldVisible = new Boolean[2];
    private Integer mMinorNumber = null;
    private Integer mOldMinorNumber = null;

    public TickPaletteModel(final EditorInfo info) {
        mInfo = info;
    }

    /** The minor ticks of the axis, made hidden when it has none. */
    public static MinorTicksSpecification getOrCreateMinorTicksNode(final AxisSpecification axis) {
        MinorTicksSpecification minor = axis.getMinorTickChild();
        if (minor == null) {
            minor = new MinorTicksSpecification();
            axis.setMinorTickChild(minor);
            // The new node starts hidden, so creating it just to store a count does not make minor
            // ticks appear.
            ElementUtil.setVisibility(minor, "", false);
        }
        return minor;
    }

    public void setIsScalar(final boolean isScalar) {
        mIsScalar = isScalar;
    }

    public boolean isScalar() {
        return mIsScalar;
    }

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        final AxisSpecification axis = AxisUtil.getAxisNodeBy(spec, false);
        if (axis == null) {
            return;
        }
        final HashMap map = new HashMap();
        final MajorTicksSpecification major = axis.getMajorTickChild();
        final MinorTicksSpecification minor = axis.getMinorTickChild();
        // A missing tick node reads as "false", not visible.
        map.put(kPrefixKeys[MAJOR] + kVisibility, String.valueOf(major != null && ElementUtil.isVisible(major, "")));
        map.put(kPrefixKeys[MINOR] + kVisibility, String.valueOf(minor != null && ElementUtil.isVisible(minor, "")));
        // The count is null when there are no minor ticks or they have no number.
        map.put(kPrefixKeys[MINOR] + kNumber, (minor != null && minor.getNumber() != null) ? minor.getNumber().toString() : null);
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        final HashMap map = attributeHolder.getMap();
        for (int i = MAJOR; i <= MINOR; i++) {
            final String v = (String) map.get(kPrefixKeys[i] + kVisibility);
            mVisible[i] = (v != null) ? Boolean.valueOf(v) : null;
        }
        final String n = (String) map.get(kPrefixKeys[MINOR] + kNumber);
        // The count is always written by toString of a number, so valueOf can parse it.
        mMinorNumber = (n != null) ? Integer.valueOf(n) : null;
        // Caches right after loading, so apply writes nothing until the user changes a value.
        cacheData();
    }

    /** Keeps the values as they are now, to tell later which the user changed. */
    public void cacheData() {
        mOldVisible[MAJOR] = mVisible[MAJOR];
        mOldVisible[MINOR] = mVisible[MINOR];
        mOldMinorNumber = mMinorNumber;
    }

    /** Shown (TRUE), hidden (FALSE) or mixed (null): the major (0) or minor (1) ticks. */
    public Boolean getVisible(final int which) {
        return mVisible[which];
    }

    public void setVisible(final int which, final Boolean visible) {
        mVisible[which] = visible;
    }

    public Integer getMinorNumber() {
        return mMinorNumber;
    }

    public void setMinorNumber(final Integer number) {
        mMinorNumber = number;
    }

    /**
     * Writes the values the user changed to the axis of the specification.
     *
     * @return whether anything was written
     */
    public boolean apply(final AbstractSpecification spec, final StyleResolver resolver) {
        final AxisSpecification axis = AxisUtil.getAxisNodeBy(spec, false);
        if (axis == null) {
            return false;
        }
        boolean changed = false;
        // Major ticks are changed only when the axis already has them; unlike minor ticks they are
        // never created.
        if (mVisible[MAJOR] != null && !mVisible[MAJOR].equals(mOldVisible[MAJOR]) && axis.getMajorTickChild() != null) {
            ElementUtil.setVisibility(axis.getMajorTickChild(), "", mVisible[MAJOR].booleanValue());
            changed = true;
        }
        // For example, minor visibility loaded as FALSE and set to TRUE differs from the cache, so
        // the minor node is fetched or created and shown. TRUE against a cached null also counts
        // as a change.
        if (mVisible[MINOR] != null && !mVisible[MINOR].equals(mOldVisible[MINOR])) {
            final TicksSpecification minor = getOrCreateMinorTicksNode(axis);
            ElementUtil.setVisibility(minor, "", mVisible[MINOR].booleanValue());
            changed = true;
        }
        if (mIsScalar && mMinorNumber != null && !mMinorNumber.equals(mOldMinorNumber)) {
            getOrCreateMinorTicksNode(axis).setNumber(mMinorNumber);
            changed = true;
        }
        return changed;
    }
}

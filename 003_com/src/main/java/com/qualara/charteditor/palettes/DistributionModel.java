/*
 * Reads the first distribution statistic under the selected element into an attribute map, turns
 * that map into typed values, and writes the user's choices back to the statistic.
 * fillAttributeHolder stores the type, both parameters as text and the date format pattern of the
 * element's axis. loadData then parses the parameters, using the pattern only when one was found.
 * apply takes a map from the view whose parameter entries are DataValue objects, not the strings
 * held in the attribute map.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.DataValue;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

import java.util.HashMap;
import java.util.Map;

/**
 * The distribution curve of the selected elements: its type and, when set by the user, its
 * parameters (else they are estimated from the data).
 */
public class DistributionModel extends PaletteModel {

    public static final String TYPE_KEY = "distributionType";
    public static final String CUST_KEY = "customParameters";
    public static final String PARAM_1_KEY = "parameter1";
    public static final String PARAM_2_KEY = "parameter2";

    private static final String kDateKey = "datePattern";

    private final EditorInfo mInfo;

    DistributionType mType = null;
    DataValue mParamter1 = null;
    DataValue mParamter2 = null;
    boolean mIsDateAxis = false;
    String mPattern = null;

    public DistributionModel(final EditorInfo info) {
        mInfo = info;
    }

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        if (spec == null) {
            return;
        }
        final Specification[] stats = spec.findDescendantsOfType(DistributionStatisticSpecification.class);
        if (stats.length == 0) {
            return;
        }
        final DistributionStatisticSpecification stat = (DistributionStatisticSpecification) stats[0];
        final HashMap map = new HashMap();
        map.put(TYPE_KEY, stat.getDistributionType());
        // Parameters are stored as text; loadData parses them once the axis pattern below is
        // known.
        map.put(PARAM_1_KEY, (stat.getParameter() != null) ? stat.getParameter().toString() : null);
        map.put(PARAM_2_KEY, (stat.getSecondaryParameter() != null) ? stat.getSecondaryParameter().toString() : null);
        final AxisSpecification axis = AxisUtil.getAxisNodeBy(spec, false);
        final ItemInfo axisInfo = (axis != null) ? AxisUtil.getVEItemInfo(axis, mInfo) : null;
        // A non-null pattern here is what marks the axis as a date axis in loadData.
        map.put(kDateKey, (axisInfo != null) ? axisInfo.get(ItemInfo.FORMAT_PATTERN_KEY) : null);
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        final HashMap map = attributeHolder.getMap();
        mType = (DistributionType) map.get(TYPE_KEY);
        mPattern = (String) map.get(kDateKey);
        // The pattern and the date flag are set before the parameters because value reads both.
        mIsDateAxis = mPattern != null;
        mParamter1 = value((String) map.get(PARAM_1_KEY));
        mParamter2 = value((String) map.get(PARAM_2_KEY));
    }

    private DataValue value(final String text) {
        // Null text gives null, meaning no parameter; on a date axis the text is parsed with the
        // pattern, otherwise with none.
        return (text != null) ? DataValue.createValue(text, mIsDateAxis ? mPattern : null) : null;
    }

    /**
     * Writes the values of the view to the element's distribution statistic.
     *
     * @return true when the element has one
     */
    public boolean apply(final Map data, final AbstractSpecification element) {
        final Specification[] stats = element.findDescendantsOfType(DistributionStatisticSpecification.class);
        if (stats.length == 0) {
            return false;
        }
        final DistributionStatisticSpecification stat = (DistributionStatisticSpecification) stats[0];
        // A missing type keeps the statistic's current one.
        if (data.get(TYPE_KEY) != null) {
            stat.setDistributionType((DistributionType) data.get(TYPE_KEY));
        }
        // Only an explicit Boolean.TRUE writes the parameters; a missing or false entry clears
        // both, so none stay set on the statistic.
        if (Boolean.TRUE.equals(data.get(CUST_KEY))) {
            stat.setParameter(toSpec((DataValue) data.get(PARAM_1_KEY)));
            stat.setSecondaryParameter(toSpec((DataValue) data.get(PARAM_2_KEY)));
        } else {
            stat.setParameter(null);
            stat.setSecondaryParameter(null);
        }
        return true;
    }

    private static com.qualara.vis.specification.DataValue toSpec(final DataValue v) {
        if (v == null) {
            return null;
        }
        // Numeric values go into the specification as a double, and every other kind as the text
        // its format gives.
        return (v instanceof DataValue.NumericValue) ? new com.qualara.vis.specification.DataValue(v.toDouble())
                : new com.qualara.vis.specification.DataValue(v.format());
    }
}

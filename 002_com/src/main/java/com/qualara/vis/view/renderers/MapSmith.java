/*
 * Writes one formatted value, and optionally its column name, into a shared map that a popup
 * template is later evaluated against. setScale must be called before setMap.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;

import java.util.Map;

/**
 * Puts a formatted value, and optionally the column name, into the map used by a popup template.
 */
public final class MapSmith {
    String valueKey;
    String columnKey;

    private String columnName;
    private Format formatter;
    Scale scale;
    boolean isColumnName;

    public MapSmith(String mapValueKey, String mapColumnKey, String columnName, Format format) {
        this.valueKey = mapValueKey;
        this.columnKey = mapColumnKey;
        this.columnName = columnName;
        // A column key means the column name is written as well; both keys are package-visible so
        // PopupRenderer can rename them.
        this.isColumnName = mapColumnKey != null;
        this.formatter = format;
    }

    void setScale(Scale scale) {
        this.scale = scale;
    }

    /**
     * Categorical scales format the string value and others the double; without a formatter the
     * scale's own label is used. Entries already under these keys are overwritten.
     */
    void setMap(double value, String stringValue, Map map) {
        if (isColumnName) {
            map.put(columnKey, columnName);
        }
        AString value1;
        if (scale.isCategorical()) {
            if(formatter==null) value1 =new AString(scale.getLabel(stringValue));
            else value1 = formatter.format(stringValue);
        } else {
            if(formatter==null) value1 =new AString(scale.getLabel(value));
            else value1 = formatter.format(value);
        }
        map.put(valueKey, value1);
    }

    String getValueKey() {
        return valueKey;
    }

}

/*
 * Insertion-ordered map from string keys to data fields, with a field count.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import java.util.LinkedHashMap;

public class DataDictionary extends LinkedHashMap<String, DataField> {
    public int getNumberOfFields() {
        return size();
    }
}

/*
 * Field that can carry a display format and expose its attributes.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import java.util.Map;

public class DataField extends Field {

    private DataFieldFormat format;

    public DataField(String name) {
        super(name);
    }

    public Map<String, String> getFormatMap() {
        // No format yields null rather than an empty map.
        if (format == null) {
            return null;
        }
        return format.getExtensionDetail();
    }

    public void setFormat(DataFieldFormat _format) {
        this.format = _format;
    }

}

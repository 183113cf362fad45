/*
 * Reports that data for a named item was in an unsuitable format, carrying the item and a
 * free-text reason that getMessage joins into one sentence.
 */
package com.qualara.vis.exception;

public class DataUnsuitableException extends VisualizationDataException {

    private final String item;
    private final String reason;

    public DataUnsuitableException(String item, String reason) {
        this.item = item;
        this.reason = reason;
    }

    public String getItem() {
        return item;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return "Data for '" + item + "' was not in a suitable format: " + reason;
    }
}

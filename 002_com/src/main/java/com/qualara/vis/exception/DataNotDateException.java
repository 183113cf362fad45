/*
 * Reports a non-date value in a column, keeping the column, the raw value and the underlying
 * cause.
 */
package com.qualara.vis.exception;

public class DataNotDateException extends VisualizationDataException {

    private final String column;
    private final String value;

    public DataNotDateException(String column, String value, Throwable cause) {
        super(cause);
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is appended unquoted, unlike the column name.
     */
    public String getMessage() {
        return "Column '" + column + "' contains non-date value " + value;
    }
}

/*
 * Base failure for accessing a delimited file source, holding the file name and a reason;
 * subclasses such as the duplicate-header error pass their own reason text.
 */
package com.qualara.vis.exception;

public class DelimitedFileException extends VisualizationDataException {
    private final String fileName;
    private final String reason;

    public DelimitedFileException(final String fileName, final String reason) {
        this.fileName = fileName;
        this.reason = reason;
    }

    public String getFileName() {
        return fileName;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String getMessage() {
        return "Error trying to access file source '" + fileName + "': " + reason;
    }
}

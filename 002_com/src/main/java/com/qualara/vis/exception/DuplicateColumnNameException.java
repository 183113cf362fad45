/*
 * Flags a repeated column name in a file header, reusing the parent's file name and reason fields.
 */
package com.qualara.vis.exception;

/**
 * Exception raised during header reading when duplicate column names are
 * found.
 *
 */
public class DuplicateColumnNameException extends DelimitedFileException {
    private final String column;

    public DuplicateColumnNameException(String fileName, String column) {
        super(fileName, "Duplicate column name '" + column + "' in header");
        this.column = column;
    }

    public String getColumn() {
        return column;
    }

    /**
     * Overrides the parent format; getReason still returns the shorter text without the file name.
     */
    @Override
    public String getMessage() {
        return "Duplicate column name '" + getColumn() + "' in header of file '" + getFileName() + '\'';
    }

}

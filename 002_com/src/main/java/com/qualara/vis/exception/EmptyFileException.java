package com.qualara.vis.exception;

/**
 * Exception raised when a file has no rows of data.
 *
 */
public class EmptyFileException extends DelimitedFileException {
    /**
     * The reason is fixed; getMessage from DelimitedFileException adds the file name.
     */
    public EmptyFileException(String fileName) {
        super(fileName, "File must contain at least one row of data");
    }
}

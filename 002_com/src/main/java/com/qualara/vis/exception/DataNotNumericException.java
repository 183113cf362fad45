package com.qualara.vis.exception;

public class DataNotNumericException extends VisualizationDataException {

	/** The column in the data source which was not numeric  */
	private final String column;

	/**
	 * The cause is kept so the underlying parse failure can still be traced.
	 */
	public DataNotNumericException(String column, Throwable cause) {
		super (cause);
		this.column = column;
	}

	public String getColumn() {
		return column;
	}

	/**
	 * The message names only the column, not the value that failed.
	 */
	public String getMessage() {
		return "Column '" + column + "' is not numeric";
	}
}

/*
 * Reports a column name that could not be found, with the name of the source searched when it is
 * known.
 */
package com.qualara.vis.exception;

public class UnknownColumnException extends VisualizationDataException {

	private final String column;
	private final String source;

	public UnknownColumnException(String column, String source) {
		this.column = column;
		this.source = source;
	}

	public String getColumn () {
		return column;
	}

	/**
	 * A null source leaves only the column clause in the message.
	 */
	public String getMessage () {
		return
			"Cannot find column '" + column + "' " +
			(source != null
					? "in source '" + source + "'"
					: "");
	}

	public String getSource () {
		return source;
	}

}

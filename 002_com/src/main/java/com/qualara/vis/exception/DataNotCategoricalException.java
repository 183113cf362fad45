package com.qualara.vis.exception;

public class DataNotCategoricalException extends VisualizationDataException {

	/** The column in the data source which was supposed to be categorical.
	 * If not known this can be null */
	private final String column;
	
	/** The statistic / aesthetic which caused the error */
	private final String requiredFor;
	
	public DataNotCategoricalException (String column, String requiredFor) {
		this.column = column;
		this.requiredFor = requiredFor;
	}
	
	/**
	 * Use this form when the column is not known; the message then leaves out the column part.
	 */
	public DataNotCategoricalException (String requiredFor) {
		this (null, requiredFor);
	}
	
	public String getColumn () {
		return column;
	}
	
	public String getMessage () {
		// A non-null column is named at the end of the message.
		if ( column != null)
			return "'" + requiredFor + "'" + " requires categorial data, but was given the column " + column;
		else
			return "'" + requiredFor + "'" + " requires categorial data";
	}
	
}

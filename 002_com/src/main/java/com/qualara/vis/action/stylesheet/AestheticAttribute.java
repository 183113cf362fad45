/*
 * Parses one "name:value" style sheet pair into a trimmed aesthetic name, a trimmed value and a
 * base type that SyntaxChecker resolves from both, and keeps the raw split pieces for toString.
 */
package com.qualara.vis.action.stylesheet;

/**
 * Provides a container class for processing style sheet statements.
 */
public class AestheticAttribute {
	private static final String DELIMITER= ":";
	private final String aesthetic;
	private final AestheticBaseType type;
	private String value;
	private String[] values;
	
	public AestheticAttribute(String pairString) throws StyleSheetException {
		values = pairString.split( DELIMITER );
		if( values.length == 1 ) {
			aesthetic = values[0].trim();
			value = "";
		} else if( values.length == 2 ) {
			aesthetic = values[0].trim();
			value = values[1].trim();
		} else if ( values[1].contains("url(") ) {
			aesthetic = values[0].trim();
			value = pairString.split( DELIMITER, 2)[1].trim();
		} else {
			throw new StyleSheetException(pairString);
		}
		type = SyntaxChecker.getAestheticBaseType(aesthetic, value);
	}
	public String getAesthetic() {
		return aesthetic;
	}
	public String getValue() {
		return value;
	}
	public AestheticBaseType getType() {
		return type;
	}
	/**
	 * Joins the first two untrimmed pieces, so the original spacing around the colon is kept.
	 */
	public String toString() {
		return values[0] + DELIMITER + values[1];
	}
}

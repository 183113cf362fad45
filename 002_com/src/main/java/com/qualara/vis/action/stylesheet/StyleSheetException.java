/*
 * Error for style-sheet syntax failures; it keeps the offending text, and getMessage returns that
 * text after a fixed prefix, never the chained cause's message.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.exception.VisualizationSpecificationException;

public class StyleSheetException extends VisualizationSpecificationException {
	
	private final String failedSyntax;
	
	public StyleSheetException(String failedSyntax, Throwable chained) {
		super(chained);
		this.failedSyntax = failedSyntax;
	}
	
	public StyleSheetException(String failedSyntax) {
		this.failedSyntax = failedSyntax;
	}
	
	public String getFailedSyntax() {
		return this.failedSyntax;
	}
	
	@Override
	public String getMessage() {
		// A null failedSyntax appears as "null" through string concatenation.
		return "There was an error in the style sheet syntax: "+this.failedSyntax;
	}

}

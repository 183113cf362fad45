package com.qualara.vis.action.stylesheet;

/**
 * Custom exception to support stylesheet parsing of length aesthetics.
 */
class InvalidLengthException extends StyleSheetException {
	/**
	 * Carries the text that failed as the message, together with the underlying cause.
	 */
	public InvalidLengthException(String failedSyntax, Throwable e) {
		super(failedSyntax, e);
	}
}

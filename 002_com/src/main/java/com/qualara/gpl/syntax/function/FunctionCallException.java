package com.qualara.gpl.syntax.function;

import com.qualara.gpl.syntax.GplSyntaxException;

/**
 * An exception that is tied to a particular FunctionCall.
 *
 */
public final class FunctionCallException extends GplSyntaxException {
    private final FunctionCall fc;

    /**
     * Package-private; wraps the underlying cause.
     */
    FunctionCallException(FunctionCall fc, Exception e) {
    	super("Invalid function call " + fc, e);
    	this.fc = fc;
    }

    public FunctionCallException(FunctionCall fc, String string) {
	    super(string);
	    this.fc = fc;
    }

	/**
	 * Returns the FunctionCall that caused this exception.
	 *
	 * @return the FunctionCall that caused this exception.
	 */
	public FunctionCall getFunctionCall() {
		return fc;
	}
}

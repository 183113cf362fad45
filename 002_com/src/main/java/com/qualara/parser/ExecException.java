/*
 * Checked exception for evaluation failures such as mismatched arrays or excessive lag.
 */
package com.qualara.parser;

public class ExecException extends Exception {
    public ExecException() {
    }

    public ExecException(String s) {
	super(s);
    }
}

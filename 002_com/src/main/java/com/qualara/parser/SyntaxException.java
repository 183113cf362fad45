package com.qualara.parser;

/**
* The <code>SyntaxException</code> class represents all parser and syntax exceptions.
*/
public class SyntaxException extends Exception {
    /**
     * Thrown for both parse and syntax failures; the no-argument form carries no message.
     */
    public SyntaxException() {
        super();
    }

    public SyntaxException(String s) {
        super(s);
    }

}

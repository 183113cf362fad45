/*
 * Base token holding its source text, with type 0 and zero numeric values unless a subclass
 * overrides them.
 */
package com.qualara.charteditor.util.iocv;

public class Token implements IToken {
    public Token(String aString) { fString = aString; }
    public int type() { return 0; }
    public String asString() { return fString; }
    public int length() { return fString.length(); }
    public int asInt() { return 0; }
    public double asDouble() { return 0.0; }


    private String fString;
}

/*
 * Token for unrecognised text, always reporting type 2.
 */
package com.qualara.charteditor.util.iocv;

public class StringToken extends Token {
    public StringToken(String aString) {
        super(aString); }

    public int type() { return 2; }
}

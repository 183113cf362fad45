/*
 * A token of type number whose integer value, not its text, decides equality and hashing.
 */
package com.qualara.charteditor.util.iocv;

public class NumericToken extends Token {
    private int fValue;

    public NumericToken( String tokenValue, int value) {
        super( tokenValue );
        fValue = value;
    }

    /**
     * Equal values give equal hashes, so a value of 3 always hashes to 3*256+1 = 769.
     */
    public int hashCode() {
        return fValue * 256 + 1;
    }

    public boolean equals(Object obj) {
        NumericToken token = (NumericToken)obj;

        return fValue == token.fValue;
    }

    public int type() {
        return number;
    }

    public int asInt() {
        return fValue;
    }

    /**
     * The value is an int, so 7 comes back as 7.0.
     */
    public double asDouble() {
        return fValue;
    }

    }

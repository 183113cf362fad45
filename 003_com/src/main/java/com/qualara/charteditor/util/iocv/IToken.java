/*
 * A token read by a tokenizer, giving its text, numeric value, length and one of the type codes
 * below.
 */
package com.qualara.charteditor.util.iocv;

public interface IToken {
   
    /**
     * These are the type codes returned by type(); each of the seventeen kinds has its own value,
     * from 1 to 17.
     */
    int number           = 1;
    int string           = 2;
    int whiteSpace       = 3;
    int timeDelimiter    = 4;
    int dateDelimiter    = 5;
    int currency         = 6;
    int percent          = 7;
    int decimalDelimiter = 8;
    int minus            = 9;
    int plus             = 10;
    int digit            = 11;
    int character        = 12;
    int end              = 13;
    int exponent         = 14;
    int comma            = 15;
    int period           = 16;
    int decimalSeparator = 17;

    public int hashCode();
    public boolean equals( Object obj );
    public double asDouble();
    public int asInt();
    public String asString();
    public int type();
    public int length();
}

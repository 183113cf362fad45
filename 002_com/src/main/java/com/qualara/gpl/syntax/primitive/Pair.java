package com.qualara.gpl.syntax.primitive;

/**
 * A simple representation of a pair (a,b), where a,b are Strings
 */
public class Pair extends Primitive {

    /**
     * The category is always quoted in toString; the value is quoted only when
     * setQuoteInToString(true) was called.
     */
    final String category;

    private final String value;
    private boolean isQuoteValue;
    /**
     * Creates a new Pair from the two specified strings, the given values should be unquoted.
     * 
     * @param category
     *        – category
     * @param value
     *        – value
     */
    public Pair( String category, String value ) {
        this.category = category;
        this.value = value;
    }

    public final String getCategory() {
        return category;
    }

    public final String getValue() {
        return value;
    }

    /**
     * returns a string, the quotes will be restored
     */
    public String toString() {
        // ("a",b) by default, ("a","b") with quoting on.
        return isQuoteValue?
                "(\""+ category + "\"" + "," + "\"" + value + "\")" :
                    "(\""+ category + "\"" + "," + value + ")";
    }
    public final void setQuoteInToString(boolean b) {
    	isQuoteValue = b;
    }
}

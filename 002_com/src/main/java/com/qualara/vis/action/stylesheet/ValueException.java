package com.qualara.vis.action.stylesheet;

/**
 * This class should be thrown if the value for an aesthetic is not valid.
 */
@SuppressWarnings("serial")
public class ValueException extends StyleSheetException {
    private static final String VALUE_PREFIX = "The aesthetic value \""; // NON-NLS
    private static final String VALUE_POSTFIX = "\" is not a valid "; // NON-NLS
    private String value;
    private String valueType;

    /**
     * Constructor for a ValueException.
     * @param value The invalid value.
     * @param valueType This string describes what type of aesthetic value this was.
     */
    public ValueException(String value, String valueType) {
        // The message is built in getMessage, so the superclass gets an empty one.
        super(""); //$NON-NLS-1$
        this.value = value;
        this.valueType = valueType;
    }

    @Override
    public String getMessage() {
        // For example, value "blu" and type "color" give: The aesthetic value "blu" is not a valid
        // color.
        return super.getMessage()
                + VALUE_PREFIX + value + VALUE_POSTFIX + valueType;
    }
}

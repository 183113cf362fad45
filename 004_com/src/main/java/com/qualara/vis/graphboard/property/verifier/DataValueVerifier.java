/*
 * Swing input verifiers for property text fields: each accepts blank or auto text, then applies
 * its own parsing rule. This one checks a data value, and getDataValue() turns accepted text into
 * a DataValue. With a format specification set, any text is accepted and kept as text; without
 * one, the text must parse as a double that is non-negative unless negatives are allowed.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.StringUtilities;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DataValueVerifier extends PropertyVerifier {

    FormatSpecification formatSpec;
    private final boolean allowsNegative;

    public DataValueVerifier(boolean allowsNegative) {
        this.allowsNegative = allowsNegative;
    }

    public void setFormatSpecification(FormatSpecification formatSpec) {
        this.formatSpec = formatSpec;
    }

    public boolean verify(JComponent input) {
        String text = ((JTextField) input).getText().trim();

        if (isAuto(text))
            return true;

        if (this.formatSpec != null)
            return true;
        else
            return testDouble(text);
    }

    /**
     * Returns null for rejected, blank or auto text. With allowsNegative false, "-3" fails
     * verify() and also yields null.
     */
    public DataValue getDataValue(JComponent input) {
        DataValue value = null;
        if (verify(input)) {
            String text = ((JTextField) input).getText().trim();
            if (text.length() < 1 || isAuto(text))
                return null;

            if (this.formatSpec != null) {
                value = new DataValue(text);
            } else {
                double number = StringUtilities.parseDouble(text);
                if (this.formatSpec == null)
                    value = new DataValue(number);
                else {
                    DataValueType type =
                            this.formatSpec.getBaseFormat() == DateTimeType.DATE
                                    ? DataValueType.DATE : DataValueType.SECONDS;
                    value = new DataValue(number, type);
                }
            }
        }
        return value;
    }

    /**
     * Zero passes even when negatives are not allowed; any text that does not parse is rejected
     * instead of throwing.
     */
    private boolean testDouble(String text) {
        try {
            double number = StringUtilities.parseDouble(text);
            return this.allowsNegative || number >= 0.0;
        } catch (NumberFormatException ce) {
            return false;
        }
    }
}

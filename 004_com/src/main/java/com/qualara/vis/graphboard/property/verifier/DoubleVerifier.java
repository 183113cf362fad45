/*
 * Accepts auto or blank text, or any text that parses as a double, non-negative unless negatives
 * are allowed.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.util.StringUtilities;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DoubleVerifier extends PropertyVerifier {

    private final boolean allowsNegative;

    public DoubleVerifier(boolean allowsNegative) {
        this.allowsNegative = allowsNegative;
    }

    public boolean verify(JComponent input) {
        String text = ((JTextField) input).getText().trim();

        if (isAuto(text))
            return true;

        try {
            double number = StringUtilities.parseDouble(text);
            // With allowsNegative false, "0" passes and "-0.5" fails.
            return this.allowsNegative || number >= 0.0;
        } catch (NumberFormatException ce) {
            return false;
        }
    }
}

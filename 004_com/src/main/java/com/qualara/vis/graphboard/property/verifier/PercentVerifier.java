/*
 * Accepts empty or auto text, or a number from 0 to 100 inclusive with an optional trailing
 * percent sign.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.util.StringUtilities;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class PercentVerifier extends PropertyVerifier {

    public PercentVerifier() {
    }

    public boolean verify(JComponent input) {
        String text = ((JTextField) input).getText().trim();
        if (text.length() == 0 || isAuto(text))
            return true;
        try {
            // Removes the sign so that "50%" and "50" parse alike; "120%" then fails the range
            // test.
            if (text.endsWith("%"))
                text = text.substring(0, text.length() - 1);
            double result = StringUtilities.parseDouble(text);
            return result >= 0.0 && result <= 100.0;
        } catch (Exception ce) {
            return false;
        }
    }
}

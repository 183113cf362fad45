/*
 * Base class for the field verifiers: subclasses supply verify(), and failure keeps focus in the
 * field. isAuto() is the shared test for the auto value.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.graphboard.property.PropertyPane;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class PropertyVerifier extends InputVerifier {

    /**
     * On rejection it selects the whole text and beeps, and keeps focus by returning false.
     */
    public boolean shouldYieldFocus(JComponent input) {
        boolean verified = verify(input);
        if (!verified) {
            ((JTextField) input).selectAll();
            Toolkit.getDefaultToolkit().beep();
        }
        return verified;
    }

    /**
     * Tells whether the String stands for the AUTO value or is blank.
     */

    public static boolean isAuto(String spec) {
        String trim = spec.trim();
        // Blank text counts as auto, so clearing a field is always treated like typing the auto
        // value.
        return PropertyPane.VALUE_AUTO.trim().equals(trim) || trim.length() == 0;
    }
}

/*
 * Accepts empty or auto text, or text that BoundedLength.makeLength() parses, rejecting percent
 * units and negative values unless each is allowed.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class LengthVerifier extends PropertyVerifier {

    private final boolean allowsNegative;
    private final boolean allowsPercent;


    public LengthVerifier(boolean allowsNegative, boolean allowsPercent) {
        this.allowsNegative = allowsNegative;
        this.allowsPercent = allowsPercent;
    }

    public boolean verify(JComponent input) {
        String text = ((JTextField) input).getText().trim();
        if (text.length() == 0 || isAuto(text))
            return true;
        // Any exception from parsing means rejection, so bad unit text never escapes from
        // verify().
        try {
            Length length = BoundedLength.makeLength(text);
            if (length.getUnit() == UnitType.PERCENT && !allowsPercent)
                return false;
            // Zero is accepted even when negatives are not allowed.
            if (!(length.getValue() < 0) || allowsNegative)
                return true;
            return false;
        } catch (Exception ce) {
            return false;
        }
    }
}

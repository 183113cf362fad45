package com.qualara.charteditor.component;

import com.qualara.charteditor.util.DataValue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field of the palettes that holds a value: Enter applies the palette (the listener hears
 * "Apply"); the value is read and written as a DataValue. An empty field may be allowed.
 */
public abstract class CETextField extends JTextField {

    protected final ActionListener mApplyListener;
    protected final boolean mAllowEmpty;
    protected boolean mAllowMin = true;
    protected boolean mAllowMax = true;

    protected CETextField(final boolean allowEmpty, final ActionListener applyListener) {
        mAllowEmpty = allowEmpty;
        mApplyListener = applyListener;
        // Six columns wide unless a subclass changes it.
        setColumns(6);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                // Enter with text that is not valid does nothing, so the palette is never applied
                // with a bad value.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && mApplyListener != null && isValidText()) {
                    mApplyListener.actionPerformed(new ActionEvent(CETextField.this, ActionEvent.ACTION_PERFORMED, "Apply"));
                }
            }
        });
    }

    /** May the value be the field's minimum, its maximum themselves? */
    public void setAllowMinMax(final boolean allowMin, final boolean allowMax) {
        mAllowMin = allowMin;
        mAllowMax = allowMax;
    }

    /** The value typed, or null when the field is empty or holds no valid value. */
    public abstract DataValue getValue();

    /** Shows the value; null empties the field. */
    public void setValue(final DataValue value) {
        setText((value != null) ? value.format() : "");
    }

    /** Is the text a valid value (or, where allowed, empty)? */
    public boolean isValidText() {
        // Blank text is judged by allowEmpty alone, without calling getValue.
        return (getText().trim().length() == 0) ? mAllowEmpty : getValue() != null;
    }
}

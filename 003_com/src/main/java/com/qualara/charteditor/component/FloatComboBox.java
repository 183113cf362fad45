package com.qualara.charteditor.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editable combo box of numbers between a minimum and a maximum; Enter in its field applies
 * the palette (the listener hears "Apply").
 */
public class FloatComboBox extends JComboBox {

    /**
     * Both bounds are inclusive.
     */
    private final double mMin;
    private final double mMax;

    /**
     * @param items     the numbers offered
     * @param digits    the decimals shown (-1: as typed)
     * @param editable  may other numbers be typed?
     */
    public FloatComboBox(final String[] items, final double min, final double max, final int digits,
            final boolean editable, final ActionListener applyListener) {
        super(items);
        mMin = min;
        mMax = max;
        setEditable(editable);
        // The listener goes on the editor component, because key presses reach the editor's field,
        // not the combo box itself.
        getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && applyListener != null && isValidText()) {
                    applyListener.actionPerformed(new ActionEvent(FloatComboBox.this, ActionEvent.ACTION_PERFORMED, "Apply"));
                }
            }
        });
    }

    /** The text in the field (typed or chosen). */
    public String getText() {
        // An editable box answers with its field's trimmed text, even when that text is not in the
        // list. A non-editable box answers with its chosen entry.
        if (isEditable() && getEditor().getEditorComponent() instanceof JTextField) {
            return ((JTextField) getEditor().getEditorComponent()).getText().trim();
        }
        return (getSelectedItem() != null) ? getSelectedItem().toString() : "";
    }

    /** The number chosen or typed, as text. */
    public String getSelectedString() {
        return getText();
    }

    /** Shows the number, choosing its entry when it is one of the list. */
    public void setSelectedString(final String value) {
        // The editor is set too, so a value that is not in the list still shows in the field.
        setSelectedItem(value);
        if (isEditable()) {
            getEditor().setItem(value);
        }
    }

    /** Is the text a number between the minimum and the maximum? */
    public boolean isValidText() {
        try {
            final double d = Double.parseDouble(getText());
            // "NaN" parses but fails both comparisons, so it is not valid.
            return d >= mMin && d <= mMax;
        } catch (final NumberFormatException e) {
            return false;
        }
    }
}

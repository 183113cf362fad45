/*
 * Shows two check boxes, for the major and the minor ticks, and a field for the number of minor
 * ticks. Unlike the other views, getNewData writes the choices straight into TickPaletteModel and
 * returns an empty map. The model's apply then detects the changes against its cache.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.util.DataValue;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows or hides the major and the minor ticks of the selected axes, and sets the number of
 * minor ticks of a scale axis.
 */
public class TickPaletteView extends PaletteView implements ActionListener {

    private final JCheckBox[] mShow = new JCheckBox[2];
    private final JLabel mNumberLabel = new JLabel(UILocale.getLabel("TickPaletteMinorNumber"));
    private final IntTextField mNumber;

    public TickPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridLayout(3, 1));
        setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("TickPaletteDisplay")));
        for (int i = 0; i < mShow.length; i++) {
            final String key = "TickPaletteShow" + i;
            mShow[i] = new JCheckBox(UILocale.getLabel(key));
            mShow[i].setMnemonic(UILocale.getAccessMnemonic(key));
            mShow[i].addActionListener(this);
            add(mShow[i]);
        }
        // The text field is constructed with the range 1 to 100.
        mNumber = new IntTextField(1, 100, true, applyListener);
        mNumber.addKeyListener(new KeyAdapter() {
            public void keyTyped(final KeyEvent e) {
                // Typing marks the palette modified. The count itself is read only in getNewData.
                setModifiedState(true);
            }
        });
        final JPanel number = new JPanel(new FlowLayout(FlowLayout.LEFT));
        number.add(mNumberLabel);
        number.add(mNumber);
        mNumberLabel.setLabelFor(mNumber);
        add(number);
    }

    private TickPaletteModel model() {
        return (TickPaletteModel) paletteModel;
    }

    public void loadView() {
        for (int i = 0; i < mShow.length; i++) {
            // A mixed (null) value shows unchecked.
            mShow[i].setSelected(Boolean.TRUE.equals(model().getVisible(i)));
        }
        mNumber.setText((model().getMinorNumber() != null) ? model().getMinorNumber().toString() : "");
    }

    /** The number of minor ticks can be set only for a scale axis whose minor ticks show. */
    public void setEnableState() {
        final boolean enable = model().isScalar() && mShow[TickPaletteModel.MINOR].isSelected();
        mNumber.setEnabled(enable);
        mNumberLabel.setEnabled(enable);
    }

    /** Puts the choices into the model. */
    public HashMap getNewData() {
        for (int i = 0; i < mShow.length; i++) {
            // Each box becomes a definite TRUE or FALSE. A box loaded as mixed (null) therefore
            // becomes FALSE here, and because that differs from the cached null, apply hides those
            // ticks.
            model().setVisible(i, Boolean.valueOf(mShow[i].isSelected()));
        }
        final DataValue n = mNumber.getValue();
        // The field's value is cast to int; an empty or unparsable field gives null, which apply
        // skips.
        model().setMinorNumber((n != null) ? Integer.valueOf((int) n.toDouble()) : null);
        return new HashMap();
    }

    public boolean isValidPalette() {
        return mNumber.isValidText();
    }

    public void actionPerformed(final ActionEvent e) {
        // Ticking or unticking the minor ticks box enables or disables the count field
        // immediately.
        setEnableState();
        setModifiedState(true);
    }
}

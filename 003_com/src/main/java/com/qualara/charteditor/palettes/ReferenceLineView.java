/*
 * Edits one reference line: its position as a number, a date or a category, or an equation's
 * function text, and whether it has a label. `loadView` reads the line's kind from the model,
 * shows the one matching control and fills it under `mLoading`. Typing in a field or picking a
 * category sets `mPositionChanged`. `updateModel`, which the palette calls before writing to the
 * chart, copies the position back only when that flag is set, and always copies the label flag.
 * `isValidPalette` lets Apply go ahead only when the visible number or date field holds valid
 * text.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.DateTextField;
import com.qualara.charteditor.component.FloatTextField;
import com.qualara.charteditor.util.DataValue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A reference line: its position, a value on a scale or date axis or a category on a category
 * axis, or the function of an equation line; and whether a label is attached to it. Only the
 * control that fits the line is shown.
 */
public class ReferenceLineView extends PaletteView implements ActionListener {

    /**
     * Its text and target control change with the line's kind in `loadView`.
     */
    private final JLabel mPositionLabel = new JLabel();
    private final FloatTextField mNumber;
    private final DateTextField mDate;
    private final JComboBox mCategory = new JComboBox();
    private final JTextField mFunction = new JTextField(20);
    private final JCheckBox mAttachLabel = new JCheckBox(UILocale.getLabel("ReferenceLinePaletteLabel"));
    /**
     * Set by typing in a field or picking a category, and cleared in `loadView`, so an untouched
     * position is not parsed and written again.
     */
    private boolean mPositionChanged = false;
    /**
     * True while `loadView` fills the controls, so the combo's own events are not taken as user
     * changes.
     */
    private boolean mLoading = false;

    public ReferenceLineView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        // Both fields get the apply listener, so Enter in them applies the palette.
        mNumber = new FloatTextField(false, applyListener);
        mDate = new DateTextField(applyListener);
        mNumber.setColumns(10);
        mDate.setColumns(10);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        addUsingGBL(this, mPositionLabel, gbc, 0, 0, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        final KeyAdapter typed = new KeyAdapter() {
            public void keyTyped(final KeyEvent e) {
                // Enter has applied the palette already
                if (e.getKeyChar() != '\n') {
                    mPositionChanged = true;
                    setModifiedState(true);
                }
            }
        };
        final JTextField[] fields = { mNumber, mDate, mFunction };
        for (int i = 0; i < fields.length; i++) {
            fields[i].addKeyListener(typed);
            // All three fields and the combo share cell (1, 0); `loadView` makes only one of them
            // visible.
            addUsingGBL(this, fields[i], gbc, 1, 0, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        }
        mCategory.addActionListener(this);
        mAttachLabel.addActionListener(this);
        addUsingGBL(this, mCategory, gbc, 1, 0, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        addUsingGBL(this, mAttachLabel, gbc, 0, 1, 2, 1, GridBagConstraints.WEST, new Insets(6, 5, 2, 5));
    }

    private ReferenceLineModel model() {
        return (ReferenceLineModel) paletteModel;
    }

    /** Shows the control for the line's kind and fills it, and the label box, from the model. */
    public void loadView() {
        mLoading = true;
        final ReferenceLineModel m = model();
        final int type = m.getAxisType();
        // A scale axis flagged as dates uses the date field; any other scale axis uses the number
        // field.
        final boolean date = type == ReferenceLineModel.SCALE_AXIS && m.getIsDateAxis();
        mNumber.setVisible(type == ReferenceLineModel.SCALE_AXIS && !date);
        mDate.setVisible(date);
        mCategory.setVisible(type == ReferenceLineModel.CATEGORY_AXIS);
        mFunction.setVisible(type == ReferenceLineModel.CUSTOM_EQUATION);
        if (type == ReferenceLineModel.CUSTOM_EQUATION) {
            mPositionLabel.setText(UILocale.getLabel("ReferenceLinePaletteFunction"));
            mPositionLabel.setLabelFor(mFunction);
            mFunction.setText(m.getFunction());
        } else {
            mPositionLabel.setText(UILocale.getMessage("ReferenceLinePalettePosition", new Object[] { m.getPosAxisName() }));
            if (type == ReferenceLineModel.CATEGORY_AXIS) {
                mPositionLabel.setLabelFor(mCategory);
                mCategory.setModel(new DefaultComboBoxModel(m.getCatAxisPosValLbls()));
                mCategory.setSelectedItem(m.getCatAxisPosValLbl());
            } else if (date) {
                mPositionLabel.setLabelFor(mDate);
                // The field parses with the axis position's own date pattern, so text is read as
                // the axis formats it.
                mDate.setFormatPattern(((SimpleDateFormat) ((DataValue.DateValue) m.getAxisPos()).getDateFormat()).toPattern());
                mDate.setValue(m.getAxisPos());
            } else {
                mPositionLabel.setLabelFor(mNumber);
                mNumber.setValue(m.getAxisPos());
            }
        }
        mAttachLabel.setSelected(m.isAttachLabel());
        // Reset after filling, so only later user edits count.
        mPositionChanged = false;
        mLoading = false;
    }

    /** Sets the model's position or function, when the user changed it, and the label flag. */
    public void updateModel() {
        final ReferenceLineModel m = model();
        final int type = m.getAxisType();
        // Without a change flag the stored position is left as it is.
        if (mPositionChanged) {
            if (type == ReferenceLineModel.CUSTOM_EQUATION) {
                m.setFunction(mFunction.getText());
            } else if (type == ReferenceLineModel.CATEGORY_AXIS) {
                m.setCatAxisPos((String) mCategory.getSelectedItem());
            } else if (m.getIsDateAxis()) {
                m.setAxisPos(mDate.getValue());
            } else {
                // the field shows the value as the axis labels do; the chart keeps it unscaled
                m.setAxisPos(DataValue.createNumber(m.reverseScalingValue(mNumber.getText().trim())));
            }
        }
        // Written every time, whether or not it changed.
        m.setAttachLabel(mAttachLabel.isSelected());
    }

    public boolean isValidPalette() {
        // Only visible fields are checked, so a category or function line never blocks Apply.
        return (!mNumber.isVisible() || mNumber.isValidText()) && (!mDate.isVisible() || mDate.isValidText());
    }

    public void actionPerformed(final ActionEvent e) {
        if (!mLoading) {
            // Picking a category counts as a position change; the label box only marks the view
            // modified.
            mPositionChanged |= e.getSource() == mCategory;
            setModifiedState(true);
        }
    }
}

/*
 * Edits where an annotation sits: one text field per axis value, and a choice between automatic
 * and fixed label position. loadThisView fills the controls from the model with mLoading set, so
 * listener callbacks fired during the load do not count as edits. After that, typing and actions
 * set per-item flags in mChanged. getNewData then returns only the flagged, non-empty values,
 * keyed by the model's axis names and the two label-location keys.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IconPositionsPanel;
import com.qualara.charteditor.util.DataValue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * An annotation: the data values on the x, y and z axes it is placed at, and where its text
 * sits in its frame (automatic, or one of nine places). Only what the user changed is written.
 */
public class AnnotationView extends PaletteView implements ActionListener {

    private final JTextField[] mValues = new JTextField[3];
    private final JLabel[] mLabels = new JLabel[3];
    private final JCheckBox mAuto = new JCheckBox(UILocale.getLabel("AnnotationPaletteAuto"));
    private final IconPositionsPanel mPositions = new IconPositionsPanel(this);
    /**
     * Change flags: slots 0 to 2 follow the three axis fields, and slot 3 follows the auto box and
     * the position.
     */
    private final boolean[] mChanged = new boolean[4];
    private boolean mLoading = false;

    public AnnotationView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        for (int i = 0; i < mValues.length; i++) {
            // A final copy of the loop index, since the anonymous listener cannot capture the
            // changing i itself.
            final int which = i;
            mLabels[i] = new JLabel(UILocale.getLabel("AnnotationPaletteAxis" + i));
            mValues[i] = new JTextField(10);
            mLabels[i].setLabelFor(mValues[i]);
            mValues[i].addKeyListener(new KeyAdapter() {
                public void keyTyped(final KeyEvent e) {
                    if (!mLoading) {
                        mChanged[which] = true;
                        setModifiedState(true);
                    }
                }
            });
            addUsingGBL(this, mLabels[i], gbc, 0, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
            addUsingGBL(this, mValues[i], gbc, 1, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        }
        mAuto.addActionListener(this);
        addUsingGBL(this, mAuto, gbc, 0, 3, 2, 1, GridBagConstraints.WEST, new Insets(6, 5, 2, 5));
        addUsingGBL(this, mPositions, gbc, 0, 4, 2, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
    }

    private AnnotationModel model() {
        return (AnnotationModel) paletteModel;
    }

    /** Fills the fields from the annotation's values and position. */
    public void loadThisView() {
        mLoading = true;
        final AnnotationModel m = model();
        final String[] values = { m.m_xValue, m.m_yValue, m.m_zValue };
        for (int i = 0; i < mValues.length; i++) {
            final DataValue row = m.m_rowValue[i];
            // The model's text value wins; without one the row's DataValue is formatted, and with
            // neither the field is empty.
            mValues[i].setText((values[i] != null) ? values[i] : (row != null) ? row.format() : "");
            // Axes without a variable id are greyed out, label and field together.
            final boolean has = m.m_axisVarID[i] != null;
            mValues[i].setEnabled(has);
            mLabels[i].setEnabled(has);
        }
        mAuto.setSelected(m.isAutoPosition());
        mPositions.setPositionIndex(m.getPositionIndex());
        mPositions.setEnabled(!m.isAutoPosition());
        // Cleared after the controls are filled, so a fresh load starts with nothing to write.
        for (int i = 0; i < mChanged.length; i++) {
            mChanged[i] = false;
        }
        mLoading = false;
    }

    /** The values changed, by axis role, and the label location when the position changed. */
    public HashMap getNewData() {
        final HashMap data = new HashMap();
        for (int i = 0; i < mValues.length; i++) {
            // Untouched or blank fields are left out, so clearing a field never erases a stored
            // value; e.g. typing "  4 " in the x field writes "4" under the first axis name.
            if (mChanged[i] && mValues[i].getText().trim().length() > 0) {
                data.put(model().m_axisName[i], mValues[i].getText().trim());
            }
        }
        if (mChanged[3]) {
            final int index = mPositions.getPositionIndex();
            // Auto, or no cell chosen (index below 0), maps both label-location keys to null;
            // otherwise the chosen cell's horizontal and vertical parts are written.
            if (mAuto.isSelected() || index < 0) {
                data.put("label-location-x", null);
                data.put("label-location-y", null);
            } else {
                data.put("label-location-x", IconPositionsPanel.getHorizontal(index));
                data.put("label-location-y", IconPositionsPanel.getVertical(index));
            }
        }
        return data;
    }

    public void actionPerformed(final ActionEvent e) {
        if (mLoading) {
            return;
        }
        // Any action outside loading counts as a position change; the grid of positions is usable
        // only while auto is off.
        mPositions.setEnabled(!mAuto.isSelected());
        mChanged[3] = true;
        setModifiedState(true);
    }
}

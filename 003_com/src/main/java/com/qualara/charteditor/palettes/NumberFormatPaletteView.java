/*
 * Edits six number format settings and reports only those the user touched. Each control has a
 * slot in mChanged: 0 decimals, 1 scaling, 2 prefix, 3 suffix, 4 grouping, 5 scientific. Typing in
 * a field or acting on the checkbox or combo box sets its slot, and loadView clears all slots
 * after filling the controls. getNewData builds the map from the set slots only, so unchanged
 * settings keep whatever the selected labels already have.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The number format of the selected labels: decimal places, scaling factor, prefix, suffix,
 * digit grouping and scientific notation. Only what the user changed is written.
 */
public class NumberFormatPaletteView extends PaletteView implements ActionListener {

    /**
     * Values written under scientific, in the same order as the combo box's entries, so the
     * selected index picks the value.
     */
    private static final String[] kScientific = { "auto", "always", "never" };

    private final JTextField mDecimals = new JTextField(5);
    private final JTextField mScaling = new JTextField(5);
    private final JTextField mPrefix = new JTextField(8);
    private final JTextField mSuffix = new JTextField(8);
    private final JCheckBox mGrouping = new JCheckBox(UILocale.getLabel("NumberPaletteGrouping"));
    private final JComboBox mScientific = new JComboBox(new String[] { UILocale.getLabel("NumberPaletteScientific0"),
        UILocale.getLabel("NumberPaletteScientific1"), UILocale.getLabel("NumberPaletteScientific2") });
    private final JTextField[] mFields = { mDecimals, mScaling, mPrefix, mSuffix };
    private final boolean[] mChanged = new boolean[6];
    /**
     * True while loadView fills the controls; JComboBox.setSelectedIndex fires action events,
     * which would otherwise count as a user change.
     */
    private boolean mLoading = false;

    public NumberFormatPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        final String[] labels = { "NumberPaletteDecimals", "NumberPaletteScaling", "NumberPalettePrefix",
            "NumberPaletteSuffix" };
        for (int i = 0; i < mFields.length; i++) {
            // A final copy of i for the listener below, which marks this field's slot.
            final int which = i;
            final JLabel label = new JLabel(UILocale.getLabel(labels[i]));
            label.setDisplayedMnemonic(UILocale.getAccessMnemonic(labels[i]));
            label.setLabelFor(mFields[i]);
            addUsingGBL(this, label, gbc, 0, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
            addUsingGBL(this, mFields[i], gbc, 1, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
            // Only typed keys mark a field changed; setText in loadView fires no key events.
            mFields[i].addKeyListener(new KeyAdapter() {
                public void keyTyped(final KeyEvent e) {
                    if (!mLoading) {
                        mChanged[which] = true;
                        setModifiedState(true);
                    }
                }
            });
        }
        // Rows 0 to 3 hold the four fields; the checkbox spans both columns of row 4 and the
        // scientific option fills row 5.
        addUsingGBL(this, mGrouping, gbc, 0, 4, 2, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        final JLabel sci = new JLabel(UILocale.getLabel("NumberPaletteScientific"));
        sci.setLabelFor(mScientific);
        addUsingGBL(this, sci, gbc, 0, 5, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        addUsingGBL(this, mScientific, gbc, 1, 5, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        mGrouping.addActionListener(this);
        mScientific.addActionListener(this);
    }

    private NumberFormatPaletteModel model() {
        return (NumberFormatPaletteModel) paletteModel;
    }

    public void loadView() {
        mLoading = true;
        final NumberFormatPaletteModel m = model();
        mDecimals.setText(text(m.getDecimals()));
        mScaling.setText(text(m.getScaling()));
        mPrefix.setText(text(m.getPrefix()));
        mSuffix.setText(text(m.getSuffix()));
        mGrouping.setSelected(m.isDigitGroupingDisplayed());
        // An option that is null or not in kScientific shows index 0, auto.
        int sci = 0;
        for (int i = 0; i < kScientific.length; i++) {
            if (kScientific[i].equals(m.getScientificOption())) {
                sci = i;
            }
        }
        mScientific.setSelectedIndex(sci);
        // Reset after the controls are set, so the values just loaded never count as changes.
        for (int i = 0; i < mChanged.length; i++) {
            mChanged[i] = false;
        }
        mLoading = false;
    }

    private static String text(final String s) {
        return (s != null) ? s : "";
    }

    /** The format settings the user changed, by the names the model applies. */
    public HashMap getNewData() {
        final HashMap data = new HashMap();
        // A blank decimals or scaling field writes nothing. For example, a changed decimals field
        // of "2" gives minimumFractionDigits "2", but an emptied field leaves that setting alone.
        if (mChanged[0] && mDecimals.getText().trim().length() > 0) {
            data.put("minimumFractionDigits", mDecimals.getText().trim());
        }
        if (mChanged[1] && mScaling.getText().trim().length() > 0) {
            data.put("scalingFactor", mScaling.getText().trim());
        }
        // Prefix and suffix are written even when empty, so clearing the field sends an empty
        // string.
        if (mChanged[2]) {
            data.put("prefix", mPrefix.getText());
        }
        if (mChanged[3]) {
            data.put("suffix", mSuffix.getText());
        }
        if (mChanged[4]) {
            data.put("useGrouping", String.valueOf(mGrouping.isSelected()));
        }
        if (mChanged[5]) {
            data.put("scientific", kScientific[mScientific.getSelectedIndex()]);
        }
        return data;
    }

    /** The decimals are a whole number from 0 and the scaling factor a number other than 0. */
    public boolean isValidPalette() {
        try {
            // Blank fields pass; decimals of "-1" fail, and "1.5" or "abc" fail through
            // NumberFormatException. Both fields are checked whether or not they were changed.
            if (mDecimals.getText().trim().length() > 0 && Integer.parseInt(mDecimals.getText().trim()) < 0) {
                return false;
            }
            // A scaling of "0" or "0.0" parses to 0 and fails.
            if (mScaling.getText().trim().length() > 0 && Double.parseDouble(mScaling.getText().trim()) == 0) {
                return false;
            }
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;
    }

    public void actionPerformed(final ActionEvent e) {
        if (!mLoading) {
            // Only the checkbox and the combo box send action events here, so any source other
            // than the checkbox is the combo box, slot 5.
            mChanged[e.getSource() == mGrouping ? 4 : 5] = true;
            setModifiedState(true);
        }
    }
}

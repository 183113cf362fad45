/*
 * Shows and collects the binning settings of a scatterplot, using the ScatterOptionsModel that the
 * palette sets. Each radio group and each bin field sets a flag in mChanged when the user touches
 * it. loadView fills the controls from the model and clears those flags. getNewData then builds a
 * map holding only the flagged settings, under the model's keys.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IntTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The binning of a scatterplot's points: whether a bin shows its count by its marker's size or
 * its colour's intensity, where the marker sits, the layout of the bins and their number along
 * each axis. Only what the user changed is written.
 */
public class ScatterOptionsView extends PaletteView implements ActionListener {

    /**
     * Index 0 of each two-button group is the model's first option (SIZE, CENTER or GRID); the
     * model's 0-or-1 values select the buttons directly.
     */
    private final JRadioButton[] mMarker = new JRadioButton[2];
    private final JRadioButton[] mPosition = new JRadioButton[2];
    private final JRadioButton[] mLayout = new JRadioButton[2];
    private final IntTextField[] mBins = new IntTextField[3];
    private final JLabel[] mBinLabels = new JLabel[3];
    /**
     * Slots 0 to 2 are the marker, position and layout groups; slots 3 to 5 are the x, y and z bin
     * fields.
     */
    private final boolean[] mChanged = new boolean[6];
    /**
     * While true, actionPerformed ignores events, so loadView setting the controls from the model
     * is not recorded as a user change.
     */
    private boolean mLoading = false;

    public ScatterOptionsView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        // The last argument of group becomes each button's action command; actionPerformed parses
        // it back into the mChanged slot, so these must stay 0, 1 and 2.
        addUsingGBL(this, group("ScatterPaletteMarker", mMarker, 0), gbc, 0, 0, 1, 1, GridBagConstraints.WEST, null);
        addUsingGBL(this, group("ScatterPalettePosition", mPosition, 1), gbc, 0, 1, 1, 1, GridBagConstraints.WEST, null);
        addUsingGBL(this, group("ScatterPaletteLayout", mLayout, 2), gbc, 0, 2, 1, 1, GridBagConstraints.WEST, null);
        final JPanel bins = new JPanel(new GridLayout(3, 2, 5, 2));
        bins.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("ScatterPaletteBins")));
        for (int i = 0; i < mBins.length; i++) {
            // A final copy of i for the listener below; bin field 0 marks slot 3, field 1 slot 4
            // and field 2 slot 5.
            final int which = i;
            mBinLabels[i] = new JLabel(UILocale.getLabel("ScatterPaletteBins" + i));
            mBins[i] = new IntTextField(1, 1000, false, applyListener);
            mBins[i].addKeyListener(new KeyAdapter() {
                public void keyTyped(final KeyEvent e) {
                    mChanged[3 + which] = true;
                    setModifiedState(true);
                }
            });
            mBinLabels[i].setLabelFor(mBins[i]);
            bins.add(mBinLabels[i]);
            bins.add(mBins[i]);
        }
        addUsingGBL(this, bins, gbc, 0, 3, 1, 1, GridBagConstraints.WEST, new Insets(2, 0, 0, 0));
    }

    /**
     * Builds one titled column of radio buttons. Labels and mnemonics come from key plus the
     * button's position, for example "ScatterPaletteMarker0" and "ScatterPaletteMarker1".
     */
    private JPanel group(final String key, final JRadioButton[] buttons, final int index) {
        final JPanel p = new JPanel(new GridLayout(buttons.length, 1));
        p.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel(key)));
        final ButtonGroup g = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JRadioButton(UILocale.getLabel(key + i));
            buttons[i].setMnemonic(UILocale.getAccessMnemonic(key + i));
            buttons[i].setActionCommand(String.valueOf(index));
            buttons[i].addActionListener(this);
            g.add(buttons[i]);
            p.add(buttons[i]);
        }
        return p;
    }

    private ScatterOptionsModel model() {
        return (ScatterOptionsModel) paletteModel;
    }

    public void loadView() {
        mLoading = true;
        final ScatterOptionsModel m = model();
        // The model's values are used as array indices, so each must be 0 or 1.
        mMarker[m.m_binMarker].setSelected(true);
        mPosition[m.m_binPosition].setSelected(true);
        mLayout[m.m_binLayout].setSelected(true);
        final int[] bins = { m.m_xAxisBins, m.m_yAxisBins, m.m_zAxisBins };
        // The y bin field is always enabled; the model's flags decide the x and z fields.
        final boolean[] enable = { m.m_enableXaxisBins, true, m.m_enableZaxisBins };
        for (int i = 0; i < mBins.length; i++) {
            mBins[i].setText(String.valueOf(bins[i]));
            mBins[i].setEnabled(enable[i]);
            mBinLabels[i].setEnabled(enable[i]);
        }
        // Cleared after the controls are set, so a freshly loaded palette reports nothing as
        // changed.
        for (int i = 0; i < mChanged.length; i++) {
            mChanged[i] = false;
        }
        mLoading = false;
    }

    /** The settings the user changed, by the model's keys. */
    public HashMap getNewData() {
        final HashMap data = new HashMap();
        if (mChanged[0]) {
            data.put(ScatterOptionsModel.kBinMarker,
                    mMarker[ScatterOptionsModel.SIZE].isSelected() ? ScatterOptionsModel.kSize : ScatterOptionsModel.kIntensity);
        }
        if (mChanged[1]) {
            data.put(ScatterOptionsModel.kLocation,
                    mPosition[ScatterOptionsModel.CENTER].isSelected() ? ScatterOptionsModel.kGrid : ScatterOptionsModel.kCentroid);
        }
        if (mChanged[2]) {
            data.put(ScatterOptionsModel.kGrid,
                    mLayout[ScatterOptionsModel.GRID].isSelected() ? ScatterOptionsModel.kRectangular : ScatterOptionsModel.kHexagonal);
        }
        final String[] keys = { ScatterOptionsModel.kXaxisBins, ScatterOptionsModel.kYaxisBins, ScatterOptionsModel.kZaxisBins };
        for (int i = 0; i < keys.length; i++) {
            // A bin count is written only when the field holds a value it can parse. It is written
            // as the trimmed text, not as a number.
            if (mChanged[3 + i] && mBins[i].getValue() != null) {
                data.put(keys[i], mBins[i].getText().trim());
            }
        }
        return data;
    }

    public boolean isValidPalette() {
        for (int i = 0; i < mBins.length; i++) {
            // Disabled bin fields are skipped, so invalid text in one cannot block Apply.
            if (mBins[i].isEnabled() && !mBins[i].isValidText()) {
                return false;
            }
        }
        return true;
    }

    public void actionPerformed(final ActionEvent e) {
        if (!mLoading) {
            mChanged[Integer.parseInt(e.getActionCommand())] = true;
            setModifiedState(true);
        }
    }
}

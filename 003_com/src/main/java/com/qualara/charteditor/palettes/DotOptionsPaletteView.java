/*
 * Shows three radio buttons whose indices are DotOptionsPaletteModel's FLAT, ASYMMETRIC and
 * SYMMETRIC. loadView selects the model's stacking. getNewData hands the selected index to the
 * model rather than returning it in the map, and any click marks the view modified.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Chooses how the dots of a dot plot are piled: flat, asymmetric or symmetric.
 */
public class DotOptionsPaletteView extends PaletteView implements ActionListener {

    private final JRadioButton[] mTypes = new JRadioButton[3];
    private final ButtonGroup mGroup = new ButtonGroup();

    public DotOptionsPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridLayout(mTypes.length, 1));
        setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DotOptionsPaletteStacking")));
        for (int i = 0; i < mTypes.length; i++) {
            final String key = "DotOptionsPaletteType" + i;
            mTypes[i] = new JRadioButton(UILocale.getLabel(key));
            mTypes[i].setMnemonic(UILocale.getAccessMnemonic(key));
            mTypes[i].addActionListener(this);
            mGroup.add(mTypes[i]);
            add(mTypes[i]);
        }
    }

    private DotOptionsPaletteModel model() {
        return (DotOptionsPaletteModel) paletteModel;
    }

    public void loadView() {
        // Clearing first makes a stacking of -1 show no button selected instead of the previous
        // choice.
        mGroup.clearSelection();
        final int s = model().getStacking();
        if (s >= 0 && s < mTypes.length) {
            mTypes[s].setSelected(true);
        }
    }

    /** Puts the choice into the model. */
    public HashMap getNewData() {
        // With no button selected the model keeps its value, which is -1 after a load without dot
        // plots, so apply then does nothing.
        for (int i = 0; i < mTypes.length; i++) {
            if (mTypes[i].isSelected()) {
                model().setStacking(i);
            }
        }
        return new HashMap();
    }

    /**
     * Every click marks the view modified, which PaletteView reports to the apply listener as a
     * Modified event.
     */
    public void actionPerformed(final ActionEvent e) {
        setModifiedState(true);
    }
}

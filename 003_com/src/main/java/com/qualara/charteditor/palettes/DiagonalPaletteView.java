/*
 * Shows one radio button per diagonal chart type and passes the chosen index to
 * DiagonalPaletteModel. Palette.loadData has the model load first, then loadView selects the
 * button of the chart's current type. A click only marks the view modified. getNewData later hands
 * the selected index to the model as the new type instead of returning it in the map.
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
 * Chooses the kind of chart shown on the diagonal of a scatterplot matrix: a boxplot, a dot
 * plot (flat, asymmetric or symmetric), a histogram or a normal curve.
 */
public class DiagonalPaletteView extends PaletteView implements ActionListener {

    /**
     * One button per type value from 0 through NORMAL_CURVE, so a button's index is the type value
     * the model receives.
     */
    private final JRadioButton[] mTypes = new JRadioButton[DiagonalPaletteModel.NORMAL_CURVE + 1];

    public DiagonalPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridLayout(mTypes.length, 1));
        setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DiagonalPaletteType")));
        final ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < mTypes.length; i++) {
            final String key = "DiagonalPaletteType" + i;
            mTypes[i] = new JRadioButton(UILocale.getLabel(key));
            mTypes[i].setMnemonic(UILocale.getAccessMnemonic(key));
            mTypes[i].addActionListener(this);
            group.add(mTypes[i]);
            add(mTypes[i]);
        }
    }

    private DiagonalPaletteModel model() {
        return (DiagonalPaletteModel) paletteModel;
    }

    public void loadView() {
        final int type = model().getOldChartType();
        // A type outside the buttons' range selects no button and leaves the group's selection as
        // it was.
        if (type >= 0 && type < mTypes.length) {
            mTypes[type].setSelected(true);
        }
    }

    /** Puts the kind chosen into the model. */
    public HashMap getNewData() {
        for (int i = 0; i < mTypes.length; i++) {
            if (mTypes[i].isSelected()) {
                model().setNewChartType(i);
            }
        }
        return new HashMap();
    }

    public void actionPerformed(final ActionEvent e) {
        setModifiedState(true);
    }
}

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
 * Chooses which grid lines the selected axes show: those of the major ticks, of the minor ticks,
 * or both.
 */
public class GridLinePaletteView extends PaletteView implements ActionListener {

    /**
     * Button i stands for view state i of the model.
     */
    private final JRadioButton[] mButtons = new JRadioButton[3];
    private final ButtonGroup mGroup = new ButtonGroup();

    public GridLinePaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridLayout(3, 1));
        setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("GridLinePaletteDisplay")));
        for (int i = 0; i < mButtons.length; i++) {
            final String key = "GridLinePaletteType" + i;
            mButtons[i] = new JRadioButton(UILocale.getLabel(key));
            mButtons[i].setMnemonic(UILocale.getAccessMnemonic(key));
            mButtons[i].addActionListener(this);
            mGroup.add(mButtons[i]);
            add(mButtons[i]);
        }
    }

    private GridLinePaletteModel model() {
        return (GridLinePaletteModel) paletteModel;
    }

    /** Selects the button of the grid lines shown; none when the axes differ. */
    public void loadView() {
        // Cleared first, so no button stays selected when no state is true.
        mGroup.clearSelection();
        for (int i = 0; i < mButtons.length; i++) {
            if (model().getViewState(i)) {
                mButtons[i].setSelected(true);
            }
        }
    }

    /** Puts the choice into the model. */
    public HashMap getNewData() {
        for (int i = 0; i < mButtons.length; i++) {
            // Every state is written, false for the buttons not selected.
            model().setViewState(i, mButtons[i].isSelected());
        }
        // The choice goes into the model; the map is left empty.
        return new HashMap();
    }

    public void actionPerformed(final ActionEvent e) {
        setModifiedState(true);
    }
}

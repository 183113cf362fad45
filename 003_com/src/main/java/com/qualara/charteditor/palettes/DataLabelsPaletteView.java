/*
 * Edits an element's data value labels and records which of five settings the user touched, so
 * that only those are applied. `loadView` points the two lists at the model's own list models,
 * sets the position and checkboxes, and clears the change flags. It does this under `mLoading`, so
 * `actionPerformed` does not count it as user changes. Move buttons rearrange the shared list
 * models in place, and the other controls only set flags. `getNewData` turns the flags into a
 * key/value map for the model's apply. Pie charts get radial and angular alignments instead of x/y
 * locations.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IconPositionsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The data value labels of the selected element: the variables the labels show, in order, and
 * those they can show, where the labels sit, and whether colliding labels are shown, the labels
 * take their element's colour and lines join them to it. Only what the user changed is written.
 */
public class DataLabelsPaletteView extends PaletteView implements ActionListener {

    /**
     * Variables the labels show, in order; its model is the model's first list model.
     */
    private final JList mIncludes = new JList();
    /**
     * Variables that can be added; its model is the model's second list model.
     */
    private final JList mExcludes = new JList();
    /**
     * Up, down, exclude and include buttons, created in that order and indexed by the
     * VariablePaletteHelper constants that `actionPerformed` compares against.
     */
    private final JButton[] mMoves = new JButton[4];
    /**
     * Reports a position pick to this view through `actionPerformed`.
     */
    private final IconPositionsPanel mPositions = new IconPositionsPanel(this);
    private final JCheckBox mDisplayAll = new JCheckBox(UILocale.getLabel("DataLabelsPaletteDisplayAll"));
    private final JCheckBox mDisplayColor = new JCheckBox(UILocale.getLabel("DataLabelsPaletteDisplayColor"));
    private final JCheckBox mDisplayLine = new JCheckBox(UILocale.getLabel("DataLabelsPaletteDisplayLine"));
    /**
     * Touched flags, set in `actionPerformed`, cleared in `loadView`, read by `getNewData`: 0
     * variable lists, 1 position, 2 display all, 3 colour, 4 connecting line.
     */
    private final boolean[] mChanged = new boolean[5];
    /**
     * True while `loadView` sets controls, so events they fire are not taken as user changes.
     */
    private boolean mLoading = false;

    public DataLabelsPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        final String[] moves = { "DataLabelsPaletteUp", "DataLabelsPaletteDown", "DataLabelsPaletteExclude",
            "DataLabelsPaletteInclude" };
        // Each button is created from its index and the label key at the same position.
        for (int i = 0; i < mMoves.length; i++) {
            mMoves[i] = VariablePaletteHelper.createMovementButton(i, moves[i], "");
            mMoves[i].addActionListener(this);
        }
        // the included list has up, down and exclude beside it, the excluded list include
        addUsingGBL(this, VariablePaletteHelper.buildIncludeOrExcludePanel(mIncludes, mMoves, null,
                "DataLabelsPaletteIncluded", true), gbc, 0, 0, 1, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));
        // Both panels receive the whole button array; the boolean picks which buttons sit beside
        // that list.
        addUsingGBL(this, VariablePaletteHelper.buildIncludeOrExcludePanel(mExcludes, mMoves, null,
                "DataLabelsPaletteExcluded", false), gbc, 0, 1, 1, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        final JPanel position = new JPanel();
        position.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DataLabelsPalettePosition")));
        position.add(mPositions);
        addUsingGBL(this, position, gbc, 0, 2, 1, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        final JCheckBox[] options = { mDisplayAll, mDisplayColor, mDisplayLine };
        // The three checkboxes take rows 3 to 5, below the lists (rows 0 and 1) and the position
        // panel (row 2).
        for (int i = 0; i < options.length; i++) {
            options[i].addActionListener(this);
            addUsingGBL(this, options[i], gbc, 0, 3 + i, 1, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));
        }
    }

    private DataLabelsPaletteModel model() {
        return (DataLabelsPaletteModel) paletteModel;
    }

    /** Fills the controls from the model; the lists show the model's own list models. */
    public void loadView() {
        mLoading = true;
        final DataLabelsPaletteModel m = model();
        // The lists share the model's list models, so moving a variable changes the model's lists
        // at once, before Apply.
        mIncludes.setModel(m.getListModels()[0]);
        mExcludes.setModel(m.getListModels()[1]);
        mPositions.setPositionIndex(m.getPosition());
        mDisplayAll.setSelected(m.isDisplayAll());
        mDisplayColor.setSelected(m.isDisplayColor());
        mDisplayLine.setSelected(m.isDisplayLine());
        // With all flags cleared, `getNewData` returns an empty map until the user acts, so the
        // palette's apply does nothing.
        for (int i = 0; i < mChanged.length; i++) {
            mChanged[i] = false;
        }
        mLoading = false;
    }

    /** Moves the selected variable of the list within it (by step) or to the other list. */
    private void move(final JList list, final DefaultListModel to, final int step) {
        // Trace with [a, b, c]: moving b up removes it (i = 1) and inserts it at j = 0, giving [b,
        // a, c]. Moving a up gives j = max(0, -1) = 0, so a stays first. Moving c down gives j =
        // min(2, 3) = 2, so c stays last.
        final DefaultListModel from = (DefaultListModel) list.getModel();
        final int i = list.getSelectedIndex();
        // With no selection nothing moves, though the caller still marks the lists changed.
        if (i < 0) {
            return;
        }
        final Object var = from.remove(i);
        // A variable moved to the other list is appended at its end and left unselected.
        if (to != null) {
            to.addElement(var);
            return;
        }
        final int j = Math.max(0, Math.min(from.size(), i + step));
        from.add(j, var);
        list.setSelectedIndex(j);
    }

    /** The settings the user changed, by the keys the model's apply reads. */
    public HashMap getNewData() {
        // Holds keys only for touched settings, so an untouched setting keeps the chart's value.
        final HashMap data = new HashMap();
        if (mChanged[0]) {
            data.put("doLabeling", "true");
        }
        if (mChanged[1]) {
            final int index = mPositions.getPositionIndex();
            // Reads the model's pie flag directly; on a pie, position index 3 gives "positive",
            // and any other index gives "center".
            if (model().mIsPie) {
                // a pie's labels sit at the centre of the slice (4) or at its rim (3)
                data.put(DataLabelsPaletteModel.kThetaAlign, "center");
                data.put(DataLabelsPaletteModel.kRadiusAlign, (index == 3) ? "positive" : "center");
            } else {
                // On other charts the panel splits the picked index into horizontal and vertical
                // location words.
                data.put("label-location-x", IconPositionsPanel.getHorizontal(index));
                data.put("label-location-y", IconPositionsPanel.getVertical(index));
            }
        }
        if (mChanged[2]) {
            data.put(DataLabelsPaletteModel.kDisplayAll, String.valueOf(mDisplayAll.isSelected()));
        }
        if (mChanged[3]) {
            data.put(DataLabelsPaletteModel.kDisplayColor, Boolean.valueOf(mDisplayColor.isSelected()));
        }
        if (mChanged[4]) {
            data.put(DataLabelsPaletteModel.kDisplayLine, String.valueOf(mDisplayLine.isSelected()));
        }
        return data;
    }

    public void actionPerformed(final ActionEvent e) {
        // Ignores events that `loadView` triggers.
        if (mLoading) {
            return;
        }
        final Object src = e.getSource();
        if (src == mDisplayAll) {
            mChanged[2] = true;
        } else if (src == mDisplayColor) {
            mChanged[3] = true;
        } else if (src == mDisplayLine) {
            mChanged[4] = true;
        } else if (src instanceof JButton) {
            if (src == mMoves[VariablePaletteHelper.CONTENTS_UP]) {
                move(mIncludes, null, -1);
            } else if (src == mMoves[VariablePaletteHelper.CONTENTS_DOWN]) {
                move(mIncludes, null, 1);
            } else if (src == mMoves[VariablePaletteHelper.CONTENTS_EXCLUDE]) {
                move(mIncludes, (DefaultListModel) mExcludes.getModel(), 0);
            } else {
                move(mExcludes, (DefaultListModel) mIncludes.getModel(), 0);
            }
            // Set for every list button, even when no variable was selected to move.
            mChanged[0] = true;
        } else {
            // one of the position buttons
            mChanged[1] = true;
        }
        // Lets the palette window know the view has unapplied edits.
        setModifiedState(true);
    }
}

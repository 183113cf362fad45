/*
 * Lets the user simplify a map's outlines from a wizard control panel. build() lays out a titled
 * box with an angle spinner, a percent spinner and an apply button, then adds the superclass's
 * undo controls below it. Pressing apply reads both spinners, scales the percent value by 100 and
 * passes both values, together with vpState, to the edit model's thinMap. Every method asserts
 * that it runs on the event dispatch thread.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.map.ComponentFactory;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

@NotThreadSafe
class SmoothPanel extends ControlPanel {

    /**
     * Set only in build(). ThinAction reads it, and its button is also made in build(), so a click
     * always finds it filled.
     */
    private JSpinner angleSpinner;

    private JSpinner percentSpinner;

    SmoothPanel(final WizardModel model, final StepThreeView view, final Visualization vis) {
        // Passes the help id and the smoothing task up to ControlPanel. The widgets are not made
        // here but in build().
        super(model, view, vis, "idh_mapconversion_edit_smooth", Task.getSmoothMapTask());
        assert SwingUtilities.isEventDispatchThread();
    }

    @Override
    void build() {
        assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        final Box mainBox = Box.createVerticalBox();
        mainBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray),
                MapLocalization.getLocalizedMessage("smoothBorderLabel")));
        final Insets labelInsets = new Insets(5, 6, 2, 10);
        final Insets fieldInsets = new Insets(2, 6, 10, 10);
        final JLabel angleLabel = new JLabel(MapLocalization.getLocalizedMessage("maxAngleLabel"));
        angleLabel.setAlignmentX(LEFT_ALIGNMENT);
        angleLabel.setBorder(new EmptyBorder(labelInsets));
        mainBox.add(angleLabel);
        angleSpinner = ComponentFactory.makeAngleSpinner();
        angleSpinner.setAlignmentX(LEFT_ALIGNMENT);
        angleSpinner.setBorder(new EmptyBorder(fieldInsets));
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the
        // spinner across the whole panel width.
        angleSpinner.setMaximumSize(angleSpinner.getPreferredSize());
        mainBox.add(angleSpinner);
        MapLocalization.setMnemonicOnLabelForComponent(angleLabel, angleSpinner, "maxAngleMnemonic", 'x');

        final JLabel percentLabel = new JLabel(MapLocalization.getLocalizedMessage("percentLabel"));
        percentLabel.setAlignmentX(LEFT_ALIGNMENT);
        percentLabel.setBorder(new EmptyBorder(labelInsets));
        mainBox.add(percentLabel);
        percentSpinner = ComponentFactory.makePercentSpinner();
        percentSpinner.setAlignmentX(LEFT_ALIGNMENT);
        percentSpinner.setBorder(new EmptyBorder(fieldInsets));
        percentSpinner.setMaximumSize(percentSpinner.getPreferredSize());
        mainBox.add(percentSpinner);
        MapLocalization.setMnemonicOnLabelForComponent(percentLabel, percentSpinner, "percentToKeepMnemonic", 'k');

        final JButton thinButton = new JButton(new ThinAction(MapLocalization.getLocalizedMessage("apply")));
        thinButton.setMnemonic(MapLocalization.getMnemonic("applyMnemonic", 'A'));
        final JPanel thinPanel = new JPanel();
        thinPanel.setAlignmentX(LEFT_ALIGNMENT);
        thinPanel.add(thinButton);
        mainBox.add(thinPanel);

        // The width stays unbounded but the height is pinned to the preferred height, so the
        // vertical glue added below takes the spare space instead of the box.
        mainBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, mainBox.getPreferredSize().height));
        add(mainBox);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        addUndoControls();
    }

    @NotThreadSafe
    private class ThinAction extends AbstractAction {

        ThinAction(final String title) {
            super(title);
            assert SwingUtilities.isEventDispatchThread();
        }

        public void actionPerformed(final ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            final float maxAngle = getSpinnerValue(angleSpinner);
            // The percent spinner's value is multiplied by 100 before use, so a spinner value of
            // 0.25 reaches thinMap as 25.
            final float percentToKeep = getSpinnerValue(percentSpinner) * 100f;
            model.getEditModel().thinMap(maxAngle, percentToKeep, vpState);
        }
    }

    private float getSpinnerValue(final JSpinner spinner) {
        assert SwingUtilities.isEventDispatchThread();
        // The cast throws ClassCastException if the spinner's model is not a SpinnerNumberModel.
        // The value is narrowed to float whatever Number type the model holds.
        return ((SpinnerNumberModel)spinner.getModel()).getNumber().floatValue();
    }
}

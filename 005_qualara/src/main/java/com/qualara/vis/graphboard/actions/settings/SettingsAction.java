/*
 * Shows a modal settings dialog built fresh on each invocation. Its controls are loaded from
 * GraphboardPreferences and from the model's row reduction count. OK checks the sampling count,
 * saves the unit, icon size and look-and-feel choices, updates the model's count while keeping its
 * sign, fires a model change and hides the dialog. Reset only changes the controls and saves
 * nothing. Cancel or Escape hides the dialog without saving.
 */
package com.qualara.vis.graphboard.actions.settings;

import com.qualara.pes.help.HelpUtil;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UnitTypes;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.UnitType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class SettingsAction extends AbstractAction {

    /**
     * Help topic id passed to HelpUtil for the help button and key.
     */
    private static final String HELP_ID = "visworkbench_settings";
    private Graphboard graphboard;
    /**
     * This field and the control fields below are reassigned each time the dialog is built, and
     * the button listeners read them.
     */
    private JDialog window;
    private JComboBox unitBox;
    private JCheckBox bigIcons;
    private JTextField samplingCount;
    private JRadioButton product;
    private JRadioButton windows;

    public SettingsAction(Graphboard graphboard) {
        super(ActionInternationalization.UiBundle.getString("settings"));
        this.graphboard = graphboard;
    }

    public void actionPerformed(ActionEvent e) {
        createSettingsWindow();
    }

    /**
     * The dialog is modal, so setVisible(true) at the end blocks until OK or Cancel hides it.
     */
    private void createSettingsWindow() {
        window = new JDialog((Frame) graphboard.getTopLevelAncestor(),
                ActionInternationalization.UiBundle.getString("settingsTitle"), true);
        window.setResizable(false);
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(0, 1, 2, 2));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        final JLabel numberUnit = new JLabel(
                ActionInternationalization.UiBundle.getString("numberUnit"));
        numberUnit.setFocusable(false);
        mainPanel.add(makeCompoundLine(numberUnit, makeUnitCombo()));

        mainPanel.add(makeBigIconCheckBox());
        mainPanel.add(makeSamplingCount(graphboard));

        final JLabel lookLabel = new JLabel(
                ActionInternationalization.UiBundle.getString("lfLabel"));
        lookLabel.setFont(lookLabel.getFont().deriveFont(Font.BOLD));
        lookLabel.setFocusable(false);
        product = new JRadioButton(ActionInternationalization.UiBundle.getString("productLF"));
        windows = new JRadioButton(ActionInternationalization.UiBundle.getString("windowsLF"));
        final ButtonGroup group = new ButtonGroup();
        group.add(product);
        group.add(windows);
        // Defaults to the product look and feel when the preference is unset; the ButtonGroup
        // keeps exactly one of the two buttons selected.
        boolean usingProductLF = GraphboardPreferences.getBoolean("usingProductLF", true);
        product.setSelected(usingProductLF);
        windows.setSelected(!usingProductLF);
        mainPanel.add(lookLabel);
        mainPanel.add(product);
        mainPanel.add(windows);

        final JPanel jp2 = new JPanel(new BorderLayout());
        jp2.add(mainPanel, BorderLayout.CENTER);
        jp2.add(makeButtonPanel(), BorderLayout.SOUTH);
        window.getContentPane().add(jp2);
        window.pack();
        GraphboardPreferences.persistLocation(window, "settings", 640, 480);
        window.setVisible(true);
    }

    private Component makeCompoundLine(JLabel label, JComponent component) {
        final JPanel jp3 = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
        jp3.add(label);
        jp3.add(component);
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        jp3.setOpaque(false);
        return jp3;
    }

    private JComponent makeBigIconCheckBox() {
        bigIcons = new JCheckBox(ActionInternationalization.UiBundle.getString("bigIcons"));
        // Defaults to small icons when the preference is unset.
        bigIcons.setSelected(GraphboardPreferences.getBoolean("palette-icons-big", false));
        return bigIcons;
    }

    /**
     * Shows the absolute value of the row reduction count; the model's sign is applied again when
     * OK is pressed.
     */
    private Component makeSamplingCount(Graphboard graphboard) {
        final JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
        final JLabel label = new JLabel(
                ActionInternationalization.getLocalizedMessage("samplingCount", new Object[] { ">" })
        );
        jp.add(label);
        samplingCount = new JTextField(
                "" + Math.abs(graphboard.getModel().getRowReductionCount()), 8);
        samplingCount.setHorizontalAlignment(JTextField.LEADING);
        jp.add(samplingCount);
        jp.setOpaque(false);
        return jp;
    }

    private JPanel makeButtonPanel() {
        final JPanel jp = new JPanel(new BorderLayout());
        final JPanel jp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JPanel jp2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jp.add(jp1, BorderLayout.WEST);
        jp.add(jp2, BorderLayout.EAST);
        final JButton defaultBtn = new JButton(
                ActionInternationalization.UiBundle.getString("resetDefault"));
        defaultBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Resets to "px", a count of 20000, small icons and the product look and feel. The
                // ButtonGroup clears the windows button.
                unitBox.setSelectedItem(UnitTypes.getUnitType("px"));
                samplingCount.setText("20000");
                bigIcons.setSelected(false);
                product.setSelected(true);
            }
        });
        jp1.add(defaultBtn);

        final JButton okBtn = new JButton(GraphboardInternationalization.UiBundle.getString("ok"));
        final ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // These three preferences are stored before the count is checked, so they are
                // written even when a rejected count keeps the dialog open.
                GraphboardPreferences.setString("size-unit",
                        ((UnitType) unitBox.getSelectedItem()).toString());
                GraphboardPreferences.setBoolean("palette-icons-big", bigIcons.isSelected());
                GraphboardPreferences.setBoolean("usingProductLF", product.isSelected());
                try {
                    // Text that is not an integer throws NumberFormatException and is handled
                    // below. Values under 3 are rejected the same way: a beep, the text selected
                    // and focus returned to the field.
                    final int count = Integer.valueOf(samplingCount.getText().trim());
                    if (count < 3) {
                        Toolkit.getDefaultToolkit().beep();
                        samplingCount.selectAll();
                        samplingCount.requestFocusInWindow();
                    } else {
                        // The model's sign is kept. If the model holds 500 and the user enters
                        // 1000, the new count is 1000; if it holds -500, the new count is -1000. A
                        // count of zero in the model also leads to a negative value.
                        int sampling = graphboard.getModel().getRowReductionCount();
                        if (count != Math.abs(sampling)) {
                            try {
                                if (sampling > 0)
                                    graphboard.getModel().setRowReductionCount(count);
                                else
                                    graphboard.getModel().setRowReductionCount(-count);
                                // Stores the count read back from the model rather than the typed
                                // value.
                                GraphboardPreferences.setInt("row-reduction-count",
                                        graphboard.getModel().getRowReductionCount());
                            } catch (NviznModelException e1) {
                                graphboard.getErrorHandler().handleThrowable(e1);
                            }
                        }
                        // Fires on every accepted OK, even when nothing changed.
                        graphboard.getModel().fireChanged();
                        window.setVisible(false);
                    }
                } catch (NumberFormatException nf) {
                    Toolkit.getDefaultToolkit().beep();
                    samplingCount.selectAll();
                    samplingCount.requestFocusInWindow();
                }
            }
        };
        okBtn.addActionListener(okListener);
        // Enter anywhere in the focused dialog triggers OK.
        okBtn.registerKeyboardAction(
                okListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        jp2.add(okBtn);

        final JButton cancelBtn = new JButton(
                GraphboardInternationalization.UiBundle.getString("cancel"));
        final ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                window.setVisible(false);
            }
        };
        cancelBtn.addActionListener(cancelListener);
        // Escape anywhere in the focused dialog cancels.
        cancelBtn.registerKeyboardAction(
                cancelListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        jp2.add(cancelBtn);

        final AbstractAction helpAction = HelpUtil.getHelpButtonAction(
                graphboard.getHelpHander(), HELP_ID);
        final JButton helpButton = new JButton(helpAction);
        // Binds the help action's keystroke on the dialog's root pane as well as on the button.
        HelpUtil.addHelpKeyStroke(window.getRootPane(), helpAction);
        jp2.add(helpButton);
        return jp;
    }

    /**
     * Fills the combo with the values of UnitTypes' unit list and preselects the "size-unit"
     * preference, defaulting to "px". OK saves the selected item's toString back to that same key.
     */
    private JComboBox makeUnitCombo() {
        unitBox = new JComboBox();
        for (Iterator iterator = UnitTypes.getUnitList().values().iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            unitBox.addItem(o);
        }
        unitBox.setSelectedItem(UnitTypes.getUnitType(
                GraphboardPreferences.getString("size-unit", "px")));
        return unitBox;
    }

}

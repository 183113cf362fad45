/*
 * Opens a modal dialog with two radio buttons that switch the Swing look and feel and then refresh
 * the component tree of the frame passed in. One button loads a look and feel class by name, the
 * other uses the platform's system look and feel. The field usingWindowsLF keeps the last choice
 * across openings, so the matching button starts selected. A failure while switching is logged,
 * and the dialog closes either way.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SetLookAndFeelAction extends AbstractAction {
    /**
     * Set by each button's listener before the switch is tried, so it changes even when loading
     * the look and feel fails.
     */
    private boolean usingWindowsLF = true;  //by default use windows look and feel
    private Component component;

     public SetLookAndFeelAction(Component component) {
        this.component = component;
    }

    public void actionPerformed(ActionEvent ev) {

        // The component given to the constructor must be a JFrame, or this cast throws.
        JFrame frame = (JFrame) component;

        final JDialog dialog = new JDialog(frame, "Set Look and Feel", true);
        JRadioButton cobaltRadioButton = new JRadioButton("Product");
        cobaltRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                usingWindowsLF = false;
                try {
                    // Loaded reflectively, so a missing class shows up here as an exception, which
                    // the catch below logs.
                    LookAndFeel lf = (LookAndFeel) Class.forName("com.qualara.cobalt_laf.CobaltLookAndFeel").newInstance();
                    UIManager.setLookAndFeel(lf);
                    SwingUtilities.updateComponentTreeUI(component);
                } catch (Exception e) {
                    Log.warning("exception in setLookAndFeel");
                } finally {
                    // Runs on success and on failure, so either choice closes the dialog.
                    dialog.setVisible(false);
                }
            }
        });


        JRadioButton windowsLookRadioButton = new JRadioButton("windows");
        windowsLookRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                usingWindowsLF = true;
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    //always show button mnemonics
                    UIManager.put("Button.showMnemonics", Boolean.TRUE);
                    SwingUtilities.updateComponentTreeUI(component);
                } catch (Exception e) {
                    Log.warning("exception in setLookAndFeel");
                } finally {
                    dialog.setVisible(false);
                }
            }
        });

        ButtonGroup group = new ButtonGroup();
        group.add(cobaltRadioButton);
        group.add(windowsLookRadioButton);

        // setSelected fires no action events, so presetting the buttons does not start a
        // look-and-feel switch.
        cobaltRadioButton.setSelected(!usingWindowsLF);
        windowsLookRadioButton.setSelected(usingWindowsLF);

        dialog.setLocationRelativeTo(frame);
        JPanel buttonPanel = new JPanel();

        buttonPanel.add(cobaltRadioButton);
        buttonPanel.add(windowsLookRadioButton);
        dialog.add(buttonPanel, BorderLayout.CENTER);

        dialog.pack();
        dialog.setVisible(true);
    }

}

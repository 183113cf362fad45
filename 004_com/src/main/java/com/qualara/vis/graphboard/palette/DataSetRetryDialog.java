/*
 * Shows a modal retry-or-cancel prompt owned by the graphboard's frame, with a centered localized
 * message above a right-aligned button row. Each button is bound to a ConfirmAction that appends
 * its fixed Boolean to the caller-owned list and then closes the dialog. Enter selects retry as
 * the default button, and Escape is routed through the cancel button, so keyboard choices reach
 * the list the same way clicks do.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that reports the user's choice by appending one Boolean to the caller's list:
 * true for retry, false for cancel. The list stays empty if the window is closed by its frame
 * button.
 */
public class DataSetRetryDialog extends JDialog {
    private List<Boolean> list;

    /**
     * The owner frame is looked up from the graphboard component, and the final true argument
     * makes the dialog modal.
     */
    public DataSetRetryDialog(Graphboard m_graphboard, List<Boolean> list) {
        super(JOptionPane.getFrameForComponent(m_graphboard),
              PaletteInternationalization.getLocalizedMessage("establishCredentials"), true);
        this.list = list;
        initPanel();
    }

    private void initPanel() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        //prompt
        JLabel info = new JLabel(PaletteInternationalization.getLocalizedMessage("retryPesDsCredential"));
        JPanel namePanel=new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 8));
        namePanel.add(info);
        getContentPane().add(namePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 4));
        JButton retryBtn = new JButton(new ConfirmAction(PaletteInternationalization.getLocalizedMessage("retry"), true));
        retryBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("retryTooltip"));
        // Declared final so the anonymous Escape action below can reach it.
        final JButton cancelBtn = new JButton(new ConfirmAction(PaletteInternationalization.getLocalizedMessage("cancel"), false));
        buttonPanel.add(retryBtn);
        buttonPanel.add(cancelBtn);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(retryBtn);
        VizUtils.registerEscapeStorke(this, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Clicking the cancel button runs its ConfirmAction, so Escape appends false and
				// disposes the dialog exactly as a mouse click would.
				cancelBtn.doClick();
			}
        });
        pack();
    }

    /**
     * A non-static inner class, so it can use the enclosing dialog's list, setVisible and dispose.
     */
    class ConfirmAction extends AbstractAction {
        boolean value;
        ConfirmAction(String label, boolean v) {
            super(label);
            this.value = v;
        }
        public void actionPerformed(ActionEvent e) {
            // The button's value is appended before the dialog is disposed.
            list.add(value);
            setVisible(false);
            dispose();
        }
    }

}

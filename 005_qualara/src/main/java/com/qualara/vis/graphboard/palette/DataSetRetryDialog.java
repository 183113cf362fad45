package com.qualara.vis.graphboard.palette;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Container;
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
 * Dialog to notify the UI the authorized user is wrong and let them retry.
 * 
 */
public class DataSetRetryDialog extends JDialog {
	/**
	 * Shared with the caller; each button press appends one value: true for Retry, false for
	 * Cancel.
	 */
	private List<Boolean> list;

	/**
	 * Data set retry dialog constructor.
	 * @param graphboard  the Graphboard this dialog will hang off of
	 * @param list  a list of Boolean to append retry status. 
	 * 						So the caller can know if the user cancelled the authentication request.
	 */
	public DataSetRetryDialog(Graphboard graphboard, List<Boolean> list) {
         super(JOptionPane.getFrameForComponent(graphboard), PaletteInternationalization.UiBundle.getString("establishCredentials"));
         this.list = list;
         initPanel();
    }

    private void initPanel() {
        // Unlike CredentialDialog, this dialog is disposed on close; a window-close appends
        // nothing to the list.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JLabel msg = new JLabel(PaletteInternationalization.UiBundle.getString("retryPesDsCredential"));
        JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 8));
        inputPanel.add(msg);
        contentPane.add(inputPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 4));
        JButton yes = new JButton(new ConfirmAction(PaletteInternationalization.UiBundle.getString("retry"), true));
        yes.setToolTipText(PaletteInternationalization.UiBundle.getString("retryTooltip"));
        final JButton no = new JButton(new ConfirmAction(PaletteInternationalization.UiBundle.getString("cancel"), false));
        buttonPanel.add(yes);
        buttonPanel.add(no);

        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // Enter triggers Retry by default.
        getRootPane().setDefaultButton(yes);
        
        VizUtils.registerEscapeStorke(this, new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				// Escape clicks Cancel, so false is appended just as a Cancel press would.
				no.doClick();
			}
        });
        
        pack();
    }

    class ConfirmAction extends AbstractAction {
        boolean value;

        ConfirmAction(String label, boolean value) {
            super(label);
            this.value = value;
        }

        public void actionPerformed(ActionEvent e) {
        	// The value is appended before the dialog hides and is disposed, so the caller sees it
        	// once the dialog returns.
        	list.add(value);
            setVisible(false);
            dispose();
        }
    }
}

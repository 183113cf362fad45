/*
 * Shows the message of a throwable in a modal error dialog with two localized choices. If the user
 * picks the first choice, it launches the client authenticator from the base directory, and a
 * second error dialog appears if that launch throws IOException. The option pane is built once in
 * the constructor and reused for each message. The dialog is created lazily on the first call and
 * only hidden on close, so later calls show the same dialog again.
 */
package com.qualara.vis.graphboard.actions.error;

import com.qualara.vis.graphboard.errors.ErrorInternationalization;
import com.qualara.vis.graphboard.licensing.LicensingLoader;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseErrorAction {
	// option pane for the error dialog
	private final JOptionPane pane;
	/**
	 * Stays null until the first showDialog call, which creates it through makeDialog.
	 */
	private JDialog dialog;
	/**
	 * The order of the options matters: index 0 launches the wizard and index 1 cancels, and
	 * parseChooseObject returns these indices.
	 */
	private final String[] options = {ErrorInternationalization.getLocalizedMessage("invalidLicenseLaunchWizard"),
			ErrorInternationalization.getLocalizedMessage("invalidLicenseCancel")};
	
	public LicenseErrorAction(){
		// The message starts as null and is filled in per call; options[0] is the initially
		// selected button.
		pane = new JOptionPane(null,
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION,
				null,
				options,
				options[0]);
	}
	
	public void handleThrowable(Throwable e) {
		showDialog(e.getMessage());
	}
	
	private void showDialog(String message) {
        // The pane is shared between calls, so the message must be replaced before each showing.
        pane.setMessage(message);

        if (null == dialog) {
        	makeDialog();
        }
        dialog.pack();
        // The dialog from createDialog is modal, so this call blocks and the pane's value is read
        // only after the user dismisses it.
        dialog.setVisible(true);
        // For example, clicking the second button gives result 1 and does nothing. Any value that
        // matches neither option maps to CLOSED_OPTION (-1) and falls to default.
        int result = parseChooseObject(pane.getValue());
        switch (result) {
            case 0: {
                try {
                	LicensingLoader.launchClientAuthenticator(BuildGraphboardDirectories.getBaseDir());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), ErrorInternationalization.getLocalizedMessage("LoadingLicenseAuthorizationErrorAlert"),
                    							ErrorInternationalization.getLocalizedMessage("LoadingLicenseAuthorizationErrorTitle"),
                    							JOptionPane.ERROR_MESSAGE);
                }
                break;
            }
            case 1: {
                break;
            }
            default:
                break;
        }
    }
	
	/**
	 * Compares the pane's current value with each option by equals and returns the first matching
	 * index, or CLOSED_OPTION when nothing matches.
	 */
	private int parseChooseObject(Object chooseObject) {
        Object chosen = pane.getValue();

        if (chosen == null) {
            return JOptionPane.CLOSED_OPTION;
        } else if (options == null) {
            if (chosen instanceof Integer) {
                return ((Integer) chosen).intValue();
            }
            return JOptionPane.CLOSED_OPTION;
        } else {
            for (int counter = 0, maxCounter = options.length;
                 counter < maxCounter; counter++) {
                if (options[counter].equals(chosen)) {
                    return counter;
                }
            }
            return JOptionPane.CLOSED_OPTION;
        }
    }
	
	private void makeDialog() {
		dialog = pane.createDialog(new JFrame(), ErrorInternationalization.getLocalizedMessage("invalidLicenseAlert"));
		
		// Hiding rather than disposing keeps the cached dialog usable for the next showDialog
		// call.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.getContentPane().add(pane);
    }
}

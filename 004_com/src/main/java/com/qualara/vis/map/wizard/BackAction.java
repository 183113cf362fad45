/*
 * Swing wizard action that steps the model back one step and redraws the wizard. It is enabled
 * only while the current step index is above zero.
 */
package com.qualara.vis.map.wizard;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

class BackAction extends WizardAction {

	BackAction(MapConversionWizard wizard, WizardModel model) {
		super(wizard, model, MapLocalization.getLocalizedMessage("back"));
		assert (SwingUtilities.isEventDispatchThread());
		putValue(AbstractAction.MNEMONIC_KEY,
				 new Integer(MapLocalization.getMnemonic("backMnemonic", 'B')));
		setEnabled(false);
	}



	public void actionPerformed(ActionEvent e) {
		assert (SwingUtilities.isEventDispatchThread());
		wizardModel.back();
		// Runs after back() so the GUI is built for the new step.
		wizard.setGuiForStep();
	}

	protected boolean shouldEnable() {
		assert (SwingUtilities.isEventDispatchThread());
		// At step 0 there is no earlier step, so Back stays disabled.
		return wizardModel.getStepIndex()>0;
	}

}

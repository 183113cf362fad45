package com.qualara.vis.map.wizard;

import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.task.TaskProcessorListener;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Action for the Finish button: runs the current step's finishing task and closes the wizard once
 * it has run.
 */
@NotThreadSafe
class FinishAction extends WizardAction {

	FinishAction(MapConversionWizard wizard, WizardModel model) {
		super(wizard, model, MapLocalization.getLocalizedMessage("finish"));
		assert SwingUtilities.isEventDispatchThread();
		putValue(MNEMONIC_KEY, (int) MapLocalization.getMnemonic("finishMnemonic", 'F'));
		// Starts disabled because a new wizard begins on its first step, which can't finish.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		assert SwingUtilities.isEventDispatchThread();
		TaskProcessorListener closer = wizard.getCloseWhenFinishedListener();
		wizardModel.addTaskProcessorListener(closer);
		// Nothing is submitted when the step can't finish, and the next task must not close it.
		if (!wizardModel.finish())
			wizardModel.getTaskProcessor().removeTaskListener(closer);
	}

	protected boolean shouldEnable() {
		assert SwingUtilities.isEventDispatchThread();
		return wizardModel.getCurrentStep().canFinish();
	}
}

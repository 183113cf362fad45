package com.qualara.vis.map.wizard;

import com.qualara.vis.map.wizard.ViewPanel.State;

/**
 * The first state of the edit model's undo stack. It holds only the view panel state until the
 * edit model records the wizard's first real state into it with <code>setState</code>, so undo
 * returns to the map as it was when editing began.
 */
class InitialMemento extends WizardMemento {

	InitialMemento(final State vpState) {
		super(vpState);
	}

	/**
	 * Takes over the whole state of <code>memento</code>; its SmzModel is rebuilt from the smz
	 * file when next asked for.
	 */
	void setState(final WizardMemento memento) {
		vpState = memento.vpState;
		smzFile = memento.smzFile;
		mapKey = memento.mapKey;
		visSpec = memento.visSpec;
		isColor = memento.isColor;
		isLabel = memento.isLabel;
		// Runs after the fields are copied, so the rebuild reads the new smz file, not the old
		// one.
		unprepare();
	}
}

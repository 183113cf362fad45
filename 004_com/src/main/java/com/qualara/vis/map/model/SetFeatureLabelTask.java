/*
 * Task that sets one attribute of a feature given at construction to a new value and returns the
 * map it received as the previous result; progress jumps straight to its maximum once the
 * attribute is set.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

/**
 * This Task executes when a change is made to the label of the selected feature
 * 
 * 
 */
@Copyright
public class SetFeatureLabelTask extends Task<VisMap> {

	private Feature feature;
	private String key;
	private String newValue;

	public SetFeatureLabelTask(Feature feature, String key, String newValue) {
		this.feature = feature;
		this.key = key;
		this.newValue = newValue;
		Progress progress = getProgress();
		progress.setIndeterminate(false);
	}

	@Override
	protected VisMap execute() throws InterruptedException {
		VisMap map = (VisMap) getInput("previousResult");
		final Progress props = getProgress();
		// The feature captured in the constructor is changed directly; it is not looked up in the
		// returned map.
		feature.setAttribute(key, newValue);
		props.setValue(props.getMaximum());
		return map;
	}

}

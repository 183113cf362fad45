/*
 * Sets the projection on the map produced by the preceding task and returns that same map object,
 * marking progress complete in one step.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.ProjectionType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

/**
 * A task that sets the map projection.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SetProjectionTask extends Task<VisMap> {

	private ProjectionType projection;
	
	/**
	 * Creates a new task.
	 * @param projection a map projection type
	 */
	public SetProjectionTask(ProjectionType projection) {
		this.projection = projection;
		// Progress is made determinate so that setting the value to the maximum in execute shows
		// the task as finished.
		getProgress().setIndeterminate(false);
	}
	
	@Override
	protected VisMap execute() throws InterruptedException {
		// The cast fails with ClassCastException if the "previousResult" input is not a VisMap.
		VisMap map = (VisMap) this.getInput("previousResult");
		Progress progress = getProgress();
		
		map.setProjection(projection);
		// Progress jumps straight to the maximum because the only work is a single assignment.
		progress.setValue(progress.getMaximum());
		
		return map;
	}
	
}

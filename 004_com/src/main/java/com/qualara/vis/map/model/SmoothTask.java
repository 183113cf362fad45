package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.List;
import java.util.ResourceBundle;

/**
 * A task that smooths the polygon edges of a map.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SmoothTask extends Task<VisMap> {

	private double linearityToleranceDegrees;
	private double percentAreaToKeep;

	/**
	 * Creates a new task.
	 * @param linearityToleranceDegrees bends larger than this number of degrees
	 * will be kept; bends smaller than this number will be replaced by a straight
	 * line between the bend's end points
	 * @param percentAreaToKeep regions smaller than this percent of its feature's
	 * largest region will be removed
	 */
	public SmoothTask(double linearityToleranceDegrees, double percentAreaToKeep) {
		this.linearityToleranceDegrees = linearityToleranceDegrees;
		this.percentAreaToKeep = percentAreaToKeep;
		getProgress().setIndeterminate(false);
	}
	
	@Override
	protected VisMap execute() throws InterruptedException {
		ResourceBundle bundle =	ResourceBundle.getBundle("com.qualara.vis.map.model.ModelBundle");
		getProgress().setProgressString(bundle.getString("smoothTask"));

		VisMap map = (VisMap) this.getInput("previousResult");
		List<Feature> features;
		Progress progress = getProgress();
		
		// points won't change from being smoothed
		if(map.getType() == MapType.point) {
			// Point maps return unchanged, with progress filled so the task still reports
			// completion.
			progress.setValue(progress.getMaximum());
			return map;
		}
		
		features = map.getFeatures();
		
		// remove small regions as needed
		if(percentAreaToKeep < 100 && map.getType() == MapType.polygon) {
			// Two passes over the features, region removal then smoothing, so the maximum is twice
			// the feature count; with 5 features the bar reaches 10.
			progress.setMaximum(2*features.size());
			for(Feature feature: features) {
				// check early and often
				if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
				
				feature.removeSmallRegions(percentAreaToKeep);
				progress.setValue(progress.getValue()+1);
			}
		} else {
			progress.setMaximum(features.size());
		}		
		
		for(Feature feature: features) {
			for(MapShape shape: feature.getShapes()) {
				if(shape instanceof Region) {
					for(Boundary boundary: ((Region) shape).getBoundaries()) {
						// check early and often
						if(Thread.currentThread().isInterrupted()) throw new InterruptedException();

						boundary.smooth(linearityToleranceDegrees);
					}
				} else if(shape instanceof LineShape) {
					((LineShape) shape).getBoundary().smooth(linearityToleranceDegrees);
				} // other shapes are left unchanged
			}
			// One step per feature whatever its shape count, matching the maximum set above.
			progress.setValue(progress.getValue()+1);
		}
		
		return map;
	}
	
}

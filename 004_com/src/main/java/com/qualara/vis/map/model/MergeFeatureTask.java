/*
 * Merges the features chosen by one key attribute into the map handed over as the previous task's
 * result, and passes the new attributes and the internal-boundary flag on to VisMap.merge.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapFeature;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Merges multiple features from a map file (VisMap) into one.
 */
public class MergeFeatureTask extends Task<VisMap> {
	private List<String> featureNames;
	private Map<String, String> newAttributes;
	private boolean removeInternalBoundaries;
	private String key;

	public MergeFeatureTask(List<String> featureNames, Map<String, String> newAttributes,
			boolean removeInternalBoundaries, String key) {
		this.featureNames = featureNames;
		this.newAttributes = newAttributes;
		this.removeInternalBoundaries = removeInternalBoundaries;
		this.key = key;
		getProgress().setIndeterminate(false);
	}

	@Override
	protected VisMap execute() throws Exception {
		// The input named previousResult must be a VisMap; that same map is changed and returned.
		VisMap result = (VisMap) getInput("previousResult");
		Progress progress = getProgress();
		result.merge(getFeatures(result), newAttributes, removeInternalBoundaries);
		progress.setValue(progress.getMaximum());
		return result;
	}

	private List<MapFeature> getFeatures(VisMap result) {
		List<MapFeature> selectedFeatures = new ArrayList<MapFeature>();
		List<String> featuresWeWant = new ArrayList<String>(featureNames);
		for (Feature feature : result.getFeatures()) {
			// Because names are removed from a copy of the list, each listed name picks at most
			// one feature, the first in map order, unless the name appears more than once.
			if (featuresWeWant.remove(feature.getAttribute(key))) {
				selectedFeatures.add(feature);
			}
		}
		return selectedFeatures;
	}
}

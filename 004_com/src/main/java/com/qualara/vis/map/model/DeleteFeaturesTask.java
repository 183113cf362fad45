/*
 * Removes a given list of features from the map handed over as previousResult and returns that
 * same map, advancing progress by one step per feature.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapFeature;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DeleteFeaturesTask extends Task<VisMap> {

    /**
     * Stored by reference, so the list is read when the task runs, not when it is built.
     */
    private List<MapFeature> features;

    public DeleteFeaturesTask(List<MapFeature> features) {
        this.features = features;
        getProgress().setIndeterminate(false);
    }

    @Override
    protected VisMap execute() throws InterruptedException {

        VisMap map = (VisMap) getInput("previousResult");

        Progress progress = getProgress();
        // An empty list sets the maximum to zero and returns the map untouched.
        progress.setMaximum(features.size());

        for (MapFeature f : features) {
            map.removeFeature(f);
            progress.setValue(progress.getValue() + 1);
        }

        return map;
    }

}

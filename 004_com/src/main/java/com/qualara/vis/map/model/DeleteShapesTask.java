/*
 * Removes each listed shape from the feature that owns it and returns the previousResult map,
 * advancing progress by one per shape.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DeleteShapesTask extends Task<VisMap> {

    /**
     * Stored by reference as given and read only when the task runs.
     */
    private List<MapShape> shapes;

    public DeleteShapesTask(List<MapShape> shapes) {
        this.shapes = shapes;
        getProgress().setIndeterminate(false);
    }

    @Override
    protected VisMap execute() throws InterruptedException {

        VisMap map = (VisMap) getInput("previousResult");

        Progress progress = getProgress();
        progress.setMaximum(shapes.size());

        for (MapShape s : shapes) {
            // Removal goes through the shape's owner rather than the map, so the map object itself
            // is only passed through.
            s.getOwner().removeShape(s);
            progress.setValue(progress.getValue() + 1);
        }

        return map;
    }
}

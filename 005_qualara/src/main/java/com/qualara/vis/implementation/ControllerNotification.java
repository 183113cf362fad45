/*
 * Callbacks for a controller: save, change notification with a realtime flag, and an activity
 * query.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.Controller;

public interface ControllerNotification {
    public void save();
    public void changed(Controller controller, boolean realtime);
    boolean shouldBeActive(Controller controller);
}

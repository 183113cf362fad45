package com.qualara.vis.implementation;

/**
 * Interface for monitoring activity related to an abstract controller.
 */
public interface ControllerNotification {
    /**
     * The controller has changed state.
     */
    public void changed(AbstractController controller);
    /**
     * User is done interacting with a visualization component.
     * State should be saved.
     */
    public void save();
}

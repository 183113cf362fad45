package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.Controller;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;

import javax.swing.SwingUtilities;

/**
 * This class contains a thread for animating. This thread can be switched
 * on/off independent of any other thread. What this thread does is to perform a refresh
 * of the chart and visualization after any changes to the specification.
 */
class RefreshThread implements Runnable {

    // this is where we store the VisualizationComponent state
    // * set to null when detachComponent() is called (for safty's sake)
    private VisualizationComponentImpl component;
    private boolean desiredActive;
    private boolean isActive;
    private Thread activeThread;
    private boolean isAwatingBuild;
    private int waitCount;

    /**
     * Constructor
     * 
     * @param visualizationComponentImpl
     */
    RefreshThread(VisualizationComponentImpl visualizationComponentImpl) {
        // The lock is held while the component is assigned.
        synchronized (visualizationComponentImpl) {
            this.component = visualizationComponentImpl;
        }
    }

    /**
     * Allows a thread to be turned on and off by calling this method.
     * 
     * @param shouldBeActive
     */
    public synchronized void setActive(boolean shouldBeActive) {
        desiredActive = shouldBeActive;
        // A thread is only started when none is active. Turning off clears isActive at once, so
        // turning on again starts a new thread while the interrupted one exits.
        if (desiredActive && !isActive) {
            activeThread = new Thread(this, "Refresh-" + component.getName());
            // we never want this thread to block system response
            activeThread.setPriority(Thread.MIN_PRIORITY);
            activeThread.start();
            isActive = true;
        }
        else if (isActive && !desiredActive) {
            // turn off
            activeThread.interrupt();
            isActive = false;
        }
    }

    /**
     * Applies to self.
     */
    public void run() {
        try {
            while (component != null) {
                Log.finest("looping");
                if (desiredActive && component.ready()) {
                    // invokeAndWait runs the countdown and the update on the event thread and
                    // blocks this thread until they finish.
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            // waiting for a callback from the component?
                            if (!isAwatingBuild) {
                                // count down before trying again
                                waitCount--;
                                // After setAwaitingBuild sets waitCount to 10, about ten 50 ms
                                // loops, roughly half a second, pass before the next step.
                                if (waitCount < 0) {
                                    tryUpdating();
                                }
                            }
                        }
                    });
                    // but not if in an error state
                    if (component.isInErrorState())
                        break;
                }
                Thread.sleep(50);
            }
        }
        catch (Exception ix) {
            // if by chance there is an error then we should exit the thread
        }
        // a thread replaced by a newer one leaves isActive to that one
        synchronized (this) {
            if (activeThread == Thread.currentThread())
                isActive = false;
        }

    }

    /**
     * Try updating. This method causes the time on any AnimationControllers to advance. In response, we should refresh
     * the chart.
     */
    private void tryUpdating() {
        // the component may have been detached, in which case, we should just forget the thread
        if (component == null)
            return;

        Visualization visualization = this.component.getVisualization();
        // prevent anything else editing the Visualization
        synchronized (visualization) {
            try {
                Log.finest("calling any animation controllers");
                // The search for an animation controller needs to be done at this level
                // of abstraction, as we don't know what is going to happen when the
                // animation controller steps.
                // The animation controller may choose not to do anything, in which
                // case there is absolutely no reason for this thread to
                // wake up and refresh the chart.
                boolean doARefresh = false;
                // Every animation controller is stepped while the visualization lock is held.
                for (Controller c : ((VisualizationImplementation) visualization).getUserControllers()) {
                    if (c instanceof AnimationController) {
                        AnimationController animation = (AnimationController) c;
                        animation.setAnimationThread(this);

                        if (animation.step()) {
                            doARefresh = true;
                        }

                    }
                    // This check is inside the loop, so once a step asks for a refresh, refresh
                    // runs again for each controller that follows.
                    if (doARefresh) {
                        Log.info("refreshing chart");
                        component.refresh();
                        // Further steps wait until setAwaitingBuild(false) is called.
                        this.isAwatingBuild = true;
                    }
                }
            }
            catch (VisualizationException vx) {
                Log.warning("Error: " + vx.toString());
            }
        }
    }

    public void setAwaitingBuild(boolean isAwaitingBuild) {
        this.isAwatingBuild = isAwaitingBuild;
        // give the component a chance to update the chart before hitting it again
        this.waitCount = 10;
    }

    public void detachComponent() {
        // Clearing the component makes the run loop exit on its next check, and clearing
        // desiredActive stops any further updates before that.
        this.component = null;
        desiredActive = false;
    }
}

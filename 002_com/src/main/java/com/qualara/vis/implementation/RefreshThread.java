/*
 * Runs a minimum-priority background loop that checks every 50 ms whether refreshing is wanted and
 * the component is ready, and if so posts an update to the Swing event thread. That update locks
 * the visualization, steps each AnimationController among its specified controllers and refreshes
 * the component once a step reports a change. setActive starts the loop thread or interrupts it.
 * detachComponent ends it by clearing the component. desiredActive is volatile because the loop
 * reads it without a lock, while isActive and activeThread are only touched under this object's
 * lock.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.Controller;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

class RefreshThread implements Runnable
                            
{   
	private VisualizationComponentImpl component;
    /**
     * Written by setActive and detachComponent and read by the loop thread on each pass.
     */
    private volatile boolean desiredActive;
    /**
     * True while a loop thread started by setActive is counted as running; guarded by this
     * object's monitor.
     */
    private boolean isActive;
    /**
     * The most recently started loop thread; run() compares itself against it before clearing
     * isActive.
     */
    private Thread activeThread;
    
    
    RefreshThread(VisualizationComponentImpl component)
    {
        // The assignment happens while holding the component's monitor.
        synchronized(component)
        {
            this.component = component;
        }
    }

    public synchronized void setActive(boolean active)
    {
        // Deactivation interrupts the thread, which then exits, and clears isActive at once, so an
        // immediate setActive(true) starts a new thread.
        desiredActive = active;
        
        
        if(desiredActive && !isActive)
        {
            // The thread is named after the component, e.g. "RefreshMain" for a component named
            // "Main".
            activeThread =  new Thread(this, "Refresh"+component.getName()); //$NON-NLS-1$
            activeThread.setPriority(Thread.MIN_PRIORITY);
            activeThread.start();
            isActive = true;
        }
        else if(isActive && !desiredActive)
        {
            activeThread.interrupt();
            isActive = false;
        }
    }

    public void run()
    {
        try{
            while(component != null)
            {
                Log.finest("RefreshThread", "run", "looping");  //$NON-NLS-2$ //$NON-NLS-1$
                // Both conditions must hold on a pass. Otherwise the thread only sleeps and checks
                // again 50 ms later.
                if(desiredActive && component.ready())
                {
                    // The stepping and refreshing run on the Swing event thread, not on this loop
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() 
                        {
                            public void run(){tryUpdating();}
                        });
                    // An error state ends the loop for good; a later setActive(true) is needed to
                    // run again.
                    if(component.isInErrorState())
                    {
                        break;
                    }
                }
                // Interruption during this sleep throws and ends the loop through the catch below.
                Thread.sleep(50);
            }
        }catch(Exception e)
        {
        }
        // A thread that was replaced by a newer one leaves isActive to that one.
        synchronized(this)
        {
            if(activeThread == Thread.currentThread()) isActive = false;
        }
    }

    private void tryUpdating()
    {
        // an update posted before detachComponent finds no component and does nothing
        if(component == null) return;
        Visualization vis = component.getVisualization();
        // Holding the visualization's lock keeps controller steps and the refresh in step with
        // other code that locks it.
        synchronized(vis)
        {   
            try
            {
               
                Log.finest("RefreshThread", "run", "calling any animation controllers");  //$NON-NLS-2$ //$NON-NLS-1$
                boolean anyChange = false;
                
                // The visualization must be a VisualizationImplementation, or this cast throws
                // ClassCastException.
                Collection specifedControllers = ((VisualizationImplementation)vis).getSpecifedControllers();
                
                Iterator iterator = specifedControllers.iterator();
                while(iterator.hasNext())
                {
                    Controller c = (Controller)iterator.next();
                    // Only AnimationControllers are stepped; other controllers are skipped.
                    if(c instanceof AnimationController) 
                    {
                        boolean controllerChanged = ((AnimationController)c).step();
                        if(controllerChanged) anyChange = true;
                    }

                    if(anyChange)
                    {
                        Log.info("RefreshThread", "run", "refreshing chart");    //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-2$
                        component.refresh();
                    }
                    
                }
            }
            catch(VisualizationException e)
            {
                // A failed refresh is logged and the update ends; the loop keeps posting new
                // updates.
                Log.warning("RefreshThread", "tryUpdating", "Error: "+e.toString());  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
 
    public void detachComponent()
    {
        // Clearing the component ends run() on its next pass; an update already posted then
        // returns at once.
        component = null;
        // Also stops the loop from posting updates if it is still running.
        desiredActive = false;
    }
}

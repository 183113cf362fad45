/*
 * Keeps a visualization specification and a target size, rebuilds a rendered image plus hit
 * regions as a task whenever either changes, and notifies ChangeListeners. processChange asks the
 * task processor to cancel earlier builds, submits a BuildTask holding a cloned specification and
 * a copied size, and fires a change at once. When a build completes, BuildUpdater swaps in its
 * BuildResult on the event dispatch thread and fires again. Each reader (getImage,
 * getPreferredSize, getHitInfo) reads one BuildResult, so within a single call its values come
 * from the same build.
 */
package com.qualara.vis.swing;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.component.hit.HitProcessor;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.TwinProcessors;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationListener;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Task;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskProcessor;
import com.qualara.vis.util.task.TaskProcessorAdapter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <p>this is a simple model that listens to specification changes and does 
 * the repainting.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DefaultVisualizationModel implements VisualizationModel, SpecificationListener {
	/**
	 * Holds listener class and listener pairs that fireChangeEvent walks.
	 */
	private EventListenerList listeners = new EventListenerList();
	private ChangeEvent changeEvent;
	private VisualizationSpecification specification;
	/**
	 * Runs BuildTasks; its completion callback, BuildUpdater, is what installs new results.
	 */
	private TaskProcessor taskProcessor = new TaskProcessor();
	/**
	 * Starts with a null image, an empty hit list and a null preferred size, so getHitInfo works
	 * before any build and returns an empty collection.
	 */
	private AtomicReference<BuildResult> currentBuild = new AtomicReference<BuildResult>(new BuildResult(null, new LinkedList<HitInfo>(), null)); 
    
    /**
     * Null until setSize is called; a null size makes BuildTask render at the visualization's own
     * measured size.
     */
    private Dimension size;

    public DefaultVisualizationModel() {
    	this(new VisualizationSpecification());
    }
    
	public DefaultVisualizationModel(VisualizationSpecification spec) {
		
		// Checked only when assertions are enabled; otherwise a null spec fails with
		// NullPointerException at addListener.
		assert(spec != null);
		
		specification = spec;
		
		// Edits to the specification now reach specificationChanged and trigger a rebuild.
		specification.addListener(this);
		
		taskProcessor.addTaskProcessorListener(new BuildUpdater());
	}
	
	public VisualizationSpecification getSpecification() {
		return specification;
	}
	
	public void setSpecification(VisualizationSpecification spec) {
		
		assert(spec != null);
		
		// Detaches from the old specification so its later edits no longer rebuild this model.
		if (specification != null) {
			specification.removeListener(this);
		}
		specification = spec;
		specification.addListener(this);
		
		processChange();
	}
	
	public Dimension getPreferredSize() {
		return currentBuild.get().preferredSize;
	}
	
	public void setSize(Dimension dimension) {
		// Copies the argument so a caller changing its own Dimension later cannot alter this
		// model's size.
		size = new Dimension(dimension);
		processChange();
	}
	
	/**
	 * Trigger processing
	 */
	private void processChange() {

        // Asks the processor to cancel earlier builds, since they were made for an older
        // specification or size.
        taskProcessor.cancelAll(true);

        BuildTask t = new BuildTask(specification, size);
        taskProcessor.submit(t);

        // Fires before the new build finishes, so listeners repaint with the previous image until
        // BuildUpdater installs the new one.
        fireChangeEvent();
	}
	
	public Dimension getSize() {
		// Returns a copy, or a 0x0 dimension when no size has been set.
		return size != null ? new Dimension(size) : new Dimension();
	}

	public Image getImage() {
		return currentBuild.get().image;
	}
	
	public TaskProcessor getTaskProcessor() {
		return taskProcessor;
	}
	
	
	public Collection<HitInfo> getHitInfo(Point point) {
		
		LinkedList<HitInfo> l = new LinkedList<HitInfo>();
		// Tests a 1x1 rectangle at the point: (10, 20) gives Rectangle(10, 20, 1, 1), and every
		// item containing it is returned, possibly several, or none.
		Rectangle r = new Rectangle(point.x, point.y, 1, 1);
		
		// Hit regions are in the coordinates of the last completed build's image, which matches
		// component coordinates when that image was built at the component's size.
		for (HitInfo item : currentBuild.get().items) {
			if (item.contains(r)) {
				l.add(item);
			}
		}
		return l;
	}
	/** {@inheritDoc} 
	 * @see #fireChangeEvent()*/
	public void specificationChanged(SpecificationChangeEvent e) {
	
		Runnable r = new Runnable() {
		      public void run() {
		    	  processChange();
		      }
		    };
		 
	    // Keeps processChange and the listener notifications it triggers on the event dispatch
	    // thread, running at once when already there.
	    if (SwingUtilities.isEventDispatchThread()) {
	      r.run();
	    } else {
	      SwingUtilities.invokeLater(r);
	    }
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	protected void fireChangeEvent() {

		if (changeEvent == null) {
			changeEvent = new ChangeEvent(this);
		}
		
		 Object[] listenerList = listeners.getListenerList();

		    // The event instance is created lazily
		    // Process the listeners last to first
		    // Notify those who are interested in this event
		    for (int i = listenerList.length - 2; i >= 0; i -= 2) {
		      // The array holds a class followed by its listener, so stepping by two from length -
		      // 2 visits every ChangeListener, most recently added first.
		      if (listenerList[i] == ChangeListener.class) {
		        ((ChangeListener) listenerList[i + 1]).stateChanged(changeEvent);
		      }
		    }
	}
	
	/**
	 * Immutable result of one build: the image, its hit items and the visualization's measured
	 * size.
	 */
	private static class BuildResult {
		private final Image image;
		private final Collection<HitInfo> items;
		private final Dimension preferredSize;
		
		BuildResult(Image image, Collection<HitInfo> items, Dimension preferredSize) {
			this.image = image;
			this.items = items;
			this.preferredSize = preferredSize;
		}
	}
	
	private static class BuildTask extends Task {
        
	    /**
	     * The visualization specification to be built
	     */
	    private final VisualizationSpecification specification;
        
        /**
         * The size that the refer image is to be built for.
         */
        private final Dimension size;
       
        BuildTask(VisualizationSpecification s, Dimension d) {
            // Cloning fixes the specification this build renders, so later edits to the live one
            // cannot change it mid-build.
            specification = s.clone();
            if (d != null) {
                size = new Dimension(d);
            } else {
                size = null;
            }
        }

        protected Object execute() throws Exception {

            final Visualization v = VisualizationFactory.getInstance().makeVisualization(specification);
            
            // Without a requested size, measure the visualization's own output size
            Dimension outputSize = size;
            // With no requested size, a scratch 100x100 image supplies only a FontRenderContext
            // for measuring.
            if (outputSize == null) {
            	Graphics2D g2 = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics();
                FontRenderContext frc = g2.getFontRenderContext();
            	int w = v.getOutputWidth(frc);
            	int h = v.getOutputHeight(frc);
            	outputSize = new Dimension(w, h);
            	g2.dispose();            
            }

            // The image is made at outputSize, e.g. 800x600 for an 800x600 request; a zero or
            // negative width or height makes this constructor throw, so the task fails.
            BufferedImage theImage = new BufferedImage(outputSize.width, 
            		outputSize.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = theImage.createGraphics();

            FontRenderContext frc = g2d.getFontRenderContext();
        	// Measures the natural size with the real image's font context; this becomes the
        	// preferred size whatever outputSize is.
        	int w = v.getOutputWidth(frc);
        	int h = v.getOutputHeight(frc);
           
        	// The visualization is then told to render at outputSize rather than at its measured
        	// size.
        	v.setOutputSize(outputSize.width, outputSize.height);
        	
            Graphics2DProcessor p = new Graphics2DProcessor(g2d);
            
            HitProcessor hitProcessor = new HitProcessor(true, true);
            
            // Drawing and hit collection are wrapped together so the image and its hit items come
            // from the same run.
            v.runProcessor( new TwinProcessors(p, hitProcessor) );

            g2d.dispose();
            

            // For example, a 800x600 request with a natural size of 300x200 yields an 800x600
            // image and a preferred size of 300x200.
            return new BuildResult(theImage, hitProcessor.getItems(), new Dimension(w, h));
        }
    }
	
	/**
	 * Install result on the event dispatch thread.
	 * This also tells Swing to redraw itself.
	 */
    private class BuildUpdater extends TaskProcessorAdapter {
        /**
         * The completion callback may run off the event dispatch thread, so both the swap and the
         * notification are queued onto it.
         */
        @Override
        public void taskCompleted(final TaskCompletedEvent event) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
						// The result is the BuildResult returned by BuildTask.execute.
						currentBuild.set( (BuildResult) event.getResult());

                        fireChangeEvent();
                    }
                }
            );
        }
    }
    


}

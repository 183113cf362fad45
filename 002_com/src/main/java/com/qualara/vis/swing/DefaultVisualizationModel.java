package com.qualara.vis.swing;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.component.hit.HitProcessor;
import com.qualara.vis.processors.Graphics2DProcessor;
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
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Default implementation of the {@link VisualizationModel}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public class DefaultVisualizationModel implements VisualizationModel, SpecificationListener {

    private EventListenerList listeners = new EventListenerList();
    private ChangeEvent changeEvent;
    private VisualizationSpecification specification;
    private TaskProcessor taskProcessor = new TaskProcessor();

    /**
     * The initial result has no image, no hit items and a null preferred size, so getImage and
     * getPreferredSize return null until the first build completes. The result is replaced whole,
     * so a reader never mixes an image from one build with hit items from another.
     */
    private AtomicReference<BuildResult> currentBuild = new AtomicReference<BuildResult>(new BuildResult(null,
            new LinkedList<HitInfo>(), null));

    /**
     * Null until setSize is called. A build started while it is null uses the visualization's
     * natural size.
     */
    private Dimension size;

    /**
     * Create a new default visualization model. The specification will be blank.
     */
    public DefaultVisualizationModel() {
        this(new VisualizationSpecification());
    }

    /**
     * Create a new default visualization model using the given specification.
     * @param specification the specification for the visualization
     */
    public DefaultVisualizationModel(VisualizationSpecification specification) {
        // precondition:
        assert specification != null;

        // initialize the specification
        this.specification = specification;
        this.specification.addListener(this);

        taskProcessor.addTaskProcessorListener(new BuildUpdater());
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#getSpecification()
     */
    public VisualizationSpecification getSpecification() {
        return specification;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#setSpecification(com.qualara.vis.specification.VisualizationSpecification)
     */
    public void setSpecification(VisualizationSpecification specification) {
        // precondition:
        assert specification != null;

        if (this.specification != null) {
            // Detach from the old specification so its later changes no longer notify this model.
            this.specification.removeListener(this);
        }

        this.specification = specification;
        this.specification.addListener(this);

        processChange();
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        return currentBuild.get().preferredSize;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#setSize(java.awt.Dimension)
     */
    public void setSize(Dimension size) {
        // Copied so that later changes to the caller's Dimension cannot alter the model's size.
        this.size = new Dimension(size);
        processChange();
    }

    /**
     * Pending builds are cancelled before the new one is submitted, so only the latest
     * specification and size get built. Listeners are told at once and keep painting the previous
     * result until the new one is published.
     */
    private void processChange() {
        // change the specification - cancel any undone tasks
        taskProcessor.cancelAll(true);

        // now start building the new specification
        taskProcessor.submit(new BuildTask(specification, size));

        // the model is now out of sync.
        fireChangeEvent();
    }

    /**
     * Get the dimension of the visualization.
     * @return the size of the visualization, never <b>null</b>.
     */
    public Dimension getSize() {
        return size != null ? new Dimension(size) : new Dimension();
    }

    /**
     * Get the image to repaint.
     * @return the image that should be painted, may be <b>null</b>.
     */
    public Image getImage() {
        return currentBuild.get().image;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#getTaskProcessor()
     */
    public TaskProcessor getTaskProcessor() {
        return taskProcessor;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.swing.VisualizationModel#getHitInfo(java.awt.Point)
     */
    public Collection<HitInfo> getHitInfo(Point location) {
        // A fresh list on each call, empty when no item covers the point.
        Collection<HitInfo> items = new LinkedList<HitInfo>();
        // A hit test uses a 1x1 rectangle at the point. For example, (10, 20) gives x=10, y=20,
        // width=1, height=1.
        Rectangle rect = new Rectangle(location.x, location.y, 1, 1);

        for (HitInfo info : currentBuild.get().items) {
            if (info.contains(rect)) {
                items.add(info);
            }
        }

        return items;
    }

    /**
     * Listen for changes to the specification.
     * @param event the specification change event.
     */
    public void specificationChanged(SpecificationChangeEvent event) {
        Runnable notifier = new Runnable() {
            public void run() {
                processChange();
            }
        };

        // Specification events may arrive on any thread. Listeners are always notified on the
        // event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            notifier.run();
        } else {
            SwingUtilities.invokeLater(notifier);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    /**
     * Notify all change listeners that a change has occurred.
     */
    protected void fireChangeEvent() {
        // One event is reused for every notification, since its only content is this model as
        // source.
        if (changeEvent == null) {
            changeEvent = new ChangeEvent(this);
        }

        Object[] list = listeners.getListenerList();
        // The list stores class/listener pairs, so the step is 2 and listeners run from last added
        // to first.
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == ChangeListener.class) {
                ((ChangeListener) list[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * The results of building the specification.
     * Results include:
     * <ul>
     * <li>image for the visualization
     * <li>hit information for items in the visualization
     * <li>the preferred size
     * </ul>
     */
    private static class BuildResult {
        private final Image image;
        private final Collection<HitInfo> items;
        private final Dimension preferredSize;

        /**
         * Create a new build results.
         * @param image image for the visualization
         * @param items hit information for items in the visualization
         * @param size the preferred size for the visualization
         */
        BuildResult(final Image image, final Collection<HitInfo> items, final Dimension size) {
            this.image = image;
            this.items = items;
            preferredSize = size;
        }
    }

    /**
     * When the application is done building the specification
     * make the result current on the swing event dispatch thread.
     */
    private class BuildUpdater extends TaskProcessorAdapter {
        /**
         * Make the build result current on the swing event dispatch thread.
         */
        @Override
        public void taskCompleted(final TaskCompletedEvent event) {
            // Completion may be reported off the event dispatch thread. The result is swapped in
            // there so that painting and hit tests see it together with the change event.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Assumes every task completing on this processor returns a BuildResult.
                    currentBuild.set((BuildResult) event.getResult());
                    fireChangeEvent();
                }
            });
        }
    }

    /**
     * Task scheduled on the {@link TaskProcessor} to build the visualization.
     */
    private static class BuildTask extends Task {

        private final VisualizationSpecification specification;
        private final Dimension size;

        /**
         * Create a new Visual build.
         * @param specification the specification to render.
         * @param size the requested size, or <b>null</b> for the default size.
         */
        BuildTask(final VisualizationSpecification specification, final Dimension size) {
            // Cloned so that edits made while the build runs cannot change what it renders.
            this.specification = specification.clone();

            if (size != null) {
                this.size = new Dimension(size);
            } else {
                // use the default size
                this.size = null;
            }
        }

        @Override
        protected Object execute() throws Exception {
            Visualization visualization = VisualizationFactory.getInstance().makeVisualization(specification);

            Dimension size = this.size;

            if (size == null) {
                // use a temp image to get the default size
                BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                FontRenderContext frc = g2d.getFontRenderContext();

                size = new Dimension(visualization.getOutputWidth(frc), visualization.getOutputHeight(frc));

                g2d.dispose();
            }

            // create the image using either the current default size, or the requested size
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = image.createGraphics();
            FontRenderContext frc = g2d.getFontRenderContext();

            // Read before setOutputSize, so the preferred size is the natural size rather than the
            // requested one.
            int width = visualization.getOutputWidth(frc);
            int height = visualization.getOutputHeight(frc);

            visualization.setOutputSize(size.width, size.height);

            Graphics2DProcessor graphics = new Graphics2DProcessor(g2d);
            HitProcessor hitProcessor = new HitProcessor(true, true);
            // The image and the hit areas are made in passes of their own, so the painter skips
            // the invisible items that the hit processor needs.
            visualization.runProcessor(graphics);
            visualization.runProcessor(hitProcessor);

            g2d.dispose();

            return new BuildResult(image, hitProcessor.getItems(), new Dimension(width, height));
        }
    }
}

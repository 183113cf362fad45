package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.util.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * This class does the hard work of building a visualization (using the parent visualization as the
 * functional calls) and caching it. It also runs its own thread so that building does not
 * effect the thread that is running the application.
 * <p/>
 * ComponentBuilders are created and 'attached' to a VisualizationComponentImpl.  Multiple
 * VisualizationComponentImpl's must not be attached to the same builder.
 *
 * @see VisualizationComponentImpl
 */
public class ComponentBuilder implements Runnable {
    private VisualizationComponentImpl component;
    private RefreshThread refreshThread;
    private Visualization vis;
    private volatile ComponentDrawingState drawingState;
    private BufferedImage image;
    private Thread currentBuildThread;
    /**
     * Once set, this makes the build loop in run return. It is set by detachComponent.
     */
    private volatile boolean die = false;
    // image built in original size multiplied by this magnification amount.
    private double magnification = 1; //Magnification of image
    private double originalMagnification = 1;
    // upper bound for the width and height of a built image
    private int MAX_SIZE = 3000;
    private Point imageLocation = new Point(0, 0);

    public ComponentBuilder(VisualizationComponentImpl component, RefreshThread refreshThread) {
        this.component = component;
        this.refreshThread = refreshThread;
        // A new builder starts out needing a build. The thread is created here but only started by
        // startThreadedBuild.
        drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
        vis = component.getVisualization();
        currentBuildThread = new Thread(this, "ComponentBuilderThread");
        currentBuildThread.setPriority(3);
    }

    public BufferedImage getExistingImage() {
        if (drawingState == ComponentDrawingState.IMAGE_NOT_BUILDABLE) {
            return null;
        }
        return image;
    }

    public void setMaxSize(int max) {
        MAX_SIZE = max;
    }

    private void build()
            throws InterruptedException, VisualizationException {
        // While a build is running, getExistingImage keeps returning the previous image.
        drawingState = ComponentDrawingState.IMAGE_BEING_BUILT;
        try {

            Dimension componentSize = component.getSize();
            // Components smaller than 10 pixels are not built at all. The state goes back to
            // needing an update, so a later resize retries.
            if (componentSize.width < 10 || componentSize.height < 10) {
                image = null;
                drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
                return;
            }

            //this pause gives the main thread a chance to let repaint happen
            Thread.sleep(1);
            Dimension visualizationSize = getVisualizationSize(componentSize);
            //Pause again to let main thread raise flag if necessary
            Thread.sleep(1);
            BufferedImage result = buildImage(visualizationSize);
            Log.fine("ComponentBuilder", "build", "Built image of size: " + result.getWidth() + " x " + result.getHeight());
            //OK, ONE more pause to let main thread raise flag before we set image & IMAGE_IS_UPTODATE
            Thread.sleep(1);

            // finally, run this through the component overlay
            component.placeOverlay();

            // Refreshing stays on only while the specification contains an animation.
            setStreamingState();

            // The image is published before the state is marked up to date, so a reader that sees
            // IMAGE_IS_UPTODATE never finds the old image.
            synchronized (this) {
                image = result;
                if (drawingState == ComponentDrawingState.IMAGE_BEING_BUILT) {
                    drawingState = ComponentDrawingState.IMAGE_IS_UPTODATE;
                }
            }

        } catch (VisualizationInterruptedException ve) {
            // An interrupted build is not an error. The state reverts so that run will retry.
            drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
        } catch (VisualizationException ve) { //rethrow error
            // Any other failure marks the image unbuildable, and getExistingImage then returns
            // null until the state is reset.
            drawingState = ComponentDrawingState.IMAGE_NOT_BUILDABLE;
            throw ve;
        }
    }

    /**
     * Builds an image at the visualization's natural size, never smaller than the component,
     * clamped between 5 and MAX_SIZE. Interrupts are reported to the error handler, and in that
     * case null is returned.
     */
    public BufferedImage getOrignalImage() throws VisualizationException {
        Dimension compSize = component.getSize();//get the size of the current view
        BufferedImage orignalImage = null;
        // don't let the image become too big
        Dimension visSize;
        synchronized (vis) {
            // An output size of 0 x 0 is set before the output width and height are read back.
            vis.setOutputSize(0, 0);

            visSize = new Dimension(
                    Math.max(vis.getOutputWidth(), (int) compSize.getWidth()),
                    Math.max(vis.getOutputHeight(), (int) compSize.getHeight())
            );
        }

        if (visSize.width > MAX_SIZE || visSize.height > MAX_SIZE) {
            visSize = new Dimension(
                    Math.min(visSize.width, MAX_SIZE),
                    Math.min(visSize.height, MAX_SIZE)
            );
            vis.setOutputSize(visSize.width, visSize.height);
        }
        if (visSize.width < 5 || visSize.height < 5) {
            visSize = new Dimension(
                    Math.max(visSize.width, 5),
                    Math.max(visSize.height, 5)
            );
            vis.setOutputSize(visSize.width, visSize.height);
        }


        try {
            Thread.sleep(1);
            Thread.sleep(1);
            orignalImage = buildImage(visSize);
            Log.fine("ComponentBuilder", "build", "Built image of size: " + orignalImage.getWidth() + " x " + orignalImage.getHeight());

            Thread.sleep(1);
        } catch (InterruptedException e) {
            component.getErrorHandler().handleThrowable(e);
        }
        return orignalImage;
    }

    /**
     * Stops the build thread and releases every reference. The builder cannot be used after this
     * call.
     */
    public void detachComponent() {
        die = true;
        currentBuildThread.interrupt();
        refreshThread.detachComponent();
        image = null;
        component = null;
        vis = null;
        currentBuildThread = null;
        refreshThread = null;
    }

    public synchronized void invalidateCurrent() {
        this.drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
    }

    /**
     * Returns a Buffered Image containing the appropriate image for the current
     * specification situation. If it doesn't exist it is built synchronously.
     *
     * @return BufferedImage for the current specification
     * @throws VisualizationException any errors encountered during build
     */
    public BufferedImage makeImage()
            throws VisualizationException {
        try {
            // Builds on the calling thread when there is no image yet or the image is stale. An
            // interrupt is reported to the error handler and the existing image, possibly null, is
            // returned.
            if (image == null || drawingState == ComponentDrawingState.IMAGE_NEEDS_UPDATING) {
                //this is a synchronous build
                build();
            }
        } catch (InterruptedException e) {
            component.getErrorHandler().handleThrowable(e);
        }
        return image;
    }

    public void run() {
        while (true) {
            try {
                // Polls every 50 ms and rebuilds whenever the state is IMAGE_NEEDS_UPDATING.
                // Interrupts and build errors both return the loop to polling.
                while (true) {
                    Log.finest("ComponentBuild", "run", "state = " + drawingState); //$NON-NLS-1$ //$NON-NLS-2$
                    while (drawingState == ComponentDrawingState.IMAGE_NEEDS_UPDATING) {
                        if (die) return;

                        //build the image ....
                        Log.info("ComponentBuild", "run", "building");
                        build();
                        component.repaint();
                    }

                    Thread.sleep(50);
                }
            } catch (InterruptedException interruptedException) {
                Log.info("ComponentBuild", "run", "interrupted in mid-build"); //$NON-NLS-1$ //$NON-NLS-2$
                // Restarting after an interrupt depends on this reset: startThreadedBuild
                // interrupts a running build and expects it to rebuild.
                drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
            } catch (VisualizationException ve) {
                component.getErrorHandler().handleThrowable(ve);
            }
        }
    }

    public void startThreadedBuild() {
        // A thread can only be started once, so a live thread is interrupted instead and rebuilds
        // with the new state.
        if (currentBuildThread.isAlive()) {
            Log.info("ComponentBuild", "startBuild", "Currently building; interrupting and will automatically restart");
            currentBuildThread.interrupt();
            drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
        } else {
            Log.info("ComponentBuild", "startBuild", "Starting Build");
            drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
            if (currentBuildThread.getState() == Thread.State.TERMINATED) {
                currentBuildThread = new Thread(this, "ComponentBuilderThread");
                currentBuildThread.setPriority(3);
            }
            currentBuildThread.start();
        }
    }

    private BufferedImage buildImage(Dimension size)
            throws VisualizationException {
        long start = System.currentTimeMillis();

        BufferedImage result = null;
        Log.fine("ComponentBuilder", "buildImage", "start build");

        // The image is magnification times the logical size. For example, 400 x 300 at 1.5 gives
        // 600 x 450 pixels, and the graphics are scaled so that drawing still uses logical
        // coordinates.
        result =
                component.getGraphicsConfiguration().createCompatibleImage(
                        (int) (size.width * magnification),
                        (int) (size.height * magnification),
                        Transparency.TRANSLUCENT);
        Graphics2D g = result.createGraphics();
        g.scale(magnification, magnification);
        //note this sets a transparent non-background color for this image .....
        // ready to be overlayed on the appPanel's background.
        g.setColor(new Color(0, 0, 0, 0));
        // Filling with SrcIn and a fully transparent color clears every pixel to transparent.
        // SrcOver is then restored for normal drawing.
        g.setComposite(AlphaComposite.SrcIn);
        g.fillRect(0, 0, size.width, size.height);
        g.setComposite(AlphaComposite.SrcOver);
        component.applyHints(g);
        // vis is locked so that setting the output size and drawing happen as one step relative to
        // other users of vis.
        synchronized (vis) {
            if (component.isAutoFit()) {
                vis.setOutputSize(size.width, size.height);
            }

            vis.runProcessor(new Graphics2DProcessor(g));
            g.dispose();
        }
        // When the built image differs from the component's size, the preferred size is updated
        // and the parent is laid out again, for example so scroll panes adjust. The build may run
        // off the event thread, so this is done on it.
        if (result.getWidth() != component.getWidth()
                || result.getHeight() != component.getHeight()) {
            final VisualizationComponentImpl target = component;
            final Dimension preferred = new Dimension(result.getWidth(), result.getHeight());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    target.setPreferredSize(preferred);
                    target.invalidate();
                    if (target.getParent() != null) {
                        target.getParent().validate();
                    }
                }
            });
        }
        Log.info("ComponentBuilder", "buildImage", "Build time : " + ((float) (System.currentTimeMillis() - start)) / 1000);//$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    ComponentDrawingState getState() {
        return drawingState;
    }

    /**
     * Determines the target visualization size. Sets the visualization size.
     *
     * @param componentSize the size that will enclose the chart if autofit = true.
     * @return the size used the next time this visualization is 'processed'
     * @throws VisualizationException This theoretically should never happen
     */
    private Dimension getVisualizationSize(Dimension componentSize)
            throws VisualizationException {
        Dimension visSize;
        // With auto-fit on, the chart fills the component. Otherwise the visualization's own size
        // is used, clamped to the range 5 to MAX_SIZE.
        if (component.isAutoFit()) {
            visSize = componentSize;
        } else {
            synchronized (vis) {
                // An output size of -1 x -1 is set before the output width and height are read
                // back.
                vis.setOutputSize(-1, -1);
                visSize = new Dimension(vis.getOutputWidth(), vis.getOutputHeight());
            }
            // don't let the image become too big
            if (visSize.width > MAX_SIZE || visSize.height > MAX_SIZE) {
                visSize = new Dimension(
                        Math.min(visSize.width, MAX_SIZE),
                        Math.min(visSize.height, MAX_SIZE)
                );
                vis.setOutputSize(visSize.width, visSize.height);
            }
            // don't let the image become too small
            if (visSize.width < 5 || visSize.height < 5) {
                visSize = new Dimension(
                        Math.max(visSize.width, 5),
                        Math.max(visSize.height, 5)
                );
                vis.setOutputSize(visSize.width, visSize.height);
            }
        }
        return visSize;
    }

    private void setStreamingState() {
        boolean requiresRefreshing = vis.getSpecification().findDescendantsOfType(AnimationSpecification.class).length > 0;
        refreshThread.setActive(requiresRefreshing);
    }

    public synchronized void setState(ComponentDrawingState state) {
        this.drawingState = state;
    }

    public void setMagnification(double magnification) {
        this.magnification = magnification;
    }

    public double getMagnification() {
        return magnification;
    }

    public void resetMagnification() {
        this.magnification = originalMagnification;
    }

    public double getOriginalMagnification() {
        return this.originalMagnification;
    }

    public void setImageLocation(double x, double y) {
        imageLocation.setLocation(x, y);
    }

    public Point getImageLocation() {
        // A copy is returned so that callers cannot move the stored location.
        return new Point(imageLocation);
    }

    public void resetImageLocation() {
        this.imageLocation.setLocation(0, 0);
    }
}

/*
 * Lets the user move and scale the visualization's image by dragging it, with arrow and restore
 * buttons, with a zoom slider and its plus and minus buttons, and with the mouse wheel. Every move
 * reads and sets the image location or magnification on the shared VisualizationComponentImpl,
 * then repaints or refreshes it. Zoom buttons and the wheel only move the slider. The slider's
 * change listener is the one place that changes magnification and repositions the image around the
 * zoom anchor. The control panel is built in the constructor but attached to the component only on
 * the first setActive call, and specification or size changes switch auto-fit back on.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controller that lets the user pan the image by dragging or with buttons and
 * zoom it with a slider, buttons or the mouse wheel.
 *
 * INTERNAL CLASS.
 *
 */
public class PanAndZoomControler extends AbstractController {

	 /**
     * component obj.
     */
    private PanAndZoomPanel panAndZoomPanel;

    /**
     * start point.
     */
    private Point startPoint = new Point();

    /**
     * component impl.
     */
    private VisualizationComponentImpl componentImpl;

    /**
     * @param component component
     */
    protected PanAndZoomControler(final VisualizationComponent component) {
        super(component, 300);

        // For any other component type the constructor stops here, leaving componentImpl and
        // panAndZoomPanel null; setActive then adds no panel and getComponent returns null.
        if (!(component instanceof VisualizationComponentImpl)) {
            return;
        }

        componentImpl = (VisualizationComponentImpl) component;

        // componentImpl must be assigned before the panel is built, because ZoomPanel's
        // constructor registers its wheel listener on componentImpl's JComponent.
        panAndZoomPanel = new PanAndZoomPanel();

        init();
    }

    /**
     * initial panAndZoomPanel & its move listener,
     */
    private void init() {
    	 panAndZoomPanel.setOpaque(false);
         // Auto-fit starts enabled; the specification and resize callbacks below turn it on again
         // after each change.
         component.setAutoFit(true);
         component.addListener(this);
    }

    /**
     * Records where a drag begins; mouseDragged measures each step from this point and then moves
     * it forward.
     */
    @Override
    public void mousePressed(MouseEvent e) { startPoint.setLocation(e.getPoint()); }

    /**
     * Ends the drag by restoring the default cursor that mouseDragged replaced with a hand.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        componentImpl.getJComponent().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Moves the image by the pointer's movement since the last drag event, refusing a step on an
     * axis that would pull the left or top edge past zero or bring the right or bottom edge inside
     * the component. Example: image 800 wide in a 500-wide component at x = -290, dragged 20 px
     * left: newX = -310, and -310 + 800 = 490 < 500, so x stays -290 for this event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        JComponent jcomp = componentImpl.getJComponent();
        jcomp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Per-event deltas, because startPoint is moved to the current point at the end of every
        // drag event.
        double xSpace = e.getX() - startPoint.getX();
        double ySpace = e.getY() - startPoint.getY();

        Dimension imageDimension = getImageDimension();

        // Without an image size the image stays put, though the hand cursor is already set.
        if (imageDimension == null) {
            return;
        }

        double newX = componentImpl.getImageLocation().getX() + xSpace;
        double newY = componentImpl.getImageLocation().getY() + ySpace;

        Dimension dim = jcomp.getSize();

        // A rightward step is refused once the left edge would sit right of the component's
        // origin; leftward steps stay allowed.
        if (newX > 0 && xSpace > 0) {
            newX = componentImpl.getImageLocation().getX();
        }

        if (newY > 0 && ySpace > 0) {
            newY = componentImpl.getImageLocation().getY();
        }

        // A leftward step is refused once the right edge would come inside the component's width;
        // because the old x is kept, the last partial step short of the edge is dropped too.
        if ((newX + imageDimension.getWidth() < dim.getWidth()) && xSpace < 0) {
            newX = componentImpl.getImageLocation().getX();
        }

        if ((newY + imageDimension.getHeight() < dim.getHeight()) && ySpace < 0) {
            newY = componentImpl.getImageLocation().getY();
        }

        componentImpl.setImageLocation(newX, newY);
        jcomp.repaint();
        // Advancing the start point keeps the next delta incremental; without it each event would
        // add the whole distance since the press and the image would run away from the pointer.
        startPoint.setLocation(e.getPoint());
    }

    /**
     * return image width and height.
     *
     * @return dimension
     */
    private Dimension getImageDimension() {
        // Uses the visualization's JComponent as the ImageObserver; AWT reports -1 for a width or
        // height not yet known. A VisualizationException from getImage yields null, which the drag
        // handler treats as a reason to leave the image unmoved.
        Dimension imageDimension;

        try {
            JComponent jcomp = componentImpl.getJComponent();
            int wid = componentImpl.getImage().getWidth(jcomp);
            int hei = componentImpl.getImage().getHeight(jcomp);
            imageDimension = new Dimension(wid, hei);
        } catch (VisualizationException e1) {
            imageDimension = null;
        }

        return imageDimension;
    }

    @Override
    public JComponent getComponent() {
        // Null when the constructor was given a component other than VisualizationComponentImpl.
        return panAndZoomPanel;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (panAndZoomPanel != null) {
            // The panel is attached on the first call whatever the active value, so even
            // setActive(false) adds it, hidden; later calls find it parented and only toggle
            // visibility.
            if (panAndZoomPanel.getParent() == null) {
                component.getJComponent().add(panAndZoomPanel, BorderLayout.WEST);
            }
            panAndZoomPanel.setPanVisible(active);
            panAndZoomPanel.setZoomVisible(active);
        }
    }

    /**
     * Any change to the specification re-enables auto-fit; replacement and resize do the same
     * below.
     */
    public void specificationChanged(SpecificationChangeEvent event) {
        component.setAutoFit(true);
    }

    public void specificationWasReplaced() {
        component.setAutoFit(true);
    }

    @Override
    public void sizeChanged() {
        // The base class handles the resize first, then auto-fit is turned back on.
        super.sizeChanged();
        component.setAutoFit(true);
    }

    /**
     * Transparent container stacking the pan cross above the zoom column; setActive shows or hides
     * both halves together.
     */
    private class PanAndZoomPanel extends JPanel {

        /**
         * pan panel.
         */
        private PanPanel panPanel = null;

        /**
         * zoom panle.
         */
        private ZoomPanel zoomPanel = null;

        /**
         * constructor.
         */
        private PanAndZoomPanel() {
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            panPanel = new PanPanel();
            zoomPanel = new ZoomPanel();
            add(panPanel);
            add(zoomPanel);
            // Fixed position 15,15 and size 64x320 in the parent; these bounds hold only while the
            // parent's layout manager does not reposition the panel.
            setBounds(15, 15, 64, 320);
        }

        /**
         * pan visible.
         *
         * @param b ture/false.
         */
        public void setPanVisible(boolean b) { panPanel.setVisible(b); }

        /**
         * zoom visible.
         *
         * @param b true/false.
         */
        public void setZoomVisible(boolean b) { zoomPanel.setVisible(b); }
    }

    /**
     * Cross of icon buttons: left and right around an up, restore, down column. Each arrow shifts
     * the image by SPACE pixels, clamps it so no gap opens on the side it moves away from, then
     * refreshes the component.
     */
    private class PanPanel extends JPanel {
    	
        private static final String DOWN = "down.png";
        private static final String UP = "up.png";
        private static final String LEFT = "left.png";

        private static final String RIGHT = "right.png";

        private static final String RESTORE = "restore.png";
        
        /**
         * Pan step in pixels per button click.
         */
        private static final int SPACE = 20;

        private JButton upBtn = new JButton();

        private JButton downBtn = new JButton();

        private JButton rightBtn = new JButton();
        
        private JButton leftBtn = new JButton();

        private JButton restoreBtn = new JButton();

        public PanPanel() {
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            initButton();
        }

        /**
         * Icons, borders, layout, then listeners; every step works on the button fields, which
         * already exist when the constructor runs.
         */
        private void initButton() {
            setButtonIcons();
            setButtonBorder();
            layoutButton();
            addButtonAction();
        }
        
        private void setButtonBorder() {
        	upBtn.setBorder(BorderFactory.createEmptyBorder());
            downBtn.setBorder(BorderFactory.createEmptyBorder());
            leftBtn.setBorder(BorderFactory.createEmptyBorder());
            rightBtn.setBorder(BorderFactory.createEmptyBorder());
            restoreBtn.setBorder(BorderFactory.createEmptyBorder());
        }

        private void setButtonIcons() {
            setButtonIcon(UP);
            setButtonIcon(DOWN);
            setButtonIcon(LEFT);
            setButtonIcon(RIGHT);
            setButtonIcon(RESTORE);
        }

        private void setButtonIcon(String name) {
            // Icons are looked up as images/<name> through the system class loader.
            URL url = ClassLoader.getSystemClassLoader().getResource("images/" + name);
            Image img = Toolkit.getDefaultToolkit().createImage(url);
            ImageIcon icon = new ImageIcon(img);
            // The name picks the button; a name matching no constant sets no icon.
            if (UP.equals(name)) {
                upBtn.setIcon(icon);
            } else if (DOWN.equals(name)) {
                downBtn.setIcon(icon);
            } else if (LEFT.equals(name)) {
                leftBtn.setIcon(icon);
            } else if (RIGHT.equals(name)) {
                rightBtn.setIcon(icon);
            } else if (RESTORE.equals(name)) {
                restoreBtn.setIcon(icon);
            }
        }

        /**
         * The middle column holds up, restore and down, flanked by left and right in this panel's
         * horizontal box.
         */
        private void layoutButton() {
            JPanel midPanle = new JPanel();
            midPanle.setBorder(BorderFactory.createEmptyBorder());
            midPanle.setLayout(new BoxLayout(midPanle, BoxLayout.Y_AXIS));
            midPanle.add(upBtn);
            midPanle.add(restoreBtn);
            midPanle.add(downBtn);
            midPanle.setOpaque(false);
            add(leftBtn);
            add(midPanle);
            add(rightBtn);
        }

        private void addButtonAction() {
        	upBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    upActionPerformed();
                }
            });

            downBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    downActionPerformed();
                }
            });

            leftBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    leftActionPerformed();
                }
            });

            rightBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rightActionPerformed();
                }
            });

            restoreBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    restoreActionPerformed();
                }
            });
        }

        /**
         * Raises y by SPACE to show more of the image's top, never past 0, so no gap opens above
         * it. Example: y = -15 gives 5, clamped to 0.
         */
        private void upActionPerformed() {
            Point oldPoint = componentImpl.getImageLocation();
            double newY = oldPoint.getY() + SPACE;
            if (newY > 0) {
            	newY = 0;
            }

            componentImpl.setImageLocation(oldPoint.getX(), newY);
            componentImpl.refresh();
        }

        /**
         * Lowers y by SPACE to show more of the bottom; if the bottom edge would rise inside the
         * component, y snaps to componentHeight - imageHeight, or to 0 when the image is shorter
         * than the component. Example: image 600, component 500, y = -90: -110 + 600 = 490 < 500,
         * so y becomes -100.
         */
        private void downActionPerformed() {
        	Dimension imageDimension = getImageDimension();

            // Without an image size the button does nothing.
            if (imageDimension == null) {
                return;
            }

            Dimension dim = componentImpl.getJComponent().getSize();
            Point oldPoint = componentImpl.getImageLocation();
            double newY = oldPoint.getY() - SPACE;
            if ((newY + imageDimension.getHeight()) < dim.getHeight()) {
                newY = dim.getHeight() - imageDimension.getHeight();
                if (newY > 0) {
                    newY = 0;
                }
            }

            componentImpl.setImageLocation(oldPoint.getX(), newY);
            componentImpl.refresh();
        }

        /**
         * Same as up on the x axis: x grows by SPACE and is capped at 0.
         */
        private void leftActionPerformed() {
            Point oldPoint = componentImpl.getImageLocation();
            double newX = oldPoint.getX() + SPACE;
            if (newX > 0) {
            	newX = 0;
            }

            componentImpl.setImageLocation(newX, oldPoint.getY());
            componentImpl.refresh();
        }

        /**
         * Mirror of down on the x axis; an image narrower than the component ends at x = 0.
         */
        private void rightActionPerformed() {
        	Dimension imageDimension = getImageDimension();

            if (imageDimension == null) {
                return;
            }

            Dimension dim = componentImpl.getJComponent().getSize();
            Point oldPoint = componentImpl.getImageLocation();
            double newX = oldPoint.getX() - SPACE;
            if ((newX + imageDimension.getWidth()) < dim.getWidth()) {
                newX = dim.getWidth() - imageDimension.getWidth();
                if (newX > 0) {
                    newX = 0;
                }
            }

            componentImpl.setImageLocation(newX, oldPoint.getY());
            componentImpl.refresh();
        }

        /**
         * Hands back to the component to put the image at its default location.
         */
        private void restoreActionPerformed() {
        	componentImpl.resetImageLocation();
        	componentImpl.refresh();
        }
        
        /**
         * return image width and height.
         *
         * @return dimension
         */
        private Dimension getImageDimension() {
            // Same rule as the outer getImageDimension: null when getImage throws, so down and
            // right then do nothing.
            Dimension imageDimension;

            try {
                JComponent jcomp = componentImpl.getJComponent();
                int wid = componentImpl.getImage().getWidth(jcomp);
                int hei = componentImpl.getImage().getHeight(jcomp);
                imageDimension = new Dimension(wid, hei);
            } catch (VisualizationException e1) {
                imageDimension = null;
            }

            return imageDimension;
        }
        
    }

    /**
     * Zoom column of plus button, vertical slider and minus button. stateChanged turns each
     * settled slider change into a magnification step of zoomPercent per tick and moves the image
     * so the point at mousePosition stays roughly in place.
     */
    private class ZoomPanel extends JPanel implements MouseListener, MouseWheelListener, ChangeListener {

        /**
         * path of zoom in icon.
         */
        private static final String ZOOMIN = "zoomin.png";

        /**
         * path of zoom out icon.
         */
        private static final String ZOOMOUT = "zoomout.png";

        /**
         * control zoom in & zoom out.
         */
        private JSlider zoomJSlider = new JSlider(JSlider.VERTICAL);

        /**
         * zoom in button.
         */
        private JButton zoominBtn = new JButton();

        /**
         * zoom out button.
         */
        private JButton zoomoutBtn = new JButton();

        /**
         * last handled slider value.
         */
        private int lastValueOfSlider;
        
        /**
         * zoom limted value.
         */
        private double maxValueOfMagnification = 2;
        /**
         * Magnification is kept inside these limits; together with zoomPercent they also size the
         * slider.
         */
        private double minValueOfMagnification = 1;

        /**
         * zoom gap.
         */
        private double zoomPercent = 0.1;

        /**
         * magnification.
         */
        private double magnification = 1;

        /**
         * mouse position.
         */
        private Point mousePosition = new Point();

        /**
         * constructor.
         */
        public ZoomPanel() {
            setOpaque(false);
            setLayout(new FlowLayout(FlowLayout.CENTER));
            init();
        }

        /**
         * initial obj.
         */
        private void init() {
            initJSlider();
            setButtonIcons();
            setComponentBorder();
            layoutUI();
            addAction();
        }

        /**
         * initial JSlider.
         */
        private void initJSlider() {
            // Slider range is 1 + (int)((2 - 1) / 0.1) = 11, so positions 1..11 map to
            // magnifications 1.0..2.0 in steps of 0.1; changing the limits or step changes the
            // tick count.
            int minValue = 1;
            int maxValue = minValue + (int)((maxValueOfMagnification - minValueOfMagnification) / zoomPercent);
            int initValue = minValue;
            // lastValueOfSlider starts at the initial value, and the slider gets its listener only
            // later in addAction, so this setValue triggers no zoom.
            lastValueOfSlider = initValue;

            zoomJSlider.setMinimum(minValue);
            zoomJSlider.setMaximum((int) maxValue);
            zoomJSlider.setValue((int) initValue);
            zoomJSlider.setCursor(new Cursor(Cursor.HAND_CURSOR));
            zoomJSlider.setOpaque(false);
            zoomJSlider.setMinorTickSpacing(1);
            zoomJSlider.setPaintTicks(true);
            // Snapping keeps the value on whole ticks, so each tick is exactly one zoomPercent
            // step.
            zoomJSlider.setSnapToTicks(true);
        }

        /**
         * add all lisener.
         */
        private void addAction() {
            zoomJSlider.addChangeListener(this);
            zoominBtn.addMouseListener(this);
            zoomoutBtn.addMouseListener(this);
            // The wheel listener goes on the visualization's own JComponent, so wheel events over
            // the image, not over this panel, zoom it.
            if (componentImpl.getJComponent() != null) {
                componentImpl.getJComponent().addMouseWheelListener(this);
            }
        }

        /**
         * set component border.
         */
        private void setComponentBorder() {
        	zoominBtn.setBorder(BorderFactory.createEmptyBorder());
            zoomoutBtn.setBorder(BorderFactory.createEmptyBorder());
            zoomJSlider.setBorder(BorderFactory.createEmptyBorder());
        }

        /**
         * set all button icons.
         */
        private void setButtonIcons() {
            setButtonIcon(ZOOMIN);
            setButtonIcon(ZOOMOUT);
        }

        /**
         * layout all ui.
         */
        private void layoutUI() {
            add(zoominBtn);
            add(zoomJSlider);
            add(zoomoutBtn);
        }

        /**
         * set icon by filename.
         *
         * @param name file name.
         */
        private void setButtonIcon(String name) {
            URL url = ClassLoader.getSystemClassLoader().getResource("images/" + name);
            Image img = Toolkit.getDefaultToolkit().createImage(url);
            ImageIcon icon = new ImageIcon(img);
            if (ZOOMIN.equals(name)) {
                zoominBtn.setIcon(icon);
            } else if (ZOOMOUT.equals(name)) {
                zoomoutBtn.setIcon(icon);
            }
        }

        /**
         * calculate image location.
         * @param amount edited value of zoom
         *
         * @return point.
         */
        private Point calculateLocation(int amount) {
            // Called after stateChanged has applied the new magnification and refreshed, so the
            // image size is read after that update. The image origin's offset from mousePosition
            // is scaled by amount * zoomPercent / magnification, then clamped as in panning.
            // Example: x = -100, anchor x = 200, amount 1, magnification 1.5: modified ≈ 0.0667,
            // newX = -100 + (-300 * 0.0667) = -120.
            JComponent c = componentImpl.getJComponent();
            Dimension size = c.getSize();
            double componentWidth = size.getWidth();
            double componentHeight = size.getHeight();
            try {
                Image image = componentImpl.getImage();
                if (image == null) {
                    // With no image there is no location to compute.
                    return null;
                }

                int newImageWidth = image.getWidth(c);
                int newImageHeight = image.getHeight(c);
                Point location = componentImpl.getImageLocation();

                double locationX = location.getX();
                double locationY = location.getY();

                double newLocationX;
                double newLocationY;

                double modified = amount * zoomPercent / magnification;

                if (mousePosition == null) {
                    newLocationX = 0;
                    newLocationY = 0;
                } else {
                    newLocationX = locationX + (locationX - mousePosition.getX()) * modified;
                    newLocationY = locationY + (locationY - mousePosition.getY()) * modified;
                }

                // A positive x, or any negative x when the image fits the width, snaps to 0, so a
                // narrow image stays at the left edge.
                if (newLocationX > 0 || (newLocationX < 0 && newImageWidth <= componentWidth)) {
                    newLocationX = 0;
                }

                // Otherwise a right edge that would sit inside the component is pulled out to it.
                // Example: width 500, image 700, x = -250: 450 < 500, so x = -200.
                if (newLocationX < 0 && (newImageWidth + newLocationX) < componentWidth) {
                    newLocationX = componentWidth - newImageWidth;
                }

                // Same two rules on the y axis.
                if (newLocationY > 0 || (newLocationY < 0 && newImageHeight <= componentHeight)) {
                    newLocationY = 0;
                }

                if (newLocationY < 0 && (newImageHeight + newLocationY) < componentHeight) {
                    newLocationY = componentHeight - newImageHeight;
                }

                Point newLocation = new Point();
                newLocation.setLocation(newLocationX, newLocationY);
                return newLocation;
            } catch (VisualizationException e1) {
                // If the image cannot be fetched, it goes back to the origin.
                return new Point(0, 0);
            }
        }

        /**
         * compute transform, refresh center point, set new magnification and
         * refresh component.
         *
         * @param e change event
         */
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof JSlider) {
                JSlider source = (JSlider) e.getSource();
                // Events are skipped while the knob is still being dragged, so a drag applies one
                // zoom when released.
                if (!source.getValueIsAdjusting()) {
                    int currentValue = (int) source.getValue();
                    // The step is the difference from the last handled value, so a jump from 3 to
                    // 6 changes magnification by 3 * 0.1 = 0.3 in one go.
                    int amount = currentValue - lastValueOfSlider;
                    lastValueOfSlider = currentValue;

                    magnification = magnification + amount * zoomPercent;
                    // Keeps magnification within its limits whatever step arrives.
                    if (magnification < minValueOfMagnification) {
                        magnification = minValueOfMagnification;
                    }
                    if (magnification > maxValueOfMagnification) {
                        magnification = maxValueOfMagnification;
                    }

                    // Magnification is applied and the component refreshed before
                    // calculateLocation reads the image size and repositions the image.
                    setMagnification(magnification);
                    componentImpl.refresh();

                    Point p = calculateLocation(amount);
                    setImageLocation(p);
                }
            }
        }

        /**
         * set new location and refresh.
         *
         * @param point point
         */
        private void setImageLocation(final Point point) {
            // Every location change refreshes, so one slider step refreshes twice: once for
            // magnification and once for position.
            componentImpl.setImageLocation(point.getX(), point.getY());
            componentImpl.refresh();
        }

        /**
         * set new magnification.
         *
         * @param currentSize new magnification
         */
        private void setMagnification(final double currentSize) { componentImpl.setMagnification(currentSize); }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        /**
         * compute and set mouse position.
         */
        private void setPoint() {
            // Button zooms anchor on the centre of the visualization's parent container, e.g. a
            // 600x400 parent gives (300, 200).
            JComponent c = componentImpl.getJComponent();
            Dimension size = c.getParent().getSize();
            mousePosition.setLocation(size.getWidth()/2, size.getHeight()/2);
        }

        /**
         * Buttons move the slider one tick from the last handled value, and stateChanged does the
         * zoom; at either end the slider keeps its value inside its range, so no change event and
         * no zoom follow.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getSource() == zoominBtn) {
                setPoint();
                zoomJSlider.setValue(lastValueOfSlider + 1);
            } else if (e.getSource() == zoomoutBtn) {
                setPoint();
                zoomJSlider.setValue(lastValueOfSlider - 1);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (e.getSource() == zoomJSlider) {
                setPoint();
            }
        }

        public void mouseMoved(MouseEvent e) {
            if (e.getSource() == zoomJSlider) {
                setPoint();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.
         * MouseWheelEvent)
         */
        public void mouseWheelMoved(MouseWheelEvent e) {
            // The pointer becomes the zoom anchor, so the image zooms about the point under the
            // mouse.
            mousePosition.setLocation(e.getPoint());
            // Direction comes from the rotation sign (positive, toward the user, zooms out) and
            // size from the platform scroll amount. Example: scroll amount 3 with rotation -1
            // moves the slider up 3 ticks, adding 0.3 to the magnification.
            int amount = e.getScrollAmount();
            if (e.getWheelRotation() > 0) {
                amount = -amount;
            }
            zoomJSlider.setValue(lastValueOfSlider + amount);
        }

    }

}

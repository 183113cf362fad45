/*
 * Turns a horizontal JSlider into a range control: the start handle sits at the slider value, the
 * end handle at value plus extent, and a bar joins them. The thumb rectangle spans both handles,
 * so the geometry is recalculated on every paint and resize. Painting narrows that rectangle to
 * one handle at a time and draws each with a boxed label. A custom track listener decides on press
 * whether the start handle, the end handle or the middle was hit, and then reshapes the value and
 * extent on drag.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * UI for a paired slider.
 * 
 * This is not a complete implementation.
 *
 */
public class DoubleSliderUI extends BasicSliderUI {
    
    /**
     * Width in pixels of each handle and the smallest track buffer.
     */
    private static final int SIZE = 13;

    /**
     * ctor
     * 
     * @param slider The JSlider to represent into this object
     * @see javax.swing.plaf.basic.BasicSliderUI#BasicSliderUI(JSlider)
     */
    public DoubleSliderUI (JSlider slider) {
        super (slider);
    }
    
    protected void installDefaults (JSlider slider) {
        super.installDefaults(slider);
        slider.setPaintLabels(true);
        slider.setPaintTrack(true);
        slider.setPaintTicks (true);
        slider.setOrientation (JSlider.HORIZONTAL);
        slider.setFont (
                new JLabel().getFont().deriveFont (10f));
    }
    
    protected void installListeners (JSlider slider) {
        // Assigned before super.installListeners so the superclass registers this listener for
        // mouse and motion events instead of the default one.
        trackListener = new DoubleSliderTrackListener();
        super.installListeners(slider);
        slider.addComponentListener (new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                // Thumb width depends on pixel positions, so a resize must rebuild the geometry
                // before repainting.
                calculateGeometry();
                slider.repaint();
            } 
        })
                ;
    }

    /**
     * Always draws horizontal ticks, starting at the minimum and stepping by the spacing up to the
     * maximum. The translate at the end undoes the one before the loops.
     */
    public void paintTicks(Graphics g) {
        Rectangle tickBounds = tickRect;
        
        if ( slider.isEnabled() ) {
            g.setColor(Color.black);
        } else {
            g.setColor (slider.getBackground().darker());
        }
        
        g.translate( 0, tickBounds.y );
        
        if ( slider.getMinorTickSpacing() > 0 ) {
            int value = slider.getMinimum();
            int xPos = 0;

            while ( value <= slider.getMaximum() ) {
                xPos = xPositionForValue(value);

                paintMinorTickForHorizSlider(g, tickBounds, xPos);

                value += slider.getMinorTickSpacing();
            }
        }
        
        if ( slider.getMajorTickSpacing() > 0 ) {
            int value = slider.getMinimum();
            int xPos = 0;

            while ( value <= slider.getMaximum() ) {
                xPos = xPositionForValue(value);

                paintMajorTickForHorizSlider(g, tickBounds, xPos );

                value += slider.getMajorTickSpacing();
            }
        }

        g.translate( 0, -tickBounds.y );
    }
    
    /**
     * Both labels at 40 and 30 pixels give 40 / 2 = 20, which beats SIZE; with no labels the
     * buffer is never less than 13.
     */
    protected void calculateTrackBuffer() {
        Component highLabel = getHighestValueLabel();
        Component lowLabel = getLowestValueLabel();

        if (lowLabel != null && highLabel != null) {
            //
            // If both low and high labels are visible, take half of the maximum of 
            // their respective widths
            //
            trackBuffer = Math.max (highLabel.getBounds().width, lowLabel.getBounds().width) / 2;
        }
        trackBuffer = Math.max(trackBuffer, SIZE);
    }
    
    protected void calculateThumbLocation() {
        super.calculateThumbLocation();
        // Moves the rectangle 6 pixels left of the value's position, so the 13-pixel start handle
        // sits about centred on it.
        thumbRect.x = xPositionForValue( slider.getValue() ) - 6;
        thumbRect.y = trackRect.y;
    }
    
    /**
     * Width is the pixel span from value to value plus extent, plus one handle. For example,
     * positions 50 and 150 give 100 + 13 = 113.
     */
    protected Dimension getThumbSize() {
        int x0 = xPositionForValue (slider.getValue());
        int x1 = xPositionForValue (slider.getValue() + slider.getExtent());
        return new Dimension ((x1 - x0) + SIZE, 13);
    }
    
    public void paintTrack(Graphics g) {
        super.paintTrack(g);
        if ( slider.isEnabled() ) {
            g.setColor (new Color (0,0,255, 180));
        } else {
            g.setColor (slider.getBackground().darker());
        }
        int center = trackRect.y + (trackRect.height / 2);
        // Draws a 2-pixel bar at the track's vertical centre across the whole thumb rectangle,
        // joining the two handles.
        g.fillRect (thumbRect.x, center, thumbRect.width, 2);
    }
    
    public void paint(Graphics g, JComponent c) {
        // Value and extent can change without a geometry pass, so the thumb's size and place are
        // recomputed before each paint.
        calculateGeometry();
        super.paint(g, c);
    }
    
    public void paintThumb(Graphics g) {
        // The end handle is drawn first, and only when the extent is positive, so the start handle
        // paints on top of it. The full rectangle is restored afterwards because other code reads
        // it.
        Rectangle t = thumbRect;
        int extent = slider.getExtent();
        if ( extent > 0 ) {
            thumbRect = new Rectangle (t.x + t.width - SIZE, t.y, SIZE, t.height);
            doPaintThumb ((Graphics2D) g, slider.getValue() + extent);
        }
        thumbRect = new Rectangle (t.x, t.y, SIZE, t.height);
        doPaintThumb ((Graphics2D) g, slider.getValue());
        thumbRect = t;
    }
    
    protected void calculateContentRect() {
        super.calculateContentRect();
        // Reserves 20 pixels at the top of the content area.
        contentRect.y += 20;
        contentRect.height -= 20;
    }
    
    private void doPaintThumb (Graphics2D g, int at) {
        // Paints the standard thumb into whatever one-handle rectangle paintThumb has set. The
        // cast needs the slider to be a DoubleSlider.
        super.paintThumb(g);
        String value = ((DoubleSlider) slider).getLabelFor (at);

        BoxDecoration boxDecoration = new BoxDecoration();
        boxDecoration.setBorderColor (new Color (0,0,120));
        boxDecoration.setFillPaint (getHighlightColor());
        boxDecoration.setPadding (new float[] {1f,0f,1f,0f});
        boxDecoration.setMargin (new float[] {0f,0f,0f,2f});
        TextContext context = new TextContext (slider.getFont(), 
                slider.getLocale(), boxDecoration);

        PositionedText text = PositionedText.makeAroundShape(value, context, null, 0.0, new Double(0.0), 
                thumbRect);

        text.draw (new G2DTextDrawer(g), getFocusColor());
    }
    
    private class DoubleSliderTrackListener extends TrackListener {
        /**
         * -1 means the start handle is held, 1 the end handle, 0 the middle, and 2 a press outside
         * the thumb.
         */
        private int draggingWhat;
        private int originalExtent;
        /**
         * Press position and extent captured on pressing the end handle, so each drag measures
         * from where the drag began.
         */
        private int originalDown;
        
        public void mouseDragged (MouseEvent e) {
            if (!slider.isEnabled()) {
                return;
            }
            
            currentMouseX = e.getX();
            currentMouseY = e.getY();
            if (draggingWhat == 2) {
                return;
            }

            slider.setValueIsAdjusting(true);
            int halfThumbWidth = SIZE / 2;
            int thumbLeft = e.getX() - offset;
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);

            // Clamps the handle's left edge so its centre stays within the track.
            thumbLeft = Math.max( thumbLeft, trackLeft - halfThumbWidth );
            thumbLeft = Math.min( thumbLeft, trackRight - halfThumbWidth );
            int oldValue = slider.getValue();
            if (draggingWhat == -1) {
                setThumbLocation( thumbLeft, thumbRect.y );
                int newValue = valueForXPosition( thumbLeft + halfThumbWidth );
                // Raising the value shrinks the extent first, so value plus extent never passes
                // the maximum. Lowering sets the value first. Either way the upper end stays put:
                // value 20 and extent 30 dragged to 25 gives extent 25 and an upper end still at
                // 50.
                if (newValue > oldValue) {
                    slider.setExtent (slider.getExtent() - newValue + oldValue);
                    slider.setValue(newValue);
                } else if (newValue < oldValue) {
                    slider.setValue (newValue);
                    slider.setExtent (slider.getExtent() - newValue + oldValue);
                }

            } else if (draggingWhat == 1) {
                // The end handle changes only the extent, measured from the press point rather
                // than from the last event.
                int delta = getDelta(e.getX() - originalDown);
                slider.setExtent (originalExtent + delta);
            } else {
                setThumbLocation( thumbLeft, thumbRect.y );
                // Dragging the middle moves the value and leaves the extent alone, so the whole
                // range shifts.
                slider.setValue(valueForXPosition(thumbLeft + halfThumbWidth));
            }
            calculateGeometry();
            slider.repaint();
        }
        
        public int getDelta (int pixels) {
            int minValue = slider.getMinimum();
            int maxValue = slider.getMaximum();
            int trackLength = trackRect.width;
            double valueRange = ((double) maxValue) - minValue;
            double valuePerPixel = valueRange / trackLength;
            
            // Scales pixels by value range over track width and truncates toward zero. A range of
            // 100 on 200 pixels gives 0.5 per pixel, so 7 pixels gives 3.
            return (int) (valuePerPixel * pixels);
        }

        public void mousePressed (MouseEvent e) {
            if ( thumbRect.contains( e.getX(), e.getY() )) {
                if ( !slider.isEnabled() ) {
                    return;
                }
                
                currentMouseX = e.getX();
                currentMouseY = e.getY();
                
                if ( slider.isRequestFocusEnabled() ) {
                    slider.requestFocus();
                }
                
                Rectangle startArea = new Rectangle (thumbRect.x, thumbRect.y, SIZE, 
                        thumbRect.height);
                Rectangle endArea = new Rectangle (thumbRect.x + thumbRect.width 
                        - SIZE, thumbRect.y, SIZE, thumbRect.height);
                
                // The start area is tested first, so when the thumb is a single handle wide
                // (extent zero) a press always grabs the start.
                if (startArea.contains (currentMouseX, currentMouseY)) {
                    offset = currentMouseX - thumbRect.x;
                    draggingWhat = -1;
                } else if (endArea.contains (currentMouseX, currentMouseY)) {
                    offset = currentMouseX - thumbRect.x;
                    originalExtent = slider.getExtent();
                    originalDown = e.getX();
                    draggingWhat = 1;
                } else {
                    draggingWhat = 0;
                    super.mousePressed(e);
                }
            } else {
                // 2 marks a press outside the thumb, which does not drag anything.
                draggingWhat = 2;
                super.mousePressed(e);
            }
        }
    }
}

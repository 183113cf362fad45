/*
 * Draws and drives a horizontal range slider for DoubleSlider. The thumb rectangle stretches from
 * the low value's x position to the high value's, plus one handle width, and paintThumb paints a
 * SIZE-wide handle with a boxed label at each end. Geometry is recalculated on every paint and
 * resize, because the thumb's width follows the value and extent. A custom track listener records
 * on mouse press whether the low handle, high handle, middle or track was hit, and drags then
 * change the value, the extent or both.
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
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

public class DoubleSliderUI extends BasicSliderUI {
	/**
	 * Width and height of each handle in pixels; also the minimum track buffer.
	 */
	private static final int SIZE = 13;
	
    public DoubleSliderUI(JSlider jSlider) {
        super(jSlider);
    }

	/**
	 * Forces labels, ticks and track on and sets a horizontal orientation, whatever the slider was
	 * created with. paintTicks and the drag code both assume horizontal.
	 */
	protected void installDefaults(JSlider slider) {
		super.installDefaults(slider);
		slider.setPaintLabels(true);
		slider.setPaintTrack(true);
		slider.setPaintTicks(true);
		slider.setOrientation(SwingConstants.HORIZONTAL);
		slider.setFont(new JLabel().getFont().deriveFont(10.0f));
	}

	@Override
	protected void installListeners(final JSlider slider) {
		// Assigned before super.installListeners, which registers the trackListener field with the
		// slider, so this range-aware listener receives the mouse events.
		trackListener = new DoubleSliderTrackListener();
		super.installListeners(slider);
		slider.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				calculateGeometry();
				slider.repaint();
			}
		});		
	}

    /**
     * Draws horizontal tick marks only. The graphics origin is moved to the tick row and restored
     * at the end.
     */
    public void paintTicks(Graphics g) {
        Rectangle tickBounds = tickRect;
        if(slider.isEnabled())
        	g.setColor(Color.black);
        else 
        	g.setColor(slider.getBackground().darker());
        g.translate(0, tickBounds.y);
        int value = slider.getMinimum();
        if(slider.getMinorTickSpacing() > 0)
	        while(value <= slider.getMaximum()) {
	        	int x = xPositionForValue(value);
	            paintMinorTickForHorizSlider(g, tickBounds, x);
	            value += slider.getMinorTickSpacing();
	        }
        if(slider.getMajorTickSpacing() > 0) {
        	value = slider.getMinimum();
        	while(value <= slider.getMaximum()) {
        		int x = xPositionForValue(value);
        		paintMajorTickForHorizSlider(g, tickBounds, x);
        		value += slider.getMajorTickSpacing();
        	}
        }
        g.translate(0, -tickBounds.y);
    }

	
	/**
	 * Half the wider end label keeps the end labels within the slider. SIZE is the floor, so a
	 * handle at either end still fits.
	 */
	protected void calculateTrackBuffer() {
		Component highLabel = getHighestValueLabel();
		Component lowLabel = getLowestValueLabel();
		if (lowLabel != null && highLabel != null) 
			trackBuffer = Math.max(highLabel.getBounds().width, lowLabel.getBounds().width) / 2;
		trackBuffer = Math.max(trackBuffer, SIZE);
	}
	
	/**
	 * Centres the low handle on the value's x position and aligns its top with the track.
	 */
	protected void calculateThumbLocation() {
		super.calculateThumbLocation();
		thumbRect.x = xPositionForValue(slider.getValue()) - SIZE / 2;
		thumbRect.y = trackRect.y;
	}

	/**
	 * The width spans both ends: low at x=40 and high at x=100 give 60 + 13 = 73 pixels, so the
	 * thumb rectangle covers both handles and the gap between them.
	 */
	protected Dimension getThumbSize() {
		int low = xPositionForValue(slider.getValue());
		int high = xPositionForValue(slider.getValue() + slider.getExtent());
		return new Dimension(high - low + SIZE, SIZE);
	}
	
	/**
	 * A 2-pixel translucent bar across the thumb width marks the selected range at the track's
	 * vertical centre.
	 */
	public void paintTrack(Graphics g) {
		super.paintTrack(g);
		if(slider.isEnabled())
			g.setColor(new Color(0, 0, 255, 180));
		else 
			g.setColor(slider.getBackground().darker());
		int y = trackRect.y + trackRect.height / 2;
		g.fillRect(thumbRect.x, y, thumbRect.width, 2);
	}
	
	/**
	 * Recomputed on every paint because the thumb size depends on value and extent, which can
	 * change without a resize.
	 */
	public void paint(Graphics g, JComponent c) {
		calculateGeometry();
		super.paint(g, c);
	}
	/**
	 * thumbRect is temporarily replaced by a SIZE-wide rectangle at each end, so the base thumb
	 * painting draws a handle there. The high handle is painted only when the extent is positive,
	 * and the low handle is painted last. The full rectangle is then restored for hit testing and
	 * track painting.
	 */
	public void paintThumb(Graphics g) {
		String low = null;
		String high = null;
		Rectangle thumbRect = this.thumbRect;
		int extent = slider.getExtent();
		if(extent > 0) {
			this.thumbRect = new Rectangle(thumbRect.x + thumbRect.width - SIZE, thumbRect.y, SIZE, thumbRect.height);
			high = doPaintThumb((Graphics2D) g, slider.getValue() + extent);
		}
		this.thumbRect = new Rectangle(thumbRect.x, thumbRect.y, SIZE, thumbRect.height);
		low = doPaintThumb((Graphics2D) g, slider.getValue());
		this.thumbRect = thumbRect;

		setToolTipAndAccessibleDescription(low, high);
	}
	
	/**
	 * Produces "low - high", for example "10 - 20", or just the low label when there is no high
	 * handle.
	 */
	private void setToolTipAndAccessibleDescription(String low, String high) {
		StringBuilder value = new StringBuilder(low);
		if(high != null) 
			value.append(" - ").append(high);
		if(value.toString().length() > 0) {
			slider.setToolTipText(value.toString());
			slider.getAccessibleContext().setAccessibleDescription(value.toString());
		}
	}
	
	/**
	 * Leaves a 20-pixel strip at the top of the content area.
	 */
	protected void calculateContentRect() {
		super.calculateContentRect();
		contentRect.y += 20; 
		contentRect.height -= 20;
	}
	
	/**
	 * Requires the slider to be a DoubleSlider for its labels. End labels are nudged 2 pixels per
	 * character, so a 4-character label at value 0 moves 8 pixels right.
	 */
	private String doPaintThumb(Graphics2D g, int value) {
		super.paintThumb(g);
		
		DoubleSlider doubleSlider = (DoubleSlider)slider;
		String label = doubleSlider.getLabelFor(value);
	    TextContext textContext = makeTextContext(g);
	    
	    Rectangle labelRectangle = new Rectangle(thumbRect);
	    // Nudge labels at either end inwards so they stay within the slider
	    if(value == 0)
	    	labelRectangle.x += label.length() * 2;
	    else if(value == slider.getMaximum())
	    	labelRectangle.x -= label.length() * 2;
	
	    PositionedText tableLabelText = PositionedText.makeAroundShape(label, textContext, null, 0, 0d, labelRectangle);
	    // Having calculated the position, draw the text
	    tableLabelText.draw(new G2DTextDrawer(g), getFocusColor());
	    return label;
	}

	private TextContext makeTextContext(Graphics2D g) {
		// The label box has a dark border, the slider's background as fill, padding of 2 above and
		// 1 below, and a 2-pixel right margin.
		BoxDecoration boxDecoration = new BoxDecoration();
	    boxDecoration.setBorderColor(new Color(0,0,120));
	    boxDecoration.setFillPaint(slider.getBackground());
	    float top = 2, left = 0, bottom = 1, right = 0;
	    boxDecoration.setPadding(new float[] { top, left, bottom, right });
	    top = bottom = left = 0;
	    right = 2;
	    boxDecoration.setMargin(new float[] { top, left, bottom, right });

	    TextContext textContext = new TextContext( slider.getFont(), slider.getLocale(), boxDecoration, g.getFontRenderContext());
	    return textContext;
	}
	
	private class DoubleSliderTrackListener extends TrackListener {
		/**
		 * draggingWhat records the press: -1 for the low handle, 1 for the high handle, 0 for the
		 * middle of the thumb, 2 for outside the thumb. originalExtent and originalDown hold the
		 * extent and x position at a high-handle press.
		 */
		private int draggingWhat;
		private int originalExtent;
		private int originalDown;

		public void mouseDragged(MouseEvent e) {
			if (!slider.isEnabled())
				return;

			currentMouseX = e.getX();
			currentMouseY = e.getY();
			// Presses outside the thumb produce no drag here.
			if (draggingWhat == 2)
				return;

			slider.setValueIsAdjusting(true);
			// The handle's left edge is clamped between half a handle left of the track start and
			// half a handle left of the track end; adding fudge then gives its centre for
			// valueForXPosition.
			int fudge = SIZE / 2;
			int thumbMiddle = e.getX() - offset;
			int trackLeft = trackRect.x;
			int trackRight = trackRect.x + (trackRect.width-1);
			int voodooX = Math.min(Math.max(thumbMiddle, trackLeft - fudge), trackRight - fudge);
			int oldValue = slider.getValue();
			// Moving the low handle shifts the value by the drag and changes the extent by the
			// opposite amount, so the high end stays put. Moving right shrinks the extent first,
			// and moving left moves the value first, so value plus extent stays within the model
			// maximum at each step.
			if(draggingWhat == -1) {
				setThumbLocation(voodooX, thumbRect.y);
				int newValue = valueForXPosition(voodooX + fudge);
				if(newValue > oldValue) {
					slider.setExtent(slider.getExtent() - newValue + oldValue);
					slider.setValue(newValue);
				}
				else if (newValue < oldValue) {
					slider.setValue(newValue);
					slider.setExtent(slider.getExtent() - newValue + oldValue);
				}
			} else if(draggingWhat == 1) {
				// Works from the press point: the pixel distance is converted to index units and
				// added to the extent held at press time.
				int deltaX = getDelta(e.getX() - originalDown);
				slider.setExtent(originalExtent + deltaX);
			} else {
				// Moving the middle changes only the value, which shifts the whole range.
				setThumbLocation(voodooX, thumbRect.y);
				slider.setValue(valueForXPosition(voodooX + fudge));
			}
			calculateGeometry();
			slider.repaint();
		}

		/**
		 * Converts pixels to index units, truncated. A maximum of 300 over a 600-pixel track turns
		 * 50 pixels into 25.
		 */
		public int getDelta(int deltaX) {
			int min = slider.getMinimum();
			double conversion = ((double)slider.getMaximum() - min) / trackRect.width;
			return (int) (conversion * deltaX);
		}

		
		public void mousePressed(MouseEvent e) {
			// Only presses inside the thumb choose a handle. The low handle is tested first, so it
			// wins where the handles overlap, as they do when the extent is 0. Presses on the
			// middle or the track fall back to the base listener.
			if (thumbRect.contains(e.getX(), e.getY())) {
				if (!slider.isEnabled()) {
					return;
				}
				
				currentMouseX = e.getX();
				currentMouseY = e.getY();
				
				if (slider.isRequestFocusEnabled()) {
					slider.requestFocus();
				}
				
				Rectangle lowThumb = new Rectangle(thumbRect.x, thumbRect.y, SIZE, thumbRect.height);
				Rectangle highThumb = new Rectangle(thumbRect.x + thumbRect.width - SIZE, thumbRect.y, SIZE, thumbRect.height);
				if(lowThumb.contains(currentMouseX, currentMouseY)) {
					offset = currentMouseX - thumbRect.x;
					draggingWhat = -1;
				} else if(highThumb.contains(currentMouseX, currentMouseY)) {
					offset = currentMouseX - thumbRect.x;
					originalExtent = slider.getExtent();
					originalDown = e.getX();
					draggingWhat = 1;
				} else {
					draggingWhat = 0;
					super.mousePressed(e);
				}
			} else {
				draggingWhat = 2;
				super.mousePressed(e);
			}	
		}
	}
}

/*
 * Supplies shared Swing painting: a vertical two-color background gradient for panels, a
 * triangle-shaped slider track, and fills and outlines for button states. Each color is fetched
 * once from GraphboardPreferences by key, with a literal fallback color. makePanelUI and
 * makeSliderUI return anonymous UI delegates for callers to install, and
 * drawBackgroundForButtonStates reads a button's model and passes the flags to drawButton.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.specification.ColorNaming;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Common UI methods.
 */
public class UISkin {
	/**
	 * back1 is the top and back2 the bottom gradient color; a panel background equal to back2 also
	 * switches on gradient painting in makePanelUI.
	 */
	private static final Color back1 = GraphboardPreferences.getColor("background-gradient-1", ColorNaming.toColor("#94b8d8") );
	public static final Color back2 = GraphboardPreferences.getColor("background-gradient-2", ColorNaming.toColor("#5192ca") );

	private static final Color button1 = GraphboardPreferences.getColor("button-ui-gradient-1", ColorNaming.toColor("#fdfdfd") );
	private static final Color button2 = GraphboardPreferences.getColor("button-ui-gradient-2", ColorNaming.toColor("#cdccdf") );
	private static final Color buttonOutline = GraphboardPreferences.getColor("button-ui-outline", ColorNaming.toColor("#003C74") );
	private static final Color buttonHighlight1 = GraphboardPreferences.getColor("button-ui-highlight1", ColorNaming.toColor("#CEE7FF") );
	private static final Color buttonHighlight2 = GraphboardPreferences.getColor("button-ui-highlight2", ColorNaming.toColor("#6982EE") );
	public static final Color slidertrack = GraphboardPreferences.getColor("palette-slider-color", new Color(100, 100, 200) );
	private static final Color buttonFocusPaint = GraphboardPreferences.getColor("palette-focus-color", new Color(20,50,200,100) );
	private static final Color buttonSelectedFill = ColorNaming.toColor("#003C7480");
	/**
	 * Dashed focus outlines: 1 pixel with 2-on, 2-off dashes, or 1.5 pixels with 5-on, 5-off
	 * dashes.
	 */
	private static final BasicStroke focusStrokeSmall = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 2, new float[]{2f,2f}, 0);
	private static final BasicStroke focusStrokeLarge = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 2, new float[]{5f,5f}, 0);
	private static final BasicStroke normalStroke = new BasicStroke();

	public static void setUI(final JSlider slider) {
		slider.setUI(makeSliderUI(slider));
	}

	public static void setUIOnProperty(Component component) {
		if (component instanceof JTextField) {
			JTextField tf = ((JTextField)component);
			tf.setHorizontalAlignment(JTextField.CENTER);
			setFontSize(tf);
		}
	}

	public static void setFontSize(JComponent component) {
		// Readability design: Font for larger palette item should be larger.
		final boolean large = (PaletteItem.ITEM_HEIGHT > 20); // "large mode"
		// With ITEM_HEIGHT of 24 the font becomes 14 point, with 20 or less 10 point; only the
		// size changes.
		component.setFont(large ? component.getFont().deriveFont(14f) : component.getFont().deriveFont(10f));
	}

	private static SliderUI makeSliderUI(final JSlider slider){
		// Arrange for a filling triangle to fill the slider background, as a sort of progress bar.
		// Also adjust the focus ring which is no longer clipped by the viewport and 
		// won't draw properly in some cases unless it matches the shape of other insets.  So disable it.
		return new BasicSliderUI(slider) {
			// The thumb is a 6-pixel-wide bar as tall as the slider.
			protected Dimension getThumbSize(){
				return new Dimension( 6, slider.getSize().height );
			}
			// The second fill uses getFocusColor, which is fully transparent, so a focused track
			// looks the same as an unfocused one.
			public void paintTrack(Graphics graphics) {
		    	Graphics2D g2 = (Graphics2D) graphics;
		    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    	g2.setColor( getShadowColor() );
		    	fillSliderTriangle( g2 );
		    	if ( slider.isEnabled() && slider.isFocusOwner() ){
		    		g2.setColor( getFocusColor()  );
		    		fillSliderTriangle( g2 );
		    	}
			}
			private void fillSliderTriangle( Graphics2D g2 ){
		    	Dimension size = slider.getSize();
		    	// The point is at the left middle and the base spans the right edge, so the filled
		    	// height grows from left to right.
		    	g2.fillPolygon( new int[]{0,size.width,size.width}, new int[]{size.height/2,0,size.height}, 3 );
			}
			protected Color getFocusColor() {
				return new Color(0,0,0,0);
			}
			public void paintThumb(Graphics graphics) {
				// A disabled slider shows only its track.
				if ( slider.isEnabled() )
				super.paintThumb( graphics );
			}
		};
	}

	public static PanelUI makePanelUI() {
		return new BasicPanelUI() {
			@Override
			protected void installDefaults(final JPanel p) {
				super.installDefaults(p);
			}
			@Override
			public void paint(Graphics g, JComponent c) {
				// Only opaque panels whose background equals back2 get the gradient; others paint
				// as a BasicPanelUI would.
				if ( c.isOpaque() && back2.equals( c.getBackground() ) ) {
					paintBackground( g, c );
				} else {
					super.paint( g, c );
				}

			}
		};
	}

	static void paintBackground(Graphics g, JComponent c) {
		final Point ll = c.getLocationOnScreen();
		final Dimension size = c.getSize();
		Frame frame = JOptionPane.getFrameForComponent(c);
		// With no frame, or one not showing, the component's own position is used, so the gradient
		// starts at its top.
		final Point ll2 = ( frame == null || !frame.isShowing() ? ll : frame.getLocationOnScreen() );
		// Inside a JViewport, or with no frame, the gradient spans only the component's height.
		final Dimension frameSize = c.getParent() instanceof JViewport || frame == null ? c.getSize() : frame.getSize();
		// Calculate the bounds of the window, we must draw the gradient over the whole window always
		final GradientPaint pnt = new GradientPaint( 0, ll2.y - ll.y, UISkin.back1, 0, frameSize.height + ll2.y - ll.y, UISkin.back2 );
		// With the frame at screen y 100 and 600 high and the panel at y 250, the gradient runs
		// from y -150 to 450 in panel space, so panels share one continuous gradient.
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint( pnt );
		g2.fillRect( 0, 0, size.width, size.height );
	}

	/**
	 * Draw background for common states such as selected, enabled, etc. for buttons.
	 * @param button
	 * @param g2 Graphics2D object
	 * @param size
	 */
	public static void drawBackgroundForButtonStates(AbstractButton button, Graphics2D g2, Dimension size) {
		final boolean enabled = button.getModel().isEnabled();
		final boolean selected = button.getModel().isSelected();
		final boolean rollover = ( button.isRolloverEnabled() && button.getModel().isRollover() );
		final boolean focus = button.isFocusPainted() && button.isFocusOwner();
		drawButton(enabled, selected, focus, rollover, g2, size);
	}

	private static void drawButton(final boolean enabled, final boolean selected, final boolean focus, final boolean rollover,
			Graphics2D g2, Dimension size) {
		// A disabled button gets no fill and no outline.
		if ( !enabled ) return;
		// Rollover draws a vertical gradient ending in the selected fill when selected; without
		// rollover only a selected button is filled.
		if ( rollover ) {
			if (selected ) {
				g2.setPaint(new GradientPaint(0,0,button2,0,size.height, buttonSelectedFill));
			} else {
				g2.setPaint(new GradientPaint(0,0,button1,0,size.height, button2 ));
			}
			g2.fillRect( 0, 0, size.width, size.height );
		} else if ( selected ){
			g2.setPaint( buttonSelectedFill );
			g2.fillRect( 0, 0, size.width, size.height );
		}
		if ( focus || selected ) {
			float width = 1f;
			if ( selected ){
				g2.setPaint( buttonOutline);
			} else {
				g2.setPaint( Color.gray);
			}
			if ( focus ) {
				// The smaller side decides: a 50 by 30 button gets the small stroke, and only
				// sides over 40 pixels get the large one.
				final int partial = Math.min(size.width, size.height);
				if ( partial > 40 ){
					g2.setStroke( focusStrokeLarge );
					width = focusStrokeLarge.getLineWidth();
				} else {
					g2.setStroke( focusStrokeSmall );
					width = focusStrokeSmall.getLineWidth();
				}
			} else {
				g2.setStroke( normalStroke );
				width = normalStroke.getLineWidth();
			}
			// Inset by half the stroke width so the line stays inside; a 1.5 stroke on 60 by 50
			// draws at 0.75, size 58.5 by 48.5.
			g2.draw( new Rectangle2D.Double( width / 2, width / 2, size.width - width, size.height - width ) );
		}
	}
}

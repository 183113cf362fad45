package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * Reference to a drop zone, any decoration, and the location on the component.
 */
final class Zone {

	/**
	 * The number of nested rectangles drawn for the drop zone shadow.
	 */
	private static final int SHADOW_MULTIPLES = 4;

	/**
	 * The spread of the drop zone shadow.
	 */
	private static final float SHADOW_SPREAD = SHADOW_MULTIPLES;

	/**
	 * Alpha out of 255 for each shadow layer; the four overlapping layers darken the centre to
	 * about 60.
	 */
	private static final int SHADOW_DENSITY = 15;
	private static final float SHADOW_OFFSET = SHADOW_MULTIPLES;

	/** 
	 * Default font, oval size, etc., for the zone.
	 */
	private static final TextContext TEXT_CONTEXT;
	static {
		// The fallback string is used when the preference is not set.
		Font f = GraphboardPreferences.getFont("dropzone-content-font", "arial-12-bold");
		BoxDecoration d = new BoxDecoration();
		d.setVisible(false);
		// An identity transform with antialiasing on and fractional metrics off is used for
		// measuring, independent of any screen.
		FontRenderContext frc = new FontRenderContext(AffineTransform.getTranslateInstance(0,0), true, false);
		TEXT_CONTEXT = new TextContext(f, Locale.getDefault(), d, frc);
	}

	/**
	 * Color used to draw text in the zone.
	 */
	private static final Color TEXT_COLOR = GraphboardPreferences.getColor("dropzone-text-color", Color.red);

	/**
	 * Default background color used for a zone.
	 */
	private static final Color BACK_COLOR = GraphboardPreferences.getColor("dropzone-background-color", Color.white);

	/**
	 * The width of a "good" Zone.
	 */
	private static final float SAMPLE_WIDTH;
	static {
		String sampleName = "Sample Text Zone";
		// Every default zone is sized from this fixed string's width, whatever the actual content
		// length.
		SAMPLE_WIDTH = TEXT_CONTEXT.measureWidth(sampleName);
	}

	/**
	 * The font to use for the title of a Zone.
	 */
	private static final Font TITLE_FONT = GraphboardPreferences.getFont("dropzone-title-font", "arial-10");

	/**
	 * Getter for the default Zone size.
	 */
	public static Dimension getDefaultZoneSize() {
		
		// Add some horiz space for padding and height of one full line
		int vertPad = TEXT_CONTEXT.getFont().getSize();
		
		// Width is the sample text plus half the font size; height is 1.5 times the font size
		return new Dimension((int)SAMPLE_WIDTH + vertPad/2, vertPad * 3 / 2);
	}

	/** 
	 * Getter for the distance from the edge of the drop target that we want the left and right zones to be (including shadow).
	 */
	public static int getGoodDistancefromEdge() {
	    // A fixed pixel distance that includes the shadow, which is offset and spread by four
	    // pixels each.
	    return 9;
	}

	/**
	 * Getter for the good vertical gap between a dropzone and its title, based on title font size.
	 */
	public static int getGoodVerticalGap() {
		
		// For a 10-point title font this gives 15 pixels.
		return TITLE_FONT.getSize() * 3 / 2;
	}
	
	/**
	 * Convert a variable reference spec into a body string describing its referent.
	 *
	 * @param spec <tt>VariableReferenceSpecification</tt> at the heart of the well description.
	 * @return String to show for the well's contents
	 */
	private static String getName(VariableReferenceSpecification spec) {
		// The reference is resolved with a null element; any other variable kind shows the
		// placeholder text.
		VariableSpecification varSpec = spec.getReferenceForElement(null);
		
		if (varSpec instanceof SourceVariableSpecification) {
			return ((SourceVariableSpecification) varSpec).getSourceName();
		}
		else if (varSpec instanceof DerivedVariableSpecification) {
			return ((DerivedVariableSpecification) varSpec).getValue();
		}

		return "error";
	}

	// Angle to use for text inside drop zone.
	private final double angle;

	// The location/size of the drop zone.
	private Rectangle2D location;

	// Title of the drop zone.
	private String title;

	// Contents of the drop zone.  null if none.
	private String content;

	/**
	 * Construct a drop zone without content.
	 */
	Zone(String title, Rectangle2D location, double angle) {
		this(title, location, angle, null);
	}

	/**
	 * Main constructor.
	 */
	Zone(String title, Rectangle2D location, double angle, String content) {
		this.title = title;
		this.content = content;
		this.location = location;
		this.angle = angle;
	}
	
	/**
	 * Constructor for well with content
	 */
	Zone(String title, Rectangle2D location, int angle, VariableReferenceSpecification spec) {
		// The angle is widened from int to double; the content is resolved now, so later spec
		// changes do not update it.
		this(title, location, angle, getName(spec));
	}
	
	/**
	 * Draw this drop zone.
	 *
	 * @param g <tt>Graphics2D</tt> instance in which to draw this 
	 */
	public void draw (Graphics2D g) {

		// Draw the shadow first, so it lies under the box.
		drawShadow(g, location);
		// Now draw the box itself.
		drawBox(g, location);
		// Finally, paint the title and the contents.
		drawText(g, location, title, content);
    }

	/**
	 * Draw the "box" part of the drop zone.
	 */
	private void drawBox(Graphics2D g, Rectangle2D box) {

		// Start with the background color.
		g.setColor(BACK_COLOR);
		g.fill(box);

		// Draw an outline around the box in the regular text color.
		g.setColor(TEXT_COLOR);
		g.draw(box);
	}

	/**
	 * Add a shadow just off the drop zone.
	 */
	private void drawShadow(Graphics2D g, Rectangle2D box) {
		g.setColor(new Color(0, 0, 0, SHADOW_DENSITY));
		
		// Start with the original rectangle, translated by the offset.
		Rectangle2D shadow = new Rectangle2D.Double(box.getX() + SHADOW_OFFSET, box.getY() + SHADOW_OFFSET, box.getWidth(), box.getHeight());
		
		// With spread and multiples both 4, each layer grows by 1, giving expansions 0, 1, 2 and
		// 3.
		float delta = SHADOW_SPREAD / SHADOW_MULTIPLES;
		// Fill several nested rectangles drawn around the one passed in.  This has the effect of making a 
		// fairly wide, fuzzy shadow with relatively few items to paint.
		for (int targetExpansion = 0; targetExpansion < SHADOW_MULTIPLES; targetExpansion++) {
			g.fill(RectangleUtilities.expand(shadow, targetExpansion * delta));
		}
	}

	/**
	 * Draw the actual text for the rectangle.
	 */
	private void  drawText(Graphics2D g, Rectangle2D bounds, String title, String content) {

		// If there is content, draw it in the main drop zone.  If there is no content, 
		// only the title is drawn.
		if (content != null) {
			PositionedText bodyText = PositionedText.makeWithinShape(content, TEXT_CONTEXT, angle, null, bounds);
			bodyText.draw(new G2DTextDrawer(g), TEXT_COLOR);
		}
		
		// Draw the title just outside the drop zone.
		g.setFont(TITLE_FONT);
		// The title is drawn two pixels above the box, so the caller must leave room above it;
		// getGoodVerticalGap provides that space.
		g.drawString(title, (float) bounds.getX() + 2, (float) (bounds.getY() - 2));
	}
}

package com.qualara.vis.processors;

import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.SourcedImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;

/**
 * This processor draws onto a given Graphics2D object.
 */
public class Graphics2DProcessor extends GraphicsProcessor {

	private final Graphics2D g;
	private boolean ignoreClipping = false;
	private int patternIndex = 0;
	private Paint patternColor;
	
	
	public static final String ANTI_ALIASING_HINT = "ANTIALIASING";
	public static final String ANTI_ALIASING_REVERT = "default";
	public static final String ANTI_ALIASING_FORCED_ON = "on";
	
	private Stack renderingHints = new Stack();
	
	/**
	 * Construct a processor for the given Graphics2D.
	 */
	public Graphics2DProcessor(Graphics2D g) {
		// The Graphics2D's current clip becomes the processor's starting clip.
		super(g.getClip(), false);
		this.g = g;
	}

	/**
	 * Returns the Graphics underneath this processor.
	 */
	public Graphics2D getGraphics() {
		return g;
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#start(java.awt.geom.Dimension2D)
	 */
	public void start(Dimension2D size) {
		// Clipping is turned off only when the "clip" parameter is the string "false", in any
		// case.
		ignoreClipping = "false".equalsIgnoreCase( (String) parameters.get("clip"));
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#drawACI(java.text.AttributedCharacterIterator, float, float, boolean)
	 */
	protected double drawACI(AttributedCharacterIterator iterator, float x, float y, boolean reportSize) {
		Font font = (Font) iterator.getAttribute(TextAttribute.FONT);
		AffineTransform transform = font.getTransform();
		// for a transformed font, rebuild the font from family, style and size with the same transform
		// and make a new ACI out of it
		if (font.isTransformed()) {
			font = new Font(font.getFamily(), font.getStyle(), font.getSize());
			font = font.deriveFont(transform); 
			iterator.first();
			// Sized by getEndIndex, so this is correct only when the iterator's begin index is 0.
			char[] chars = new char[iterator.getEndIndex()];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = iterator.current();
				iterator.next();
			}
			AttributedString str = new AttributedString(new String(chars), Collections.singletonMap(TextAttribute.FONT, font));
			iterator = str.getIterator();
		}
		g.drawString(iterator, x, y);
		
		if (reportSize) {
			// The width is measured with the shared FontUtility render context, not the
			// Graphics2D's own context.
			return font.getStringBounds(iterator, 0, iterator.getEndIndex(), FontUtility.getFontRenderContext()).getWidth();
		}
		else 
			return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#draw(java.awt.Shape)
	 */
	public void draw(Shape s) {
		g.draw(s);
	}

	public void drawString(String s, float x, float y) {
		g.drawString(s, x, y);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#drawInternal(com.qualara.vis.processors.DrawableText)
	 */
	protected void drawInternal(DrawableText layout) {
		layout.draw(this, info);
	}
	
	protected void drawInternal(SourcedImage image, Rectangle2D bounds) {
		g.drawImage(image.getImage(), (int)bounds.getX(), (int) bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight(), null);
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setParameter(java.lang.String, java.lang.String)
	 */
	public void setParameter(String name, String value) {
		if (name.equals(ANTI_ALIASING_HINT)) {
			if (value.equals(ANTI_ALIASING_FORCED_ON)) {
				// turn it on
				renderingHints.push(g.getRenderingHints());
				Graphics2DProcessor.applyAntialiasedHints(g, true);
			}
			else if (value.equals(ANTI_ALIASING_REVERT)) {
				 //revert
				Map settings = (Map) renderingHints.pop();
				g.setRenderingHints(settings);
			}
		}
		else
			super.setParameter(name, value);
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#fill(java.awt.Shape)
	 */
	public void fill(Shape s) {
		// A background image takes precedence over any pattern.
		if(this.backImage != null)
		{
			g.fill(s);
			drawBackgroundImage(s);
		}
		else if ( patternIndex > 0 ) {
			PatternFiller.fill(this, s, patternIndex, patternColor, g.getPaint());
		}
		else
			g.fill(s);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#rotate(double, float, float)
	 */
	public void rotate(double theta, float x, float y) {
		g.rotate(theta, x, y);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setPaint(java.awt.Paint)
	 */
	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}
	
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setStroke(java.awt.BasicStroke)
	 */
	public void setStroke(BasicStroke s) {
		if(s != null)
			g.setStroke(s);
		else
			g.setStroke(new BasicStroke(1f));
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getColor()
	 */
	public Color getColor() {
		return g.getColor();
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getFont()
	 */
	public Font getFont() {
		return g.getFont();
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		g.setFont(font);
	}
	
	/**
	 * Applies the clip to the Graphics2D unless clipping is ignored or the clip is unchanged.
	 */
	public void setClip(Area clip) {
		if (ignoreClipping)
			return;
		// skip when the clip is already the one applied
		if (clip == null && g.getClip() == null)
			return;
		
		// A null clip with a non-null current clip removes clipping; an equal clip is not
		// reapplied.
		if (clip == null || !clip.equals(g.getClip())) 
			g.setClip(clip);
	}	
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setPattern(int, java.awt.Paint)
	 */
	public void setPattern(int patternIndex, Paint patternColor) {
		this.patternIndex = patternIndex;
		this.patternColor = patternColor;
	}
	
	/**
	 * Places the hints to the G2D so that text and graphics are drawn anti-aliased.
	 * 
	 * @param pureStroke if true, stroke control is set to pure, so strokes are not normalized.
	 */
	public static void applyAntialiasedHints(Graphics2D g, boolean pureStroke) {
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		// Fractional metrics are turned off even in this quality mode.
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if (pureStroke)
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
	
}

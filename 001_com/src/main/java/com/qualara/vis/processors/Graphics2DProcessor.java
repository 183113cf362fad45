package com.qualara.vis.processors;

import com.qualara.vis.util.Copyright;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Processor implementation that uses Java2D.
 */

@Copyright(
"\r\n" +
"\r\n" +
"Licensed Materials - Property of Example Corp\r\n" + 
"\r\n" +
"Example Products: Visualization Platform\r\n" + 
"\r\n" +
"(C) Copyright Example Corp. 2003, 2011\r\n" + 
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
"\r\n")
public class Graphics2DProcessor extends GraphicsProcessor {
	
	/**
	 * Parameter key; when set to true, drawing with fully transparent colors
	 * is skipped, and transformed text is shifted for printing.
	 */
	public final static String PRINTING_FIX = "printing_fix";

	private final Graphics2D graphics;
	
	/**
	 * Whether to ignore clipping instructions.
	 */
	private boolean ignoreClipping = true;
	private int patternIndex = 0;
	private Paint patternColor;

	/** hint string for setParameter(String, String) */
	public static final String ANTI_ALIASING_HINT = "ANTIALIASING";

	/** hint string for setParameter(String, String) */
	public static final String ANTI_ALIASING_REVERT = "default";

	/** hint string for setParameter(String, String) */
	public static final String ANTI_ALIASING_FORCED_ON = "on";

	private Stack renderingHints = new Stack();

	private boolean ignoreWhenZeroAlpha;
	
	private boolean ignoringDrawing = false;
	
	private Color trueColor;
	
	private final Map<Font, Font> transformedFontMap = new HashMap<Font, Font>();
	
	private boolean noShadowPrint = false;
	
	/**
	 * Construct using the specified graphics.
	 * @param graphics graphics object
	 */
	public Graphics2DProcessor(Graphics2D graphics) {
		super(graphics.getClip(), false);
		this.graphics = graphics;
		setFontRenderContext(graphics.getFontRenderContext());
	}

	/** @return the backing <code>Graphics2D</code> */
	public Graphics2D getGraphics() {
		return graphics;
	}

	/**
	 * Reads the 'clip' and 'printing_fix' parameters.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void start(Dimension2D bounds) {
		ignoreClipping = "false".equalsIgnoreCase((String) parameters.get("clip"));
		// Set from PRINTING_FIX only here, so a colour given before start is never skipped.
		ignoreWhenZeroAlpha = "true".equalsIgnoreCase((String) parameters.get(PRINTING_FIX));
	}
	
	/**
	 * Whether the Graphics2DProcessor ignores any clipping area given.
	 * @return true if clipping areas are ignored
	 */
	public boolean isIgnoreClipping() {
		return ignoreClipping;
	}
	
	/**
	 * Make the Graphics2DProcessor ignore any clipping area given when
	 * drawing onto the graphics context. 
	 * 
	 * Note that using this could potentially cause overflowing of the chart's
	 * content and overlapping with the axes.
	 * @param ignoreClipping whether to ignore clipping areas
	 */
	public void setIgnoreClipping(boolean ignoreClipping) {
		this.ignoreClipping = ignoreClipping;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double drawACI(AttributedCharacterIterator aci, float x, float y, boolean doDraw) {
		Font currentFont = (Font)aci.getAttribute(TextAttribute.FONT);
		// Transformed fonts are drawn with one rebuilt font, cached per source font so the rebuild
		// runs once.
		if (currentFont.isTransformed()) {
			Font modifiedFont = transformedFontMap.get(currentFont);
			if (modifiedFont == null) {
	    		AffineTransform tx = currentFont.getTransform();
	    		// enlarge small vertical scales slightly
	    		if (tx.getScaleY() < 0.75) {
	    			// This scales the transform copy, so a vertical scale of 0.5 becomes 0.6, and
	    			// the horizontal scale grows too.
	    			tx.scale(1.2f, 1.2f); 
	    		}
				modifiedFont = new Font(currentFont.getFamily(), currentFont
						.getStyle(), currentFont.getSize());
				modifiedFont = modifiedFont.deriveFont(tx);
				transformedFontMap.put(currentFont, modifiedFont);
			}
			
			// When printing, shift the baseline of the transformed text up
			if (parameters.get(PRINTING_FIX) != null) {
				// For a 12pt font the baseline moves up by 12 / 3 / 1.2 = 3.33 units.
				float offset = modifiedFont.getSize2D() / 3;
				float factor = 1.2f;
				y -= (offset / factor);
			}

			float transformedX = x;
			
			aci.first();
			// The buffer length is the end index, which assumes the iterator's range starts at 0.
			char[] c = new char [aci.getEndIndex()];
			for (int ai = 0; ai < c.length; ++ai) {
				c[ai] = aci.current();
				aci.next();
			}
			String text = new String(c);

			if (!ignoringDrawing) {
				graphics.setFont(modifiedFont);
				text = iTextPdfBugFix(pdfBugfix(text));
				graphics.drawString(text, transformedX, y);
			}
			// The width is returned only when doDraw is true; in every other case the result is 0.
			if (doDraw) {
				return modifiedFont.getStringBounds(text, getFontRenderContext()).getWidth();
			}
		} else {
			if (!ignoringDrawing) {
				super.drawACI(aci, x, y, doDraw);
			}
			if (doDraw) {
				return currentFont.getStringBounds(aci, 0, aci.getEndIndex(),
					getFontRenderContext()).getWidth();
			}
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public void draw(Shape shape) {
		try {
			if (!ignoringDrawing)
				graphics.draw(shape);
		} catch (Throwable t) {
			// On failure the transform is reset to identity and the shape is drawn again without
			// the ignoringDrawing check; a second failure propagates.
			graphics.setTransform(AffineTransform.getScaleInstance(1, 1));
			graphics.draw(shape);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawString(String text, float x, float y) {
		// When "os.name" is missing, the system is treated as Windows.
		boolean windows = System.getProperty("os.name", "Windows").toLowerCase().indexOf("win") >= 0;
		if (!windows) {
			// outside Windows, text is drawn with antialiasing forced on
			setParameter(ANTI_ALIASING_HINT, ANTI_ALIASING_FORCED_ON);
		}

		if (!ignoringDrawing)
			graphics.drawString(text, x, y);

		// The revert pops the hints pushed above, so the push and pop must stay paired, or the pop
		// on an empty stack throws.
		if (!windows) {
			setParameter(ANTI_ALIASING_HINT, ANTI_ALIASING_REVERT);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void drawInternal(DrawableText text) {
		text.draw(this, info);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void drawInternal(SourcedImage image, Rectangle2D bounds) {
		if (!ignoringDrawing) {
			graphics.drawImage(image.getImage(), (int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight(), null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setParameter(String key, String value) {
		if (key.equals(ANTI_ALIASING_HINT)) {
			if (value.equals(ANTI_ALIASING_FORCED_ON)) {
				renderingHints.push(graphics.getRenderingHints());
				applyAntialiasedHints(graphics, true);
			} else if (value.equals(ANTI_ALIASING_REVERT)) {
				// Each revert must follow a matching forced-on push; an unmatched revert throws on
				// the empty stack.
				graphics.setRenderingHints((Map) renderingHints.pop());
			}
		} else {
			super.setParameter(key, value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fill(Shape shape) {
		if (backImage != null) {
			if (!ignoringDrawing) {
				graphics.fill(shape);
			}
			// With a background image the shape is filled and the image is drawn over it; patterns
			// are ignored in that case.
			drawBackgroundImage(shape);
		} else {
			if (patternIndex > 0) {
				PatternFiller.fill(this, shape, patternIndex, patternColor, getColor());
			} else {
				if (!ignoringDrawing)
					graphics.fill(shape);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void rotate(double theta, float x, float y) {
		graphics.rotate(theta, x, y);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPaint(Paint paint) {
		// When printing, a fully transparent colour makes later drawing no-ops and leaves the
		// graphics paint unchanged, while getColor still reports it. A paint that is not a Color
		// turns skipping off.
		if (ignoreWhenZeroAlpha) {
			if (paint instanceof Color) {
				trueColor = (Color)paint;
				ignoringDrawing = trueColor.getAlpha() == 0;
				if (!ignoringDrawing) {
					// Ensures getColor returns the graphics' color when not ignoring
					trueColor =  null;
				}
			} else {
				ignoringDrawing = false;
			}
		}
		if (!ignoringDrawing)
			graphics.setPaint(paint);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setStroke(BasicStroke stroke) {
		if (stroke == null) {
			graphics.setStroke(new BasicStroke(1.0f));
		} else {
			graphics.setStroke(stroke);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getColor() {
		if (ignoringDrawing && trueColor != null)
			return trueColor;
		return graphics.getColor();
	}

	/**
	 * {@inheritDoc}
	 */
	public Font getFont() {
		return graphics.getFont();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFont(Font font) {
		graphics.setFont(font);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setClip(Area clip) {
		// Clipping is ignored by default until start sets the flag, which it clears only for any
		// "clip" value other than "false".
		if (ignoreClipping)
			return;
		super.setClip(clip);
		if ((clip == null) && (graphics.getClip() == null)) {
			return;
		}
		// A null clip is passed on only when the graphics already has a clip, which it then
		// clears.
		if ((clip == null) || !clip.equals(graphics.getClip())) {
			graphics.setClip(clip);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPattern(int pattern, Paint patternColor) {
		this.patternIndex = pattern;
		this.patternColor = patternColor;
	}

	/**
	 * Set rendering hints for antialiased drawing.
	 * 
	 * @param graphics
	 *            the graphics object
	 * @param applyToStroke
	 *            whether to also set pure stroke control
	 */
	public static void applyAntialiasedHints(Graphics2D graphics, boolean applyToStroke) {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if (applyToStroke)
			graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
	
	/**
	 * Sets whether shadows are disabled while printing.
	 * @param noShadowPrint true to disable shadows while printing
	 */
	public void setNoShadowPrint(boolean noShadowPrint) {
		this.noShadowPrint = noShadowPrint;
	}

	/**
	 * Whether shadows have been disabled while printing. 
	 * 
	 * @return true if shadows are disabled while printing
	 */
	public boolean getNoShadowPrint() {
		return noShadowPrint;
	}
}

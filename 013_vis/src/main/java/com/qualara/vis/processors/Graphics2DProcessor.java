package com.qualara.vis.processors;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SourcedImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Graphics2DProcessor extends GraphicsProcessor
{
	/**
	 * Optional parameter to turn on the printing fix.
	 */
	public static final String PRINTING_FIX = "printing_fix";
	private final Graphics2D g;
	private boolean ignoreClipping = true;
	private int patternIndex = 0;
	private Paint patternColor;

	/**
	 * Parameter to control rendering hints
	 */
	public final static String ANTI_ALIASING_HINT = "ANTIALIASING";

	/**
	 * Rendering hints back to default.
	 */
	public final static String ANTI_ALIASING_REVERT = "default";

	/**
	 * Rendering hints forced on.
	 */
	public final static String ANTI_ALIASING_FORCED_ON = "on";

	/**
	 * A stack of rendering hints.
	 */
	private Stack renderingHints = new Stack();

	/**
	 * Controls whether this should ignore drawing anything which has a Color with an alpha of zero. Initialize from the
	 * corresponding parameter.
	 */
	private boolean ignoreWhenZeroAlpha;

	/**
	 * A flag to turn on and off drawing.
	 */
	private boolean ignoringDrawing = false;

	private Color trueColor;

	/** Used to cache slightly different versions of the transformed fonts */
	private final Map<Font, Font> transformedFontMap = new HashMap<Font, Font>();

	/**
	 * Whether Shadows should be disabled when printing
	 */
	private boolean noShadowPrint = false;

	/**
	 * Creates a processor that draws onto the given graphics.
	 */
	public Graphics2DProcessor(Graphics2D g)
	{
		super(g.getClip(), false);
		this.g = g;
		this.setFontRenderContext(g.getFontRenderContext());
	}

	/**
	 * Returns the underlying <code>Graphics2D</code>.
	 * @return the underlying <code>Graphics2D</code>
	 */
	public Graphics2D getGraphics()
	{
		return g;
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#start(java.awt.geom.Dimension2D)
	 */
	public void start(Dimension2D size)
	{
		// Clipping is ignored only when "clip" is "false", in any case. A missing value turns
		// clipping on, whatever the field held before start.
		ignoreClipping = "false".equalsIgnoreCase((String) parameters.get("clip"));
		// Only the value "true", in any case, enables zero-alpha suppression.
		ignoreWhenZeroAlpha = "true".equalsIgnoreCase((String) parameters.get(PRINTING_FIX)); //$NON-NLS-1$
	}

	/**
	 * Indicates if clipping is ignored. The clip is set but is not used when rending (applied).
	 * @return <code>true</code> if clipping is ignored, <code>false</code> if it is not.
	 * @see #setIgnoreClipping(boolean)
	 */
	public boolean isIgnoreClipping()
	{
		return ignoreClipping;
	}

	/**
	 * Sets the ignore clipping flag. The clip is set but is not used when rending (applied).
	 * @param ignoreClipping
	 *            <code>true</code> to ignore clipping, <code>false</code> for it to be applied.
	 * @see #isIgnoreClipping()
	 */
	public void setIgnoreClipping(boolean ignoreClipping)
	{
		this.ignoreClipping = ignoreClipping;
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#drawACI(java.text.AttributedCharacterIterator, float, float, boolean)
	 */
	protected double drawACI(AttributedCharacterIterator aci, float x, float y, boolean calculateWidth)
	{
		// Transformed fonts are redrawn with a rebuilt font. Untransformed ones go through the
		// superclass path below.
		Font aciFont = (Font) aci.getAttribute(TextAttribute.FONT);
		if (aciFont.isTransformed())
		{
			Font font = transformedFontMap.get(aciFont);
			if (font == null)
			{
				AffineTransform at = aciFont.getTransform();
				if (at.getScaleY() < 0.75)
				{
					// getTransform returns a copy, so this scales only the local transform. For
					// example, a scaleY of 0.5 becomes 0.6.
					at.scale(1.2f, 1.2f);
				}
				// The rebuilt font keeps only the family, style and size of the original, plus the
				// adjusted transform. The cache is keyed by the original font, so each distinct
				// transformed font is rebuilt once.
				font = new Font(aciFont.getFamily(), aciFont.getStyle(), aciFont.getSize()).deriveFont(at);
				transformedFontMap.put(aciFont, font);
			}
			// Any non-null value shifts the text, even "false". This differs from start, which
			// needs "true".
			if (parameters.get(PRINTING_FIX) != null)
			{
				// This raises the baseline by a third of the font size divided by 1.2. A 12-point
				// font moves up by 12 / 3 / 1.2 = 3.33.
				y -= font.getSize2D() / 3f / 1.2f;
			}
			aci.first();
			// The text is read from index 0 to getEndIndex, so the iterator's begin index is taken
			// to be 0.
			char[] text = new char[aci.getEndIndex()];
			for (int i = 0; i < text.length; i++)
			{
				text[i] = aci.current();
				aci.next();
			}
			String textString = new String(text);
			if (!ignoringDrawing)
			{
				g.setFont(font);
				textString = pdfBugfix(textString);
				textString = iTextPdfBugFix(textString);
				g.drawString(textString, x, y);
			}
			// The width is measured even while drawing is suppressed, so layout stays the same for
			// invisible text.
			if (calculateWidth)
			{
				Rectangle2D rect = font.getStringBounds(textString, this.getFontRenderContext());
				return rect.getWidth();
			}
			return 0;
		}
		if (!ignoringDrawing)
		{
			// just draw it like normal
			super.drawACI(aci, x, y, calculateWidth);
		}
		if (calculateWidth)
		{
			return aciFont.getStringBounds(aci, 0, aci.getEndIndex(), this.getFontRenderContext()).getWidth();
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Graphics2D#draw(java.awt.Shape)
	 */
	public void draw(Shape shape)
	{
		// if drawing fails, reset the transform and draw again
		try
		{
			if (!ignoringDrawing)
			{
				g.draw(shape);
			}
		}
		catch (Throwable t)
		{
			g.setTransform(AffineTransform.getScaleInstance(1, 1));
			g.draw(shape);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Graphics2D#drawString(java.lang.String, float, float)
	 */
	public void drawString(String s, float x, float y)
	{
		// When os.name is missing, the default "Windows" makes the platform count as Windows.
		boolean isWindows = System.getProperty("os.name", "Windows").toLowerCase().indexOf("win") >= 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!isWindows)
		{
			// On non-Windows platforms, antialiasing is pushed before drawing and popped after, so
			// each call leaves the hint stack as it found it.
			setParameter(ANTI_ALIASING_HINT, ANTI_ALIASING_FORCED_ON);
		}
		if (!ignoringDrawing)
		{
			g.drawString(s, x, y);
		}
		if (!isWindows)
		{
			setParameter(ANTI_ALIASING_HINT, ANTI_ALIASING_REVERT);
		}
	}

	protected void drawInternal(DrawableText dt)
	{
		dt.draw(this, info);
	}

	protected void drawInternal(SourcedImage im, Rectangle2D bounds)
	{
		if (!ignoringDrawing)
		{
			// The bounds are truncated to whole pixels.
			g.drawImage(convertToBufferedImage(im.getImage()), (int) bounds.getX(), (int) bounds.getY(), (int) bounds
				.getWidth(), (int) bounds.getHeight(), null);
		}
	}

	/**
	 * Converts the image to a BufferedImage with the current opacity explicitly applied.
	 * 
	 * @param image
	 *            image that will be converted to BufferedImage
	 * @return converted BufferedImage
	 */
	public BufferedImage convertToBufferedImage(final Image image)
	{
		// Toolkit images load asynchronously. If the size is not yet known, getWidth returns -1
		// and this constructor throws.
		final BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
			BufferedImage.TYPE_INT_ARGB);

		final Graphics2D graphics2d = bufferedImage.createGraphics();

		// A null or blank opacity is replaced by "1.0" and stored back into the field.
		if (opacity == null || opacity.trim().isEmpty())
		{
			opacity = "1.0"; //$NON-NLS-1$
		}

		// The opacity must parse as a float between 0 and 1, or this call throws. For example,
		// "0.5" halves each pixel's alpha.
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Float.parseFloat(opacity)));
		graphics2d.drawImage(image, 0, 0, null);
		graphics2d.dispose();

		return bufferedImage;
	}

	public void setParameter(String name, String value)
	{
		if (name.equals(ANTI_ALIASING_HINT))
		{
			if (value.equals(ANTI_ALIASING_FORCED_ON))
			{
				// The current hints are saved before forcing antialiasing, so a later "default"
				// can restore them.
				renderingHints.push(g.getRenderingHints());
				applyAntialiasedHints(g, true);
			}
			else if (value.equals(ANTI_ALIASING_REVERT))
			{
				// Each "default" must follow a matching "on". With an empty stack, pop throws
				// EmptyStackException.
				Map hints = (Map) renderingHints.pop();
				g.setRenderingHints(hints);
			}
		}
		else
		{
			super.setParameter(name, value);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Graphics2D#fill(java.awt.Shape)
	 */
	public void fill(Shape s)
	{
		// The background image is drawn even while drawing is suppressed. Only the plain fill is
		// skipped.
		if (backImage != null)
		{
			if (!ignoringDrawing)
			{
				g.fill(s);
			}
			drawBackgroundImage(s);
		}
		else if (patternIndex > 0)
		{
			// A positive pattern index routes filling to PatternFiller, using the current color as
			// the second colour.
			PatternFiller.fill(this, s, patternIndex, patternColor, this.getColor());
		}
		else
		{
			if (!ignoringDrawing)
			{
				g.fill(s);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Graphics2D#rotate(double, float, float)
	 */
	public void rotate(double theta, float x, float y)
	{
		g.rotate(theta, x, y);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Graphics2D#setPaint(java.awt.Paint)
	 */
	public void setPaint(Paint paint)
	{
		// With zero-alpha suppression on, a fully transparent Color stops drawing and leaves the
		// graphics paint unchanged. The colour is kept in trueColor so getColor still reports it.
		// Any non-Color paint resumes drawing.
		if (ignoreWhenZeroAlpha)
		{
			if (paint instanceof Color)
			{
				trueColor = (Color) paint;
				ignoringDrawing = trueColor.getAlpha() == 0;
				if (!ignoringDrawing)
				{
					trueColor = null;
				}
			}
			else
			{
				ignoringDrawing = false;
			}
		}
		if (!ignoringDrawing)
		{
			g.setPaint(paint);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setStroke(java.awt.BasicStroke)
	 */
	public void setStroke(BasicStroke b)
	{
		// A null stroke becomes a 1-unit solid stroke.
		if (b == null)
		{
			g.setStroke(new BasicStroke(1f));
		}
		else
		{
			g.setStroke(b);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getColor()
	 */
	public Color getColor()
	{
		if (ignoringDrawing && trueColor != null)
		{
			return trueColor;
		}
		return g.getColor();
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getFont()
	 */
	public Font getFont()
	{
		return g.getFont();
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setFont(java.awt.Font)
	 */
	public void setFont(Font font)
	{
		g.setFont(font);
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setClip(java.awt.geom.Area)
	 */
	public void setClip(Area clip)
	{
		if (ignoreClipping)
		{
			return;
		}
		super.setClip(clip);
		// The graphics clip is set only when it actually changes. Two nulls, or an equal area,
		// leave it untouched.
		if (clip == null && g.getClip() == null)
		{
			return;
		}
		else if (clip == null || !clip.equals(g.getClip()))
		{
			g.setClip(clip);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setPattern(int, java.awt.Paint)
	 */
	public void setPattern(int index, Paint color)
	{
		patternIndex = index;
		patternColor = color;
	}

	/**
	 * A helper method for setting a graphics object to high quality, antialiased rendering.
	 * 
	 * @param g
	 *            The graphics primitive
	 * @param applyToStroke
	 *            whether to apply to stroke.
	 */
	public static void applyAntialiasedHints(Graphics2D g, boolean applyToStroke)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if (applyToStroke)
		{
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * Set whether shadows are disabled when printing
	 */
	public void setNoShadowPrint(boolean noShadowPrint)
	{
		this.noShadowPrint = noShadowPrint;
	}

	/**
	 * Get whether shadows are disabled when printing
	 */
	public boolean getNoShadowPrint()
	{
		return noShadowPrint;
	}
}

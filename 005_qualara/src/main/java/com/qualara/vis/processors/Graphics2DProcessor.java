package com.qualara.vis.processors;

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

import sun.dc.pr.PRError;

/** A graphics processor for {@link java.awt.Graphics2D Graphics2D} instances.
 */
public class Graphics2DProcessor extends GraphicsProcessor {
    public static final String PRINTING_FIX = "printing_fix";
    private final Graphics2D g;
    private boolean ignoreClipping = true;
    private int patternIndex = 0;
    private Paint patternColor;
    /** Name of the Graphics2DProcessor parameter dealing with antialiasing.
     * @see #setParameter
     */
    public static final String ANTI_ALIASING_HINT = "ANTIALIASING";
    /** Value that <b>ANTI_ALIASING_HINT</b> can have.<p> Graphics2DProcessor's attributes are
     * reset to the state they had before <code>ANTI_ALIASING_FORCED_ON</code> was called.
     */
    public static final String ANTI_ALIASING_REVERT = "default";
    /** Value that <b>ANTI_ALIASING_HINT</b> can have.<p> Forces the processor to enable
     * antialiasing on its <code>Graphics2D</code> instance.
     */
    public static final String ANTI_ALIASING_FORCED_ON = "on";
    private Stack renderingHints = new Stack();
    private boolean ignoreWhenZeroAlpha;
    private boolean ignoringDrawing = false;
    private Color trueColor;

    // Cache of fonts derived for transformed fonts, so each is only derived once
    private final Map<Font, Font> transformedFontMap = new HashMap<Font, Font> ();


    public Graphics2DProcessor(Graphics2D g) {
        super(g.getClip(), false);
        this.g = g;
        setFontRenderContext(g.getFontRenderContext());
    }

    public Graphics2D getGraphics() {
        return g;
    }

    @Override
    public void start(Dimension2D dim) {
        // Clipping is ignored unless the clip parameter is exactly "false" in any case, so by
        // default clip commands have no effect.
        ignoreClipping = "false".equalsIgnoreCase((String)parameters.get("clip"));
        // Zero-alpha suppression is on only when printing_fix is "true"; drawACI instead only
        // checks that the parameter is present.
        ignoreWhenZeroAlpha = "true".equalsIgnoreCase((String)parameters.get("printing_fix"));
    }

    /** Checks whether this processor is set to ignore clipping commands. */
    public boolean isIgnoreClipping() {
        return ignoreClipping;
    }

    /**
     * Sets whether this processor is set to ignore clipping commands. By
     * default it doesn't ignore them.
     */
    public void setIgnoreClipping(boolean ignoreClipping) {
        this.ignoreClipping = ignoreClipping;
    }

	protected double drawACI(AttributedCharacterIterator iter, float x, float y, boolean measureOnly){
    	// Every iterator passed in must carry a FONT attribute; without one this fails.
    	Font baseFont = (Font) iter.getAttribute(TextAttribute.FONT);
       	if ( baseFont.isTransformed() ) {
    		Font f = transformedFontMap.get(baseFont);
    		if ( f == null ) {
    			AffineTransform tran = baseFont.getTransform();
    			// A vertical scale under 0.75 is enlarged by 1.2, so a 0.5 scale becomes 0.6.
    			if ( tran.getScaleY() < 0.75 ) {
    				tran.scale(1.2f, 1.2f);  // enlarge small fonts
    			}
    			// The derived font is rebuilt from family, style and size plus the transform, so
    			// other attributes of the base font are not carried over; the result is cached per
    			// base font.
    			f = new Font(baseFont.getFamily(), baseFont.getStyle(), baseFont.getSize())
    				.deriveFont(tran);
                transformedFontMap.put(baseFont, f);
    		}
            if (parameters.get("printing_fix") != null){
                // With printing_fix set, the baseline is moved up by a third of the size divided
                // by 1.2, so a 12 point font moves up by about 3.33.
                y -= f.getSize2D()/3f/1.2f;
            }
            iter.first();
            // The array is sized by the end index, so this assumes the iterator's begin index is
            // 0.
            char[] charArray = new char[iter.getEndIndex()];
            for (int i = 0; i < charArray.length; i++) {
                charArray[i] = iter.current();
                iter.next();
            }
            String s = new String(charArray);
            if ( !ignoringDrawing && !measureOnly ) {
	            g.setFont( f);
	            s=pdfBugfix(s);
	            g.drawString(s, x, y);
            }
            if ( measureOnly ){
            	return f.getStringBounds(s, this.getFontRenderContext()).getWidth();
            }
            // Transformed text returns a width only when measureOnly is set; otherwise it returns
            // 0.
            return 0.0;
    	}
       	if ( !ignoringDrawing ) {
       		super.drawACI(iter, x, y, measureOnly);
       	}
        if ( measureOnly ) {
        	return baseFont.getStringBounds (iter, 0, iter.getEndIndex (), this.getFontRenderContext()).getWidth();
        }
        return 0.0;
    }

    /** Draws and outlines the supplied path*/
    @Override
    public void draw(Shape shape) {
        try
        {
            if ( !ignoringDrawing ) {
            	g.draw(shape);
            }
        }
        catch(PRError e)
        {
            // If the renderer fails, reset to a plain transform and draw again
            g.setTransform(AffineTransform.getScaleInstance(1.0, 1.0));
            g.draw( shape);
        }
    }
	
	/** Draws the string directly on the graphics.
	 * @param text the string to render
	 * @param x the x coordinate to render at
	 * @param y the y coordinate to render at
	 * */
	public void drawString(String text, float x, float y){
		if ( !ignoringDrawing ) {
			g.drawString(text, x, y);
		}
	}



    protected void drawInternal(DrawableText text) {
    	text.draw( this, info);
    }

    protected void drawInternal (SourcedImage boundImage, Rectangle2D bounds) {
    	if ( !ignoringDrawing ) {
            g.drawImage(boundImage.getImage(), (int)bounds.getX(), (int)bounds.getY(),
            		(int)bounds.getWidth(), (int)bounds.getHeight(), null);
    	}
    }

    /** Handles the ANTI_ALIASING_HINT parameter; all other parameters are passed to the parent.
     */
    public void setParameter(String key, String value){
        if (key.equals(ANTI_ALIASING_HINT))
        {
            if (value.equals(ANTI_ALIASING_FORCED_ON))
            {
                // Each forced-on call saves the current hints, so nested on and revert calls
                // restore in reverse order; a revert with nothing saved does nothing.
                renderingHints.push(g.getRenderingHints());
                applyAntialiasedHints( g, true);
            }
            else if (value.equals(ANTI_ALIASING_REVERT) && !renderingHints.isEmpty())
                g.setRenderingHints((Map)renderingHints.pop());
        }
        else
            super.setParameter(key, value);
    }

    /** Fills the path with the current color and paint*/
    @Override
    public void fill(Shape shape) {
        // A background image is drawn over the filled shape; patterns apply only when there is no
        // background image.
        if ( backImage != null ) {
        	if ( !ignoringDrawing ) {
        		g.fill(shape);
        	}
            drawBackgroundImage(shape);
        } else if ( this.patternIndex > 0 ) {
        	PatternFiller.fill(this, shape, this.patternIndex, this.patternColor, getColor());
        } else {
        	if ( !ignoringDrawing ) {
        		g.fill(shape);
        	}
        }
    }

    /** Rotates in the plane of the device around the (x , y) point. Angles are in radians.*/
    public void rotate(double angle, float x, float y) {
        g.rotate(angle, x, y);
    }


    @Override
    public void setPaint(Paint paint){
    	// A fully transparent Color turns drawing off while it is current, and that color is
    	// remembered so getColor still reports it; any other paint turns drawing back on.
    	if ( ignoreWhenZeroAlpha ) {
    		if ( paint instanceof Color ) {
    			trueColor = (Color)paint;
    			ignoringDrawing = (trueColor.getAlpha() == 0);
    			if ( !ignoringDrawing ) {
    				trueColor = null;
    			}
    		} else {
    			ignoringDrawing = false;
    		}
    	}
		// While drawing is suppressed the graphics keeps its earlier paint.
		if ( !ignoringDrawing ) {
	        g.setPaint(paint);
		}
    }

    @Override
    public void setStroke(BasicStroke basicStroke){
        // A null stroke resets to a plain 1.0 width stroke.
        if (basicStroke == null)
            g.setStroke(new BasicStroke(1.0f));
        else
            g.setStroke(basicStroke);
    }

   @Override
   public Color getColor() {
	   if ( ignoringDrawing && trueColor != null ) {
		   return trueColor;
	   }
       return g.getColor();
   }

   @Override
   public Font getFont() {
        return g.getFont();
   }

   @Override
   public void setFont( Font font){
        g.setFont(font);
   }

   @Override
    /*Only changes the clip of the graphics when it differs from the current one.*/
   public void setClip( Area area) {
        if (ignoreClipping)
            return;
        // The parent clip is updated before comparing, and the graphics clip is replaced only when
        // it differs, so an equal clip is not set again.
        super.setClip(area);
        if (area == null && g.getClip() == null)
            return;
        if ((area == null) || !(area.equals(g.getClip())))
            g.setClip(area);
   }

   @Override
    public void setPattern(int newPatternIndex, Paint newPatternColor) {
    	this.patternIndex = newPatternIndex;
    	this.patternColor = newPatternColor;
    }

	/** Enable the common anti-aliased rendering hints for the graphics. Does not perform any
	 * transformations.
	 * @param pureStroke true if stroke should be set to pure
	 */
	public static void applyAntialiasedHints(Graphics2D gp, boolean pureStroke) {
		gp.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gp.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		gp.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		gp.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		gp.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		gp.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if ( pureStroke ){
			gp.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		}
	    gp.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

}

package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Parameterizable;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextDrawingProcessor;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 *  Base class for processors that draw the visualization output with 2D graphics.
 */
public abstract class GraphicsProcessor implements ResultsProcessor,
                                                   PatternFillProcessor,
                                                   TextDrawingProcessor,
                                                   Parameterizable {

    /**
     * A map containing parameters and their values.
     */
    final HashMap parameters = new HashMap();

    /**
     * The parameter key for the iTextPdfBug workaround. Its value, a Boolean or its text,
     * indicates whether a trailing newline is stripped from drawn strings.
     */
    public static final String ITEXT_PDF_BUG = "iTextPdfBug";

    /** Will we need {@link ItemInfo} instances for the graphic items? */
    private final boolean needsInfo;

    /**
     * The clip stack.
     */
    private final Stack clipStack = new Stack();

    /**
     * The original clip.
     */
    private final Area originalClip;

    /**
     * Indicates the method of rendering a background image {@link #backImage}.
     */
    protected ImageStrategyType backImageMethod;

    /**
     * The Visualization.
     */
    private Visualization visualization;

    /**
     * The background color.
     */
    protected Color backgroundColor = Color.white;

    /**
     * A handler for collisions between labels.
     */
    protected CollisionHandler handler =
        CollisionHandler.make(LabelCollisionHandlingType.NONE, true);

    /** A background image. */
    protected SourcedImage backImage;

    /** Does the processor need glue lines to define the layout? */
    protected boolean needsInvisibles;

    /** A tag applied to labels, bars, markers, etc. */
    protected ItemInfo info;

    /** The 3D graphics manager. */
    private Graphics3D graphics3D;

    /** The current clip. */
    protected Area currentClip;

    /** The current bounds for text layout. */
    private Rectangle2D textLayoutBounds;

    /** The context to help us measure text. */
    private FontRenderContext frc;

    /**
     * The viewable part of the visualization. Used for culling.
     */
    protected Rectangle2D viewRect;

    /**
     * A flag to remember if we need to perform a workaround for an iTextPDF bug
     *
     */
    private boolean doITextPdfBug = false;

    /**
     * Constructs a Graphics Processor.
     * @param viewRect the bounding box that limits the graphics,
     *                 can be <code>null</code>
     * @param needsInfo does this processor need <code>ItemInfo</code> or not?
     */
    protected GraphicsProcessor(Shape viewRect, boolean needsInfo) {
        // The flag is fixed at construction, so needsInfo() always answers the same for this
        // processor.
        this.needsInfo = needsInfo;
        // Text is measured with an identity transform, antialiasing on and fractional metrics off.
        // Subclasses that create their own context later replace it through setFontRenderContext.
        frc = new FontRenderContext(AffineTransform.getTranslateInstance(0.0, 0.0), true, false);
        // A null view shape means no clipping and no culling. isViewable then accepts everything,
        // and clearClip() resets the clip to null.
        if (viewRect == null) {
            originalClip = null;
            this.viewRect = null;
        } else {
            // currentClip starts as a copy, so clip() intersecting it in place leaves the original
            // intact.
            originalClip = new Area(viewRect);
            currentClip = (Area) originalClip.clone();
            this.viewRect = currentClip.getBounds2D();
        }
    }

    /**
     * Return the font render context we are using to measure text.
     * @return the font render context we are using to measure text
     */
    public FontRenderContext getFontRenderContext() {
        return frc;
    }

    /**
     * Some processors lazily create a context, so they pass it to us.
     * @param frc the frc to set
     */
    void setFontRenderContext(FontRenderContext frc) {
        this.frc = frc;
    }

    /** Our bounding rectangle (0,0 is upper left) for the result of the output, in pixels. */
    public void setViewRect(Rectangle2D viewRect) {
        this.viewRect = viewRect;
    }

    /** Set the visualization. */
    public void setVisualization(Visualization visualization) {
        this.visualization = visualization;
    }

    /**
     * Get the visualization.
     * @return the visualization
     */
    protected Visualization getVisualization() {
        return visualization;
    }

    /**
     * Get the total number of patterns.
     * @return the total number of patterns
     */
    public static int patternCount() {
        return PatternFiller.patternCount();
    }

    /**
     * Add a shape to the ItemInfo as a value in the Map (if it's not null).
     * @param info the info to which the shape will be added
     * @param shape the shape
     */
    public static void addShapeToInfo(ItemInfo info, Shape shape) {
        if (info != null) {
            info.put(ItemInfo.SHAPE_KEY, new Shape[]{shape});
        }
    }

    /** Get the current clip. */
    public Area getCurrentClip() {
        return currentClip;
    }

    /**
     * Get the 3D graphics manager.
     * @return the 3D graphics manager
     */
    public Graphics3D getGraphics3D() {
        if (graphics3D == null) {
            // The 3D manager is created on first use and then reused.
            graphics3D = new Graphics3D(this);
        }
        return graphics3D;
    }

    /**
     * Get the current bounds for text layout.
     * @return the current bounds for text layout
     */
    public Rectangle2D getTextLayoutBounds() {
        return this.textLayoutBounds;
    }

    public void setTextLayoutBounds(Rectangle2D textLayoutBounds) {
        this.textLayoutBounds = textLayoutBounds;
    }

    /** Sets the background color. */
    public void setBackGroundColor(Color backGroundColor) {
        this.backgroundColor = backGroundColor;
    }

    /** A handler for collisions between labels. */
    public void setHandler(CollisionHandler handler) {
        this.handler = handler;
    }

    /**
     * Set the style for popups. Ignored by this processor.
     * @param style the popup style
     */
    public void setPopupStyle(Style style) {
    }

    /**
     * Set specification information on the processor.
     * @param specification the visualization specification
     */
    public void setSpecification(VisualizationSpecification specification) {
    }

    /**
     * Set a Z extent. Ignored by this processor.
     */
    public void setZ(float dz) {
    }

    /**
     * Clear the clip to the orignal clip shape.
     * @see #clip
     */
    public void clearClip() {
        // Restores the clip given at construction, or null if there was none. This does not touch
        // the clip stack.
        setClip(originalClip == null ? null : (Area) originalClip.clone());
    }

    /**
     * Scale the clip.
     * @param sx x
     * @param sy y
     * @see #clip
     */
    public void scaleClip(double sx, double sy) {
        // With no clip there is nothing to transform, and viewRect is left as it is.
        if (currentClip != null) {
            AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
            currentClip = new Area(at.createTransformedShape(currentClip));
            // viewRect follows the clip so that culling in isViewable uses the transformed area.
            this.viewRect = currentClip.getBounds2D();
        }
    }

    /**
     * Translate the clip.
     * @param dx x
     * @param dy y
     * @see #clip
     */
    public void translateClip(double dx, double dy) {
        if (currentClip != null) {
            AffineTransform at = AffineTransform.getTranslateInstance(dx, dy);
            currentClip = new Area(at.createTransformedShape(currentClip));
            this.viewRect = currentClip.getBounds2D();
        }
    }

    /**
     * Assuming we have previously pushed the clip that we are replacing here,
     * the new clip is the intersection of the old clip and the new
     * clip argument. Generally you will want to make sure rotation is during
     * the draw after the clip is set, otherwise the clip will get rotated.
     * @param clip the new clip to be intersected with exiting clip,
     *             or <code>null</code> to leave the clip unchanged
     * @see #pushClip()
     */
    public void clip(Shape clip) {
        // A null clip leaves the current clip unchanged. Callers pair clip() with
        // pushClip()/popClip() to restore the previous one.
        if (clip == null) return; // assume pushClip() called earlier

        if (currentClip == null) {
            currentClip = new Area(clip);
        } else if (currentClip.contains(clip.getBounds2D())) {
            currentClip = new Area(clip);
        } else {
            // This intersects in place, changing the Area object itself. That is why pushClip()
            // stores a clone rather than the reference.
            currentClip.intersect(new Area(clip));
        }
        setClip(currentClip);
    }

    /**
     * This processor does not support 3D, so drawing a 3D shape throws an exception.
     * @see #draw(java.awt.Shape)
     */
    public void draw(Shape3D shape) {
        throw new IllegalStateException("Attempting to draw a 3D object in 2D processor");
    }

    /**
     * If there is a collision handler for this processor, then the
     * handler handles calling drawString to draw the text.
     *
     * @see CollisionHandler#addText(ItemInfo, DrawableText, TextDrawingProcessor)
     */
    public void draw(DrawableText text) {
        if (text != null) {
            // Text is not drawn here. The handler collects it and calls back into this processor,
            // either now or in finishTextCollisionHandling().
            handler.addText(info, text, this);
        }
    }


    /**
     * This processor does not support 3D, so filling a 3D shape throws an exception.
     * @see #fill(java.awt.Shape)
     */
    public void fill(Shape3D shape) {
        throw new IllegalStateException("Attempting to fill a 3D object in 2D processor");
    }

    /**
     * Finish the current 3D scene.
     */
    public void finish() {
        if (graphics3D != null) {
            graphics3D.finish();
        }
    }

    /**
     * Finish a 3D group.
     */
    public void finishGroup() {
        if (graphics3D != null) {
            graphics3D.finishGroup();
        }
    }

    /**
     * Finish the text collision handler, which draws the text it has collected.
     */
    public void finishTextCollisionHandling() {
        Log.finer("Calling finish for " + handler);
        // The handler draws the text it has collected. It must have been started with
        // startTextCollisionHandling().
        handler.finish(this);
    }

    /**
     * Whether this processor handles shadows.
     */
    public boolean handlesShadows() {
        return true;
    }

    /**
     * Find whether this graphic is within the viewable part of the visualization.
     * @param graphic which might be viewable
     * @param skip list of graphics to not examine
     * @return whether this graphic is viewable
     */
    public boolean isInterested(Graphic graphic, List skip) {
        if (viewRect == null)
        {
            // With no view rectangle nothing is culled.
            return true;
        }
        else
        {
        // axis graphics are tested using the bounds of their parent
        final Rectangle2D bounds =
            (graphic instanceof AxisGraphic) ?
                graphic.getParent().getBounds() :
                graphic.getBounds();
        // The skip list is not consulted here.
        return isViewable(bounds);
        }

    }

    /**
     * Returns whether the bounding rectangle is viewable within the current view.
     * @param bounds the bounding rectangle
     * @return whether the bounding rectangle is viewable within the current view.
     */
    public final boolean isViewable(Rectangle2D bounds) {
        // A missing bounds or view counts as viewable, so unknown sizes are never culled.
        if (bounds == null || viewRect == null) return true;
        // zero-area bounds are expanded so they can still intersect the view
        if (bounds.getWidth() * bounds.getHeight() > 0) {
            return bounds.intersects(viewRect);
        }
        // Growing by 1.0 gives a 0-height line some area. For example, a line at y=10 becomes a
        // band that can touch the view.
        return RectangleUtilities.expand(bounds, 1.0).intersects(viewRect) ;

    }

    /** Does this processor need ItemInfos? */
    public boolean needsInfo() {
        return needsInfo;
    }

    /**
     * Does this processor need articulating shapes?
     * @return whether this processor needs articulating shapes.
     */
    public boolean needsInvisibles() {
        return needsInvisibles;
    }

    /**
     * Pop the clip stack.
     */
    public void popClip() {
        // Every pop must match an earlier pushClip(). Popping an empty stack throws
        // EmptyStackException.
        currentClip = (Area) clipStack.pop();
        setClip(currentClip);
    }

    /**
     * Push the clip stack.
     */
    public void pushClip() {
        if (currentClip == null) {
            // A null entry is pushed so that popping restores the "no clip" state.
            clipStack.push(null);
        } else {
            // A clone is stored because clip() changes currentClip in place.
            clipStack.push(currentClip.clone());
        }
    }

    public void setImage(SourcedImage backImage, ImageStrategyType backImageFillStrategy) {
        this.backImage = backImage;
        this.backImageMethod = backImageFillStrategy;
    }

    /** Nothing does patterns for this graphics processor. */
    public void setPattern(int patternIndex, Paint paint) {
    }

    /**
     * Starts the 3D scene, if there is one, with the size of the image to be produced.
     *
     */
    public void start(Dimension2D size) {
        if (graphics3D != null) {
            graphics3D.start(size);
        }
    }

    /**
     * Starts a 3D group.
     */
    public void startGroup(Rectangle2D viewRect, String viewId, String viewLabel) {
        if (graphics3D != null) {
            graphics3D.startGroup(viewRect, viewId, viewLabel);
        }
    }

    
    /**
     * Start the text collision handler, which collects text to draw it later.
     */
    public void startTextCollisionHandling() {
        Log.finer("Calling start for " + handler);
        handler.start();
    }

    /**
     * The subclass must return the current color of the graphics system. It is used
     * to do the right thing for shadows.
     * @return the current color of the graphics system
     */
    public abstract Color getColor();

    /**
     * The subclass must return the current font of the graphics system. It is used
     * to do the right thing for shadows.
     * @return the current font of the graphics system
     */
    public abstract Font getFont();

    public String toString() {
        return getClass().getName();
    }


    /**
     * Set a parameter.
     * @see com.qualara.vis.Parameterizable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String name, String value)
    {
        // Every parameter write re-reads the PDF flag, so the flag stays in sync with the map.
        parameters.put( name, value );
        updateDoITextPdfBug();
    }
    
    /**
     * Set the tag applied to subsequently drawn items.
     * @param info the item info
     */
    public void setInfo(ItemInfo info) {
        this.info = info;
    }


	/**
	 * Set the value of a given parameter.
	 * @param key the key for the value
	 * @param value the value of the attribute
	 */
	
	public void setParameter(String key, Object value) {
		parameters.put(key,value);
		updateDoITextPdfBug();
	}

    /**
     * Updated the boolean which indicates if the iTextPdfBug needs to be performed.
     */

    public void updateDoITextPdfBug() {
        Object value = parameters.get(ITEXT_PDF_BUG);
        // The stored value may be a Boolean or a String. An absent key turns the workaround off.
        doITextPdfBug = value!=null && Boolean.parseBoolean(value.toString());
    }

    /** All current parameters of this processor. */
    public Map getParameters() {
        return parameters;
    }

    /**
     * Rotate the distance in the given direction about the point (px,py)
     * @param distance in degrees
     * @param px coordinate about which to rotate
     * @param py coordinate about which to rotate
     */
    public abstract void rotate(double distance, float px, float py);

    /**
     * Set the font of the Graphics2D.
     * @param font the Font to set
     */
    public abstract void setFont(Font font);


    /**
     * Sets the paint of the graphics system.
     * @param paint the target paint
     */
    public abstract void setPaint(Paint paint);

    /**
     * Fill the shape in the current paint.
     * @see #setPaint(java.awt.Paint)
     */
    public abstract void fill(Shape shape);


    /**
     * Render a String at the specified position.
     * The position specified is the left end of the string's baseline.
     * Underlining and strikethrough are supported; each attribute run is drawn in turn.
     * @param attributedString the ACI; nothing is drawn for <code>null</code>.
     * @param x the x coordinate.
     * @param y the y coordinate
     * @see java.awt.font.TextAttribute
     * @see #drawInternal(com.qualara.vis.util.DrawableText)
     */
    public void drawString(AttributedCharacterIterator attributedString, float x, float y)
    { 
    	if (attributedString == null) return;
        // Runs are walked from the start. getRunLimit() gives the index just past the current run
        // of equal attributes.
        attributedString.first();
        while (attributedString.getIndex() < attributedString.getEndIndex())
        {
          final int attrCharCount = attributedString.getRunLimit();
          final Map attrMap = attributedString.getAttributes();
          
          // Each run's reference, if any, is recorded in the "references" parameter.
          addReference((String)attrMap.get(TextAlignment.REFERENCE));
          
          // The last run is drawn straight from this iterator, from its current index, without
          // measuring width.
          if (attrCharCount == attributedString.getEndIndex())
          {
            prepareAndDrawACI(attributedString, x, y, false);
            return;
          }
          
          // Earlier runs are copied into their own string so that each is drawn separately. Their
          // measured width then moves x for the next run.
          final char[] ts = new char[attrCharCount - attributedString.getIndex()];
          for (int i = 0; i < ts.length; i ++)
          {
            ts[i] = attributedString.current();
            attributedString.next();
          }
          AttributedString as = new AttributedString(new String(ts), attrMap);
          x += prepareAndDrawACI(as.getIterator(), x, y, true);
        }
    } 
    
      /**
       * Add the reference to the "references" parameter set, creating the set if needed.
       * @param reference the String to add, ignored if <code>null</code>
       */
      protected void addReference(String reference) {
        if (reference != null)
        {
          Set referenceLocal = (Set)getParameters().get("references");
          if (referenceLocal == null)
          {
            referenceLocal = new HashSet();
            // The set lives in the shared parameter map, so references add up across every string
            // this processor draws.
            getParameters().put("references", referenceLocal);
          }
          referenceLocal.add(reference);
        }
      }
      
      /**
       * Prepare and draw an ACI containing one run with possibly an exhaustive set of attributes.
       * This simplifies the subclass drawACI implementation by guaranteeing that only a subset
       * of the attributes can be possibly applied: the font is derived from all attributes and
       * only underline and strikethrough are kept.
       * @param aci the ACI to prepare and draw
       * @param x the initial x position
       * @param y the initial y position
       * @param padEnd whether the advance width is needed
       * @see #drawACI(java.text.AttributedCharacterIterator, float, float, boolean)
       * @return the amount to advance in the x direction
       */
      private double prepareAndDrawACI(
        AttributedCharacterIterator aci,
        float x,
        float y,
        boolean padEnd)
      {
        final Map attrMap = aci.getAttributes();
        
        // The fast path needs the iterator at its begin index, because drawACI measures from index
        // 0. A final run that starts in the middle of the text is always copied below.
        if (simpleAttributes(attrMap) && aci.getBeginIndex() == aci.getIndex())
        {
          return drawACI(aci, x, y, padEnd);
        }
          
        // The FONT attribute must be present, since a font is derived from it.
        final Font font = (Font)attrMap.get(TextAttribute.FONT);
        boolean underline = attrMap.get(TextAttribute.UNDERLINE) != null;
        boolean strikethrough = attrMap.get(TextAttribute.STRIKETHROUGH) != null;
        final boolean superScript = attrMap.get(TextAttribute.SUPERSCRIPT) != null;
        
        // Superscript text gets no underline or strikethrough.
        if (superScript)
        {
          underline = false;
          strikethrough = false;
        }
      
        final Map attrMapPrime = new HashMap();
        // Every attribute is folded into the derived font. Only underline and strikethrough are
        // kept as separate attributes, so drawACI sees at most three keys.
        attrMapPrime.put(TextAttribute.FONT, font.deriveFont(attrMap));
        if (underline) attrMapPrime.put(TextAttribute.UNDERLINE, attrMap.get(TextAttribute.UNDERLINE));
        if (strikethrough) attrMapPrime.put(TextAttribute.STRIKETHROUGH, attrMap.get(TextAttribute.STRIKETHROUGH));
          
        final char[] ts = new char[aci.getEndIndex() - aci.getIndex()];
        for (int i = 0; i < ts.length; i ++)
        {
          ts[i] = aci.current();
          aci.next();
        }
        final AttributedString as = new AttributedString(new String(ts), attrMapPrime);
        
        return drawACI(as.getIterator(), x, y, padEnd);
      }
      
      /**
       * Are there fewer than two attributes, not counting the custom date/number and
       * reference attributes?
       * @return whether the attributes can be drawn without preparation
       */
      private boolean simpleAttributes(Map<AttributedCharacterIterator.Attribute, Object> attrMap)
      {
        // Example: {FONT, REFERENCE} has size 2, minus one custom key leaves 1, so it is simple.
        // {FONT, UNDERLINE} leaves 2 and is not.
        if (attrMap.size() < 2) return true;
        
        int customCount = 0;
      
        if (attrMap.containsKey(TextAlignment.DATE_OR_NUMBER)) customCount ++;
        if (attrMap.containsKey(TextAlignment.REFERENCE)) customCount ++;
        
        return attrMap.size() - customCount < 2;
      }

    /**
     * Draw a single run with its underline and strikethrough, measuring its width when
     * it is needed.
     * @param ts the String to render
     * @param x the x position
     * @param y the y position
     * @param padEnd whether the advance width must be measured
     * @return the advance width of the string, or 0 if not measured
     */
    protected double drawACI(AttributedCharacterIterator ts, float x, float y, boolean padEnd)
    {
        final Font font = (Font) ts.getAttribute(TextAttribute.FONT);
        boolean underline = ts.getAttribute(TextAttribute.UNDERLINE) != null;
        boolean strikethrough = ts.getAttribute(TextAttribute.STRIKETHROUGH) != null;
        double width = 0.0;
        LineMetrics lineMetrics = null;

        // Width is measured only when a line must span the text or the caller needs the advance.
        // Otherwise 0 is returned.
        if (underline || strikethrough || padEnd)
        {
            Rectangle2D rect = font.getStringBounds(ts, 0, ts.getEndIndex(), frc);
            width = rect.getWidth();
        }

        if (underline || strikethrough)
        {
            lineMetrics = font.getLineMetrics(ts, 0, ts.getEndIndex(), frc);
        }

        if (underline)
        {
            // The underline sits 1.5 units below the font's underline offset from the baseline.
            final Line2D.Double underlineLine = new Line2D.Double(x, y + lineMetrics.getUnderlineOffset() + 1.5, x + width, y + lineMetrics.getUnderlineOffset() + 1.5);
            setStroke(new BasicStroke(lineMetrics.getUnderlineThickness()));
            draw(underlineLine);
            // The stroke is reset to a default BasicStroke, not to the stroke in effect before
            // this call.
            setStroke(new BasicStroke());
        }

        // The iterator is rewound because measuring may have moved it.
        ts.first();
        final char[] chars = new char[ts.getEndIndex() - ts.getIndex()];
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = ts.current();
            ts.next();
        }
        setFont(font);
        // This calls the subclass's String overload. A trailing newline may be removed first for
        // the PDF workaround.
        drawString(pdfBugfix(new String(chars)), x, y);

        if (strikethrough)
        {
            final Line2D.Double strikethroughLine = new Line2D.Double(x, y + lineMetrics.getStrikethroughOffset(), x + width, y + lineMetrics.getStrikethroughOffset());
            setStroke(new BasicStroke(lineMetrics.getStrikethroughThickness()));
            draw(strikethroughLine);
            setStroke(new BasicStroke());
        }

        return width;

    }

    protected String pdfBugfix(String val){
        // Only one trailing "\n" is removed, and only when the iTextPdfBug parameter is true (a
        // Boolean or the text "true").
        if (doITextPdfBug && val.endsWith("\n")) {
            return val.substring(0,val.length()-1);
        }
        return val;
    }

    /**
     * Draw the text.
     * @see #draw(com.qualara.vis.util.DrawableText)
     */
     protected abstract void drawInternal(DrawableText t);

    /** Sets the stroke of the Graphics2D. */
    public abstract void setStroke(BasicStroke stroke);

    /**
     * Draw the shape.
     * @see #draw(java.awt.Shape)
     */
    public abstract void draw(Shape s);

    /** Draw the background image into the shape in the correct way. */
    protected void drawBackgroundImage(Shape s) {
        // backImage must be set before this is called. A missing image draws nothing and leaves
        // the clip untouched.
        final Image image = this.backImage.getImage();
        if (image == null) {
            return;
        }
        // Width and height read as -1 until the image is loaded, so loading is awaited first.
        ensureLoaded(image);
        final int iw = image.getWidth(null);
        final int ih = image.getHeight(null);

        // Push, clip and pop keep the image inside s and restore the previous clip afterwards.
        pushClip();

        clip(s);

        final Rectangle2D rc = s.getBounds2D();

        if (backImageMethod == ImageStrategyType.STRETCH) {
            // One extra unit in each direction covers the right and bottom edges.
            drawInternal(backImage, new Rectangle2D.Double(rc.getX(),rc.getY(),rc.getWidth()+1,rc.getHeight()+1));
        } else if (backImageMethod== ImageStrategyType.ZOOM ) {
            // explict stretch to fill completely in only the specified direction
            double xRatio = rc.getWidth()/iw;
            double yRatio = rc.getHeight()/ih;
            if (yRatio > xRatio){
               // ZOOM keeps the aspect ratio and overflows on one axis, and the clip trims the
               // excess. Example: a 200x100 box with a 100x100 image gives xRatio 2, yRatio 1, so
               // the else branch sets hPrime = 100*(2-1) = 100. That draws 201x201 at y-50.
               final double wPrime = rc.getWidth()*(yRatio/xRatio -1);
               drawInternal(backImage, new Rectangle2D.Double(rc.getX()-wPrime/2, rc.getY(), rc.getWidth()+1+wPrime,rc.getHeight()+1));
            }  else{ // explict stretch to fill completely in only the specified direction
               final double hPrime = rc.getHeight()*(xRatio/yRatio -1);
               drawInternal(backImage, new Rectangle2D.Double(rc.getX(),rc.getY()-hPrime/2,rc.getWidth()+1,rc.getHeight()+1+hPrime));
            }
        } else if (backImageMethod== ImageStrategyType.CENTER ) {
            // iw/2 and ih/2 are integer divisions, so odd sizes round down by half a unit.
            drawInternal(backImage, new Rectangle2D.Double(rc.getCenterX() - iw/2, rc.getCenterY() - ih/2,iw,ih));

        } else if (backImageMethod== ImageStrategyType.LEFT ) {
            drawInternal(backImage, new Rectangle2D.Double(rc.getMinX(), rc.getCenterY() - ih/2,iw,ih));

        } else if (backImageMethod== ImageStrategyType.RIGHT ) {
            drawInternal(backImage, new Rectangle2D.Double(rc.getMaxX()-iw, rc.getCenterY() - ih/2,iw,ih));

        } else if (backImageMethod== ImageStrategyType.TOP ) {
            drawInternal(backImage, new Rectangle2D.Double(rc.getCenterX() - iw/2, rc.getMinY(),iw,ih));

        } else if (backImageMethod== ImageStrategyType.BOTTOM) {
            drawInternal(backImage, new Rectangle2D.Double(rc.getCenterX() - iw/2, rc.getMaxY()-ih,iw,ih));
        } else {  // tile only
            // Tiles are aligned to a grid of image-size multiples. Example: x=130, iw=50 gives
            // xStart=100.
            final double xStart = Math.floor(rc.getX()/iw) * iw;
            final double yStart = Math.floor(rc.getY()/ih) * ih;
            final double xInc = iw;
            final double yInc = ih;
            // The tile count rounds up. With xStart=100, maxX=260 and iw=50, (260-100+49)/50 =
            // 4.18, so i runs from 0 to 4.
            final double xCount = (rc.getMaxX() - xStart + xInc - 1)/xInc;
            final double yCount = (rc.getMaxY() - yStart + yInc - 1)/yInc;
            for (int i = 0; i < xCount; i++) {
                for (int j = 0; j < yCount; j++) {
                    drawInternal(backImage, new Rectangle2D.Double(xStart + i*xInc, yStart + j*yInc,xInc,yInc));
                }
            }
        }

        // This restores the clip pushed above.
        popClip();
    }

    /**
     * Draw the given sourced image into the rectangle. Does nothing here;
     * subclasses that support images override it.
     * @param image an image to be drawn
     * @param r the rectangle
     */
    protected void drawInternal(SourcedImage image, Rectangle2D r) {
    }

    /**
     * Set the clip.
     * @see #clip(java.awt.Shape)
     */
    protected void setClip(Area currentClip)
    {
        this.currentClip = currentClip;
    }

    /** Wait until the image has been loaded, has failed or has been aborted. */
    private synchronized void ensureLoaded(Image image) {
        // The method is synchronized so that wait() can be called on this processor.
        final ImageLoadingObserver observer = new ImageLoadingObserver();
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        // prepareImage returns true when the image is already fully loaded.
        if (toolkit.prepareImage(image, -1, -1, observer)) {
            return;
        }
        // The loop polls every 50 ms until the observer sees an error, an abort or the full image.
        // Interrupts are ignored and do not end the wait.
        while (!observer.finished) {
            toolkit.checkImage(image, -1, -1, observer);
            try {
                GraphicsProcessor.this.wait(50);
            }
            catch (InterruptedException e) {
            }
        }
    }

    private static class ImageLoadingObserver implements ImageObserver {
        boolean finished = false;

        public boolean imageUpdate(Image img,
                                   int infoflags,
                                   int x,
                                   int y,
                                   int width,
                                   int height) {

            if ((infoflags & ERROR) != 0) {
                finished = true;
            } else if ((infoflags & ABORT) != 0) {
                finished = true;
            } else if ((infoflags & (ALLBITS|FRAMEBITS)) != 0) {
                finished = true;
            }
            // Returning false tells the toolkit that no more updates are wanted.
            return !finished;
        }
    }

}

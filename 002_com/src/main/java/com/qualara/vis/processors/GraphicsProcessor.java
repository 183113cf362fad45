package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Parameterizable;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Log;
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
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Base class for 2D graphics processors.
 * It provides clipping, text drawing and background image handling.
 */
public abstract class GraphicsProcessor implements ResultsProcessor, PatternFillProcessor, TextDrawingProcessor, Parameterizable {
	final HashMap parameters = new HashMap();	// parameters for this processor
	final boolean needsInfo;
	private final Stack clipStack = new Stack();
	private final Area originalClip;
	ImageStrategyType backImageMethod;
	protected Color backgroundColor = Color.white;
	protected CollisionHandler handler = CollisionHandler.make(LabelCollisionHandlingType.NONE, true);
	protected SourcedImage backImage;
	protected boolean needsInvisibles;
	protected ItemInfo info; 				// info object to use
	private Graphics3D graphics3D;
	private Area currentClip;
	private Rectangle2D textLayoutBounds;
	protected Rectangle2D viewRect; 	// area that is to be used for rendering, or null

	/**
	 * A null startClip leaves both the clip and the view rectangle null, so isInterested and
	 * isViewable accept every graphic.
	 */
	protected GraphicsProcessor(Shape startClip, boolean needsInfo) {
		this.needsInfo = needsInfo;
		if (startClip == null) {
			originalClip = null;
			viewRect = null;
		} else {
			// The start clip is copied into an Area; currentClip begins as a copy of it, so
			// clearClip later returns to it.
			originalClip = new Area(startClip);
			currentClip = (Area)originalClip.clone();
			viewRect = currentClip.getBounds2D();
		}
	}

	public void setViewRect(Rectangle2D viewRect) {
		this.viewRect = viewRect;
	}

	public static int patternCount() {
		return PatternFiller.patternCount();
	}

	public static void addShapeToInfo(ItemInfo info, Shape shape) {
		if (info != null)
			info.put(ItemInfo.SHAPE_KEY, new Shape[] {shape});
	}

	/**
	 * Get the current clip region in effect.
	 */
	public Area getCurrentClip() {
		return currentClip;
	}

	public Graphics3D getGraphics3D() {
		if (graphics3D == null)
			graphics3D = new Graphics3D(this);
		return graphics3D;
	}

	/**
	 * Return the bounds used for text layout.
	 */
	public Rectangle2D getTextLayoutBounds() { return textLayoutBounds; }

	public void setTextLayoutBounds(Rectangle2D textLayoutBounds) { this.textLayoutBounds = textLayoutBounds; }

	/**
	 * Set the background color to use when drawing
	 * @param backColor background color
	 */
	public void setBackGroundColor(Color backColor) {
		backgroundColor = backColor;
	}

	/**
	 * set the collision handler
	 * @param handler collision handler
	 */
	public void setHandler(CollisionHandler handler) {
		this.handler = handler;
	}

	/**
	 * No-op for 2D processors
	 * @param popupStyle popup style, ignored here
	 */
	public void setPopupStyle(Style popupStyle) {}

	/**
	 * No-op for 2D processors
	 * @param specification is ignored here
	 */
	public void setSpecification(VisualizationSpecification specification) {}

	/**
	 * set the Z position of this graphics
	 * @param z the Z position; no-op for 2D processors
	 */
	public void setZ(float z) {}

	/**
	 * Reset the clip to the original clip.
	 */
	public void clearClip() {
		currentClip = originalClip == null ? null : (Area)originalClip.clone();
		setClip(currentClip);
	}

	/**
	 * intersect the current clip with the given shape
	 * @param s the clip
	 */
	public void clip(Shape s) {
		if (s == null)
			return;
		if (currentClip == null) {
			currentClip = new Area(s);
		} else {
			// prevent performance killer
			if (currentClip.contains(s.getBounds2D()))
				currentClip = new Area(s);
			else {
				currentClip = new Area(currentClip);
				currentClip.intersect(new Area(s));
			}
		}
		setClip(currentClip);
	}

	/**
	 * Not supported by 2D processors
	 * @param shape is ignored here
	 */
	public void draw(Shape3D shape) {
		// since a 2D processor should not be drawing 3D, something must be borked
		throw new IllegalStateException("Attempting to draw a 3D object in 2D processor");
	}

	/**
	 * Use collision handler, or simply draw the text
	 * @param layout drawable text
	 */
	public void draw(DrawableText layout) {
		// if the layout is null, we don't have any text
		// so forget about it
		if (layout != null)
			handler.addText(info, layout, this);
	}

	/**
	 * Not supported by 2D processors
	 * @param shape is ignored here
	 */
	public void fill(Shape3D shape) {
		// since a 2D processor should not be drawing 3D, something must be borked
		throw new IllegalStateException("Attempting to fill a 3D object in 2D processor");
	}

	/**
	 * Call finish for the 3D graphics, if any
	 */
	public void finish() {
		if (graphics3D != null)
			graphics3D.finish();
	}

	/**
	 * Tell that the group is finished.
	 */
	public void finishGroup() {
		if (graphics3D != null)
			graphics3D.finishGroup();
	}

	/**
	 * Finish the text collision handling
	 */
	public void finishTextCollisionHandling() {
		Log.finer("GraphicsProcessor", "finishTextCollisionHandling", "Calling finish for " + handler);
		handler.finish(this);  // causes all text to be drawn as needed
	}

	/**
	 * Shows by default.
	 * Subclasses can be smarter.
	 * @return true if shadows are handled
	 */
	public boolean handlesShadows() {
		return true;
	}

	/**
	 * Axes take their parent's bounds, so an axis is skipped exactly when the graphic it belongs
	 * to is out of view. Graphics with no bounds always count as interesting.
	 */
	public boolean isInterested(Graphic graphic, List primitives) {
		if (viewRect == null)
			return true;  // if we haven't defined a view rectangle, we're interested
		Rectangle2D graphicBounds;
		if (graphic instanceof AxisGraphic)
			// for axes, use the graphic's parent's bounds
			// to determine interest.  That way, if a
			// graphic goes outside of the bounds, so does
			// the axis.
			graphicBounds = graphic.getParent().getBounds();
		else graphicBounds = graphic.getBounds();
		return (graphicBounds == null || isViewable(graphicBounds));
	}

	public boolean isViewable(Rectangle2D rectangle2D) {
		return (viewRect == null || rectangle2D.intersects(viewRect));
	}

	public boolean needsInfo() {
		return needsInfo;
	}

	public boolean needsInvisibles() {
		return needsInvisibles;
	}

	/**
	 * Remove the top clip and switch to the one below
	 */
	public void popClip() {
		// Must pair with an earlier pushClip; an empty stack throws EmptyStackException. A null
		// pushed by pushClip comes back as a null clip.
		currentClip = (Area) clipStack.pop();
		setClip(currentClip);
	}

	/**
	 * Remember the current clip
	 */
	public void pushClip() {
		// Null is pushed as it is so popClip can restore "no clip" exactly.
		if (currentClip == null)
			clipStack.push(null);
		else clipStack.push(currentClip.clone());
	}

	public void setImage(SourcedImage backgroundImage, ImageStrategyType method) {
		backImage = backgroundImage;
		backImageMethod = method;
	}

	public void setPattern(int patternIndex, Paint patternColor) {}

	/**
	 * Keep track of the size for 3D rendering
	 * @param size the viewport size; the 3D graphics needs to know this
	 */
	public void start(Dimension2D size) {
		if (graphics3D != null)
			graphics3D.start(size);
	}

	public void startGroup(Rectangle2D bounds, String idName, String className) {
		if (graphics3D != null)
			graphics3D.startGroup(bounds, idName, className);
	}

	public void startTextCollisionHandling() {
		Log.finer("GraphicsProcessor", "startTextCollisionHandling", "Calling start for " + handler);
		handler.start();
	}

	/**
	* get the current color
	* @return the current color.
	*/
	public abstract Color getColor();

	/**
	* get the current font
	* @return the current font
	*/
	abstract public Font getFont();

	public String toString() {
		return getClass().getName();
	}

	public void setParameter(String key, String value) {
		parameters.put(key , value);
	}

	/**
	 * set the info to be used by subsequent drawing operations
	 * @param info the itemInfo for the coming draws
	 */
	public void setInfo(ItemInfo info) {
		this.info = info;
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Map getParameters() {
		return parameters;
	}

	/**
	 * Rotate next operation.
	 */
	public abstract void rotate(double angle, float x, float y);

	/**
	 * set the current font
	 * @param font the new font
	 */
	abstract public void setFont(Font font);

	/**
	 * set the paint (fill or stroke color) for subsequent drawing operations
	 * @param paint <code>Paint</code> to use in subsequent drawing operations
	 */
	abstract public void setPaint(Paint paint);

	/**
	 * fill the given shape with the current paint
	 * @param shape shape to fill
	 */
	abstract public void fill(Shape shape);

	/**
	* draw an attributed string by breaking it into drawable components.
	* @param iterator iterator that has the styling information
	* @param x the x position of the text
	* @param y the y position of the text
	*/
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// break the attributed string into substrings which have the same character attributes
		// then call drawString(String) on each substring
		if (iterator == null)
			return;
		// Walks the iterator one attribute run at a time; each run's reference is recorded before
		// drawing, and the x position moves by the measured width of every run but the last.
		iterator.first();
		while (iterator.getIndex() < iterator.getEndIndex()) {
			int runLimit = iterator.getRunLimit(); // run limit is guaranteed to be at most the last char + 1

			Map attributes = iterator.getAttributes();
			addReference((String) attributes.get(TextAlignment.REFERENCE));

			// The last run needs no width because nothing follows it, so it is drawn straight from
			// the original iterator with reportSize false.
			if (runLimit == iterator.getEndIndex()) {
				prepareAndDrawACI(iterator, x, y, false);
				break;
			} else { // need to draw first part of string

				// Copying the run's characters also moves the iterator to the start of the next
				// run, which is what ends the while loop.
				char[] chars = new char[runLimit - iterator.getIndex()];
				for (int i = 0; i < chars.length; i++) {
					chars[i] = iterator.current();
					iterator.next();
				}

				AttributedString astring = new AttributedString(new String(chars), attributes);
				x += prepareAndDrawACI(astring.getIterator(), x, y, true);

				// iterator now points to the next run
			}
		}
	}

	/**
	 * Record a reference name in the "references" parameter.
	 * @param ref the reference name to use
	 */
	protected void addReference(String ref) {
		if (ref != null) {
			// References build up across calls in one Set under the "references" parameter,
			// created on first use; duplicates collapse.
			Set references = (Set) getParameters().get("references");
			if (references == null) {
				references = new HashSet();
				getParameters().put("references", references);
			}
			references.add(ref);
		}
	}

	private double prepareAndDrawACI(AttributedCharacterIterator iterator, float x, float y, boolean reportSize) {
		Map<Attribute, Object> baseAttrs = iterator.getAttributes();
		// The fast path needs a single real attribute and an iterator at its start, since drawACI
		// reads from index 0 to the end.
		if (simpleAttributes(baseAttrs) && iterator.getBeginIndex() == iterator.getIndex()) {
			return drawACI(iterator, x, y, reportSize);   // simple case
		} else {
			// Other cases are rebuilt as one derived font plus optional underline and
			// strikethrough; this assumes a FONT attribute is present, or deriveFont fails on
			// null.
			Font font = (Font) baseAttrs.get(TextAttribute.FONT);
			boolean underline = (baseAttrs.get(TextAttribute.UNDERLINE) != null);
			boolean strikethrough = (baseAttrs.get(TextAttribute.STRIKETHROUGH) != null);
			if (baseAttrs.get(TextAttribute.SUPERSCRIPT) != null) {
				// with superscripts present,
				// underlining and strikethrough make no sense
				underline = false;
				strikethrough = false;
			}

			Map<Attribute, Object> attributes = new java.util.HashMap<Attribute, Object>();
			attributes.put(TextAttribute.FONT, font.deriveFont(baseAttrs));
			if (underline) attributes.put(TextAttribute.UNDERLINE, baseAttrs.get(TextAttribute.UNDERLINE));
			if (strikethrough) attributes.put(TextAttribute.STRIKETHROUGH, baseAttrs.get(TextAttribute.STRIKETHROUGH));

			char[] chars = new char[(iterator.getEndIndex() - iterator.getIndex())];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = iterator.current();
				iterator.next();
			}

			AttributedString astring = new AttributedString(new String(chars), attributes);
			return drawACI(astring.getIterator(), x, y, reportSize);
		}
	}

	/**
	 * DATE_OR_NUMBER and REFERENCE are markers that do not change how text looks, so they are not
	 * counted. Example: {FONT, REFERENCE} counts as 1 and is simple.
	 */
	private boolean simpleAttributes(Map<Attribute, Object> baseAttrs) {
		int n = baseAttrs.size();
		if (n < 2) return true;
		if (baseAttrs.containsKey(TextAlignment.DATE_OR_NUMBER))
			--n;
		if (baseAttrs.containsKey(TextAlignment.REFERENCE))
			--n;

		return n < 2;
	}

	/**
	 * Actually draw the character iterator and return its width
	 * @param iterator the aci; 1 char or all styles the same
	 * @param x the x-coord to start drawing at
	 * @param y the y-coord to start drawing at
	 * @param reportSize if true, the width is measured and returned
	 * @return the width of the string, or 0 if it was not measured
	 */
	protected double drawACI(AttributedCharacterIterator iterator, float x, float y, boolean reportSize) {
		Font font = (Font) iterator.getAttribute(TextAttribute.FONT);
		boolean underline = iterator.getAttribute(TextAttribute.UNDERLINE) != null;
		boolean strikethrough = iterator.getAttribute(TextAttribute.STRIKETHROUGH) != null;
		double width = 0.0d;
		LineMetrics metrics = null;

		// Width is measured only when a decoration needs its length or the caller asked for it;
		// otherwise 0 is returned.
		if (underline || strikethrough || reportSize) {
			width = font.getStringBounds(iterator, 0, iterator.getEndIndex(), FontUtility.getFontRenderContext()).getWidth();
		}

		if (underline || strikethrough) {
			metrics = font.getLineMetrics(iterator, 0, iterator.getEndIndex(), FontUtility.getFontRenderContext());
		}

		if (underline) {
			// Line offsets are relative to the baseline at y. The stroke is reset to a default
			// BasicStroke afterwards, not to the one in use before.
			Line2D line = new Line2D.Double(x, y + metrics.getUnderlineOffset(), x + width, y + metrics.getUnderlineOffset());
			setStroke(new BasicStroke(metrics.getUnderlineThickness()));
			draw(line);
			setStroke(new BasicStroke());
		}

		// Rewinds to the first character, because measuring may have moved the iterator.
		iterator.first();
		char[] chars = new char[iterator.getEndIndex() - iterator.getIndex()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = iterator.current();
			iterator.next();
		}
		setFont(font);
		drawString(new String(chars), x, y);

		if (strikethrough) {
			Line2D line = new Line2D.Double(x, y + metrics.getStrikethroughOffset(), x + width, y + metrics.getStrikethroughOffset());
			setStroke(new BasicStroke(metrics.getStrikethroughThickness()));
			draw(line);
			setStroke(new BasicStroke());
		}

		return width;
	}

	/**
	 * Set the stroke for subsequent drawing operations
	 * @param stroke the new <code>BasicStroke</code>
	 */
	abstract public void setStroke(BasicStroke stroke);

	/**
	* draw the given shape with the current color and stroke.
	* @param shape <code>Shape</code> to to draw.
	*/
	abstract public void draw(Shape shape);

	/**
	 * Draw the background image based on the shape and strategy
	 * @param shape the shape that the background fills
	 */
	protected void drawBackgroundImage(Shape shape) {
		// Assumes backImage is set; the size can only be read once ensureLoaded has finished.
		Image image = backImage.getImage();
		if (image == null)
			return;  // if there's no image, there's no need to draw
		ensureLoaded(image);
		int imageW = image.getWidth(null);
		int imageH = image.getHeight(null);
		// The image is clipped to the shape for the duration of the call, then the earlier clip is
		// restored.
		pushClip();   // save current clip
		clip(shape);
		Rectangle2D bounds = shape.getBounds2D();

		if (backImageMethod == ImageStrategyType.STRETCH) {
			// The extra pixel on width and height covers seams left by rounding at the right and
			// bottom edges.
			drawInternal(backImage, new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 1, bounds.getHeight() + 1));
		} else if (backImageMethod == ImageStrategyType.ZOOM) {
			// Zoom fills the bounds with the image's aspect ratio kept, spilling the overflow
			// evenly on both sides. Example: bounds 200x100, image 100x100 gives zoomX 2 and zoomY
			// 1, so dy = 100 and the image covers y-50 to y+150.
			double zoomX = bounds.getWidth() / imageW;
			double zoomY = bounds.getHeight() / imageH;
			if (zoomY > zoomX) {
				double dx =  bounds.getWidth() * ((zoomY / zoomX) - 1);
				drawInternal(backImage, new Rectangle2D.Double(bounds.getX() - (dx / 2), bounds.getY(), bounds.getWidth() + 1 + dx, bounds.getHeight() + 1));
			} else {
				double dy = bounds.getHeight() * ((zoomX / zoomY) - 1);
				drawInternal(backImage, new Rectangle2D.Double(bounds.getX(), bounds.getY() - (dy / 2), bounds.getWidth() + 1, bounds.getHeight() + 1 + dy));
			}
		} else if (backImageMethod == ImageStrategyType.CENTER) {
			// Integer division rounds down half the image size for odd widths or heights.
			drawInternal(backImage, new Rectangle2D.Double(bounds.getCenterX() - imageW / 2, bounds.getCenterY() - imageH / 2, imageW, imageH));
		} else {
			// tile the image, aligned to multiples of the image size
			double left = Math.floor(bounds.getX() / imageW) * imageW;
			double bottom = Math.floor(bounds.getY() / imageH) * imageH;
			double xCount = (bounds.getMaxX() - left + imageW - 1) / imageW;
			double yCount = (bounds.getMaxY() - bottom + imageH - 1) / imageH;
			for (int i = 0; i < xCount; i++) {
				for (int j = 0; j < yCount; j++) {
					drawInternal(backImage, new Rectangle2D.Double(left + (i * imageW), bottom + (j * imageH), imageW, imageH));
				}
			}
		}

		popClip();  // restore previous clip
	}

	/**
	 * draw the given image into the given bounds
	 *
	 * @param image image to to draw.
	 * @param bounds the area to draw the image into
	 */
	protected void drawInternal(SourcedImage image, Rectangle2D bounds) {
		// do nothing by default.
		// override this method in subclasses which handle images.
	}

	/**
	* draw the given string with the current color and font.
	* @param layout <code>DrawableText</code> to to draw.
	*/
	abstract protected void drawInternal(DrawableText layout);

	abstract protected void setClip(Area lastClip);

	// wait for image to load, necessary for knowing width and height
	private synchronized void ensureLoaded(Image image) {
		ImageLoadingObserver obs = new ImageLoadingObserver();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (toolkit.prepareImage(image, -1, -1, obs))
			return; // already loaded
		while (! obs.finished) {
			toolkit.checkImage(image, -1, -1, obs);
			try {wait(50);}
			catch (InterruptedException e) {}
		}
	}

	// observer for image loading, needed for size information
	private static class ImageLoadingObserver implements ImageObserver {
		boolean finished = false;
		/**
		 * Returning false tells the toolkit no more updates are needed; any of a complete frame,
		 * all bits, an error or an abort ends the wait.
		 */
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			if ((infoflags & ImageObserver.ERROR) != 0)
				finished = true;
			else if ((infoflags & ImageObserver.ABORT) != 0)
				finished = true;
			else if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
				finished = true;
			return ! finished;
		}
	}

}

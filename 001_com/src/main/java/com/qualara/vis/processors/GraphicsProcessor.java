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
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.ImageLoader;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextDrawingProcessor;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.Bidi;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * GraphicsProcessor is the base class for the Graphics2D substitutions
 * used throughout the visualization. Output that would otherwise go to a
 * Graphics2D comes through a processor which extends this class.
 * Notes on the API: 
 *     * start/finish pair
 *     * 	Notifies the processor that a group of drawing objects starts
 *     * 	and finishes.
 *     * 
 *     * startGroup/finishGroup pair
 *     * 	Use when setting up a grouping of objects is important.
 *     * 
 *     * clip operations
 *     * 	The clipping operations work with java.awt.geom.Shapes. Shape3D
 *     * 	drawing is not supported by this 2D base class.
 * 
 * 3D is handled through a Graphics3D which is created on demand for this
 * processor and is notified of the start, finish and group calls.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public abstract class
GraphicsProcessor
implements ResultsProcessor, PatternFillProcessor, TextDrawingProcessor, Parameterizable {
	/* Parameters */
	protected CollisionHandler handler;
	final HashMap parameters = new HashMap();
	public final static String ITEXT_PDF_BUG = "iTextPdfBug";
	public final static String ITEXT_PDF_BUG2 = "iTextPdfBug2";
	public final static String ITEXT_PDF_BUG3 = "iTextPdfBug3";

	/* Information */
	private final boolean needsInfo;
	private final Stack clipStack = new Stack();
	private final Area originalClip;
	protected Color backgroundColor;
	protected ImageStrategyType backImageMethod;
	protected SourcedImage backImage;
	protected boolean needsInvisibles;
	protected ItemInfo info;
	private Visualization visualization;
	private Graphics3D graphics3D;
	protected Area currentClip;
	private Rectangle2D textLayoutBounds;
	protected Rectangle2D viewRect;

	private FontRenderContext frc;

	private boolean doITextPdfBug = false, doITextPdfBug2 = false, doITextPdfBug3 = false;

	public FontRenderContext getFontRenderContext() {
		return frc;
	}
	public void setFontRenderContext(FontRenderContext frc){
		this.frc = frc;
	}

	protected GraphicsProcessor(Shape area, boolean needsInfo) {
		this.backgroundColor = Color.white; //default color
		this.handler = CollisionHandler.make(LabelCollisionHandlingType.NONE, true);
		this.needsInfo = needsInfo;
		frc = new FontRenderContext(AffineTransform.getTranslateInstance(0,0),true,false);
		if (area == null) {
			originalClip = null;
			viewRect = null;
		} else {
			originalClip = new Area(area);
			currentClip = (Area)originalClip.clone();
			viewRect = currentClip.getBounds2D();
		}
	}

	public void setViewRect(Rectangle2D r) {
		this.viewRect = r;
	}

	public void setVisualization(Visualization value) {
		visualization = value;
	}

	/**
	 * 
	 * @return maybe null!
	 */
	protected Visualization getVisualization() {
		return visualization;
	}

	public static int patternCount() {
		return PatternFiller.patternCount();
	}

	public static void addShapeToInfo(ItemInfo info, Shape s) {
		if ( info != null ) {
			info.put(ItemInfo.SHAPE_KEY, new Shape [] { s });
		}
	}

	public Area getCurrentClip() {
		return currentClip;
	}

	public Graphics3D getGraphics3D() {
		if ( graphics3D == null ) {
			graphics3D = new Graphics3D(this, (Progress)parameters.get("progress"));
		}
		return graphics3D;
	}

	public Rectangle2D getTextLayoutBounds() {
		return textLayoutBounds;
	}

	public void setTextLayoutBounds(Rectangle2D bounds) {
		this.textLayoutBounds = bounds;
	}

	public void setBackGroundColor(Color value) {
		backgroundColor = value;
	}

	public void setHandler(CollisionHandler value) {
		handler = value;
	}

	public void setPopupStyle( Style value ) {

	}

	public void setSpecification(VisualizationSpecification value) {
	}

	public void setZ(float value) {
	}

	public void clearClip() {
		//		resets clip to initial, "universe"
		setClip(originalClip == null ? null : (Area)originalClip.clone()); 
	}

	public void scaleClip(double sx, double sy) {
		if ( currentClip != null ) {
			AffineTransform scaleXForm = AffineTransform.getScaleInstance(sx, sy);
			Shape xformShape = scaleXForm.createTransformedShape(currentClip);
			currentClip = new Area(xformShape);
			viewRect = currentClip.getBounds2D();
		}
	}

	public void translateClip(double dx, double dy) {
		if ( currentClip != null ) {
			AffineTransform transXForm = AffineTransform.getTranslateInstance(dx, dy);
			Shape xformShape = transXForm.createTransformedShape(currentClip);
			currentClip = new Area(xformShape);
			viewRect = currentClip.getBounds2D();
		}
	}

	public void clip(Shape s) {
		if ( s == null ) {
			return;
		}
		if (currentClip == null) {
			currentClip = new Area(s);
		}
		else {
			// When the current clip already contains the new shape's bounds, the new shape
			// replaces the clip outright instead of being intersected, so a shape that only partly
			// covers its own bounds is used as given.
			if (currentClip.contains(s.getBounds2D())) {
				currentClip = new Area(s);
			}
			else {
				currentClip.intersect(new Area(s));
			}
		}
		setClip(currentClip);
	}

	public void draw(Shape3D s) {
		throw new IllegalStateException("Attempting to draw a 3D object in 2D processor");
	}

	public void draw(DrawableText text) {
		if (text != null) {
			handler.addText(info, text, this);
		}
	}

	public void fill(Shape3D s) {
		throw new IllegalStateException("Attempting to fill a 3D object in 2D processor");
	}

	public void finish() {
		if ( graphics3D != null ) {
			graphics3D.finish();
		}
	}

	public void finishGroup() {
		if ( graphics3D != null ) {
			graphics3D.finishGroup();
		}
	}

	public void finishTextCollisionHandling() {
		Log.finer("Calling finish for " + handler);
		handler.finish(this);
	}

	public boolean handlesShadows() {
		return true;
	}

	public boolean isInterested(Graphic graphic, List renderingScheme) {
		if (viewRect == null) {
			return true;
		}
		Rectangle2D svb;
		if (graphic instanceof AxisGraphic) { 
			svb = graphic.getParent().getBounds();
		}
		else {
			svb = graphic.getBounds();
		}
		return isViewable(svb);
	}

	public final boolean isViewable(Rectangle2D svb) {
		if (svb == null || viewRect == null) {
			return true;
		}
		if ((svb.getWidth() * svb.getHeight()) > 0) {
			return svb.intersects(viewRect);
		}
		if(RectangleUtilities.expand(svb, 1).intersects(viewRect)) {
			return true;
		}

		return false;

	}

	public boolean needsInfo() {
		return needsInfo;
	}

	public boolean needsInvisibles() {
		return needsInvisibles;
	}

	public void popClip() {
		// Must pair with a prior pushClip; an empty stack throws EmptyStackException. A pushed
		// null restores "no clip", under which every graphic is treated as viewable.
		currentClip = (Area)clipStack.pop();
		setClip(currentClip);
	}

	public void pushClip() {
		if ( currentClip == null ) {
			clipStack.push(null);
		} else {
			// A clone is pushed because clip() intersects currentClip in place; without it the
			// saved entry would be changed by later clipping.
			clipStack.push(currentClip.clone());
		}
	}

	public void setImage(SourcedImage value, ImageStrategyType method) {
		backImage = value;
		backImageMethod = method;
	}

	public void setPattern(final int patternNumber, final Paint backgroundPaint) {
	}

	public void start(Dimension2D dim) {
		if ( graphics3D != null ) {
			graphics3D.start(dim);
		}
	}

	public void startGroup(Rectangle2D size, String id, String desc) {
		if ( graphics3D != null ) {
			graphics3D.startGroup(size, id, desc);
		}
	}

	public void startTextCollisionHandling() {
		Log.finer("Calling start for " + handler);
		handler.start();
	}

	abstract public Color getColor();

	abstract public Font getFont();

	public String toString() {
		return getClass().getName();
	}

	///////////////////////////////////
	// Parameterizable
	///////////////////////////////////

	public void setParameter(String name, String value) {
		parameters.put(name, value);
		updateDoITextPdfBug();
	} 

	public void setInfo(ItemInfo info) {
		this.info = info;
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
		updateDoITextPdfBug();
	}

	public void updateDoITextPdfBug() {
		Object b = parameters.get(ITEXT_PDF_BUG);
		doITextPdfBug = b != null && Boolean.parseBoolean(b.toString());
		Object b2 = parameters.get(ITEXT_PDF_BUG2);
		doITextPdfBug2 = b2 != null && Boolean.parseBoolean(b2.toString());
		Object b3 = parameters.get(ITEXT_PDF_BUG3);
		doITextPdfBug3 = b3 != null && Boolean.parseBoolean(b3.toString());
	}

	public Map getParameters() {
		return parameters;
	}

	///////////////////////////////////
	// API Entries
	///////////////////////////////////
	public abstract void rotate(double theta,float x,float y);

	public abstract void setFont(Font incomingFont);

	public abstract void setPaint(Paint p);

	public abstract void fill(Shape aShape);

	public void drawString(final AttributedCharacterIterator iterator, float x, final float y) { // could return x after drawing string.
		if ( iterator == null ) {
			return; 		// iterator == null means upstream had no text
		}
		iterator.first();
		final int endIndex = iterator.getEndIndex();
		// Walks the text one attribute run at a time. Each run but the last is copied into its own
		// iterator so it can be measured, and x moves right by that width, e.g. a first run 30
		// wide drawn at x=10 puts the second run at x=40.
		for (int sectionEnd = iterator.getRunLimit(); iterator.getIndex() < endIndex; sectionEnd = iterator.getRunLimit()) {
			final Map attributes = iterator.getAttributes();
			final String reference = (String)attributes.get(TextAlignment.REFERENCE);
			addReference(reference);
			// The last run is drawn from the original iterator positioned at the start of the run,
			// and its width is not measured because nothing follows it.
			if (sectionEnd == endIndex) {
				// if last index, do not make substring 
				prepareAndDrawACI(iterator, x, y, false);
				return;
			}
			// Reading the run's characters moves the iterator to the start of the next run, which
			// the loop condition and the next getRunLimit rely on.
			final char[] seg = new char[sectionEnd - iterator.getIndex()];
			for (int i = 0; i < seg.length; i++) {
				seg[i] = iterator.current();
				iterator.next();
			}
			x += prepareAndDrawACI(new AttributedString(new String(seg), attributes).getIterator(), x, y, true);
		}
	}

	protected void addReference(String reference) {
		if (reference != null) {
			final Map parameters = getParameters();
			Set references = (Set)parameters.get("references");
			if (references == null) {
				references = new HashSet();
				setParameter("references", references);
			}
			references.add(reference);
		}
	}

	/**
	 * Prepare an AttributedCharacterIterator for reasonable Font drawing
	 * and then draw it
	 * 
	 * @param iterator of original text including attributes
	 * @param x of string to be drawn
	 * @param y of string to be drawn
	 * @param measure boolean for whether or not the width needs to be measured
	 * @return double width of string in context of {@link GraphicsProcessor#drawACI(AttributedCharacterIterator , float, float, boolean)}
	 */
	private double prepareAndDrawACI(final AttributedCharacterIterator iterator, final float x, final float y, final boolean measure) {
		final Map<AttributedCharacterIterator.Attribute, Object> attributes = iterator.getAttributes();
		// The original iterator is drawn as is only when its attributes are simple and it sits at
		// its begin index. Otherwise the remaining characters are copied with reduced font
		// attributes so the font and decorations are seen across the whole new iterator.
		if (simpleAttributes(attributes) && iterator.getBeginIndex() == iterator.getIndex()) {
			return drawACI(iterator, x, y, measure);
		} else {
			final Map<AttributedCharacterIterator.Attribute, Object> font = getAttributes(attributes);
			final char[] seg = new char[iterator.getEndIndex() - iterator.getIndex()];
			for (int i = 0; i < seg.length; i++) {
				seg[i] = iterator.current();
				iterator.next();
			}
			return drawACI(new AttributedString(new String(seg), font).getIterator(), x, y, measure);
		}
	}

	/**
	 * get working Font attributes from complex iterator. Use with 
	 * {@link GraphicsProcessor#simpleAttributes(Map)}
	 * 
	 * @param attributes complex Font attributes from AttributedCharacterIterator
	 * @return Map of simple Font attributes
	 */
	protected Map<AttributedCharacterIterator.Attribute, Object> getAttributes(final Map<AttributedCharacterIterator.Attribute, Object> attributes) {
		final Font sourceFont = (Font)attributes.get(TextAttribute.FONT);
		boolean hasUnderline = attributes.get(TextAttribute.UNDERLINE) != null;
		boolean hasStrikeThrough = attributes.get(TextAttribute.STRIKETHROUGH) != null;

		// Superscript text is drawn with neither underline nor strikethrough.
		if (attributes.get(TextAttribute.SUPERSCRIPT) != null) {
			hasUnderline = hasStrikeThrough = false;
		}
		final Map<AttributedCharacterIterator.Attribute, Object> result = new HashMap<AttributedCharacterIterator.Attribute, Object>();
		// Every run attribute is folded into one derived Font, so size, weight and similar
		// attributes are carried by the font rather than by separate keys. A run with no FONT
		// attribute causes a NullPointerException here.
		result.put(TextAttribute.FONT, sourceFont.deriveFont(attributes));
		if (hasUnderline) {
			result.put(TextAttribute.UNDERLINE, attributes.get(TextAttribute.UNDERLINE));
		}
		if (hasStrikeThrough) {
			result.put(TextAttribute.STRIKETHROUGH, attributes.get(TextAttribute.STRIKETHROUGH));
		}
		return result;
	}

	/**
	 * identifies AttributedCharacterIterator Attribute maps which contain 
	 * fewer than two attributes, not counting the date-or-number and
	 * reference attributes. Used in conjunction with 
	 * {@link GraphicsProcessor#getAttributes(Map)}
	 * 
	 * @param attributes attributes of the current run
	 * @return true if the attribute set is simple
	 */
	protected boolean simpleAttributes(final Map<AttributedCharacterIterator.Attribute, Object> attributes) {
		int count = attributes.size();
		if (count < 2) {
			return true;
		}
		// The date-or-number and reference markers do not affect drawing, so they are left out of
		// the count; e.g. {FONT, REFERENCE} counts as 1 and is simple.
		if (attributes.containsKey(TextAlignment.DATE_OR_NUMBER)) {
			count--;
		}
		if (attributes.containsKey(TextAlignment.REFERENCE)) {
			count--;
		}
		return count < 2;
	}

	/**
	 * draw AttributedCharacterIterator object using the GraphicsProcessor's
	 * other String drawING methods. Calls to this method should account for
	 * prepping the AttributedCharacterIterator for reasonable Font drawing.
	 * "Simple" attribute set AttributedCharacterIterator objects are 
	 * expected.
	 * 
	 * @param iterator AttributedCharacterIterator to be drawn
	 * @param x position to draw the string
	 * @param y position to draw the string
	 * @param measure boolean for whether or not the width needs to be measured
	 * @return double width of string if "measure" boolean is set
	 */
	protected double drawACI(final AttributedCharacterIterator iterator, final float x, final float y, final boolean measure) {
		final Font font = (Font)iterator.getAttribute(TextAttribute.FONT);
		
		final boolean hasUnderline = iterator.getAttribute(TextAttribute.UNDERLINE) != null;
		final boolean hasStrikeThrough = iterator.getAttribute(TextAttribute.STRIKETHROUGH) != null;
		double width = 0;
		LineMetrics lineMetrics = null;
		// Width is needed both to size the decoration lines and to advance x for the next run.
		if (hasUnderline || hasStrikeThrough || measure) {
			width = font.getStringBounds(iterator, 0, iterator.getEndIndex(), frc).getWidth();
		}
		if (hasUnderline || hasStrikeThrough) {
			lineMetrics = font.getLineMetrics(iterator, 0, iterator.getEndIndex(), frc);
		}
		if (hasUnderline) {
			// The underline sits 1.5 units below the font's underline offset from the baseline and
			// spans the measured width.
			final Line2D.Double underLine = new Line2D.Double(x, y + lineMetrics.getUnderlineOffset() + 1.5, x + width, y + lineMetrics.getUnderlineOffset() + 1.5);
			setStroke(new BasicStroke(lineMetrics.getUnderlineThickness()));
			draw(underLine);
			// The default stroke is restored so that later drawing does not pick up the decoration
			// thickness.
			setStroke(new BasicStroke());
		}
		final String str = getString(iterator);
		setFont(font);
		// The trailing line feed is stripped first and the RTL reordering done second. Bidi
		// embedding marks are then added only to text that has an RTL letter and has no direction
		// marks yet, so text that is already prepared is not wrapped twice.
		final String fixedStr = iTextPdfBugFix(pdfBugfix(str));
		if (fixedStr != null && fixedStr.length() > 0 && 
				containsBidiLetter(fixedStr) && !containsBidiDirectionMarks(fixedStr)) {
			//	Prepare drawing:
			drawString(GraphicsProcessor.prepareTextForBidiDisplay(fixedStr), x, y);
		} else {
			drawString(fixedStr, x, y);
		}
		if (hasStrikeThrough) {
			final Line2D.Double strikeOut = new Line2D.Double(x, y + lineMetrics.getStrikethroughOffset(), x + width, y + lineMetrics.getStrikethroughOffset());
			setStroke(new BasicStroke(lineMetrics.getStrikethroughThickness()));
			draw(strikeOut);
			setStroke(new BasicStroke());
		}
		return width;
	}

	/**
	 * Shortcut method to get the string out of this complex iterator
	 * @param iterator
	 * @return String of text represented by the AttributedCharactedIterator
	 */
	private static String getString(final AttributedCharacterIterator iterator) {
		// Rewinds first, because callers may pass an iterator that has already been read up to its
		// end.
		iterator.first();
		final char[] seg = new char[iterator.getEndIndex() - iterator.getIndex()];
		for (int i = 0; i < seg.length; i++) {
			seg[i] = iterator.current();
			iterator.next();
		}
		return new String(seg);
	}

	/**
	 * 	If "iTextPdfBug3" is set, delegates to
	 * {@link GraphicsProcessor#iTextPdfBugFix_withRunsOrderFix(String)}.
	 * Otherwise, if "iTextPdfBug2" is set, reverses the right-to-left runs
	 * of the text so that they come out in visual order.
	 */
	protected String iTextPdfBugFix(String text) {
		if (doITextPdfBug3) return iTextPdfBugFix_withRunsOrderFix(text);
		else if (!doITextPdfBug2) return text;
		final AttributedCharacterIterator iterator = AString.getInstance(text).getIterator();
		final Bidi bidi = new Bidi(iterator);
		if (bidi.isLeftToRight()) {
			return text;
		}
		else if (bidi.isRightToLeft()) {
			return new StringBuilder(text).reverse().toString();
		}
		//	Reorganize string sequences (separated by whitespaces) to order:
		final StringBuilder sb = new StringBuilder();
		StringBuilder seqSB = new StringBuilder();
		char cur = iterator.first();
		seqSB.append(cur);
		boolean isLeftToRight = getDirection(seqSB.toString());
		boolean wasWhitespace = Character.isWhitespace(cur);
		cur = iterator.next();
		while (cur != CharacterIterator.DONE) {
			seqSB.append(cur);
			if (wasWhitespace && !Character.isWhitespace(cur)) {
				isLeftToRight = getDirection(seqSB.toString());
				wasWhitespace = false;
			}
			final AttributedCharacterIterator seqIterator = AString.getInstance(seqSB.toString()).getIterator();
			final Bidi seqBidi = new Bidi(seqIterator);
			if (seqBidi.isMixed()) {
				// The character that made the sequence mixed is dropped here and begins the next
				// sequence after the flush.
				seqSB.delete(seqSB.length() - 1, seqSB.length());
				final ArrayList list = new ArrayList();
				final int numToStep = 0;
				// Trailing whitespace and RLE marks are taken off an RTL sequence before it is
				// reversed, so they stay after it instead of moving to its front. They are
				// appended after it in their original order. The charAt lookup will throw if the
				// sequence consists only of such characters.
				if (!isLeftToRight) {
					char endC = seqSB.charAt(seqSB.length() - 1);
					while (Character.isWhitespace(endC)
							|| Character.getDirectionality(endC) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING) {
						seqSB.delete(seqSB.length() - 1, seqSB.length());
						list.add(Character.valueOf(endC));
						endC = seqSB.charAt(seqSB.length() - 1);
					}
					seqSB = seqSB.reverse();
				}
				sb.append(seqSB.toString());
				seqSB = new StringBuilder();
				if (!list.isEmpty()) {
					for (final Iterator it = list.iterator(); it.hasNext();) {
						final Character c = (Character)it.next();
						seqSB.append(c.charValue());
					}
					sb.append(seqSB.reverse().toString());
					seqSB = new StringBuilder();
				}
				seqSB.append(cur);
				isLeftToRight = getDirection(seqSB.toString());
			}
			cur = iterator.next();
			// After the last character, `cur` is DONE (U+FFFF), which is not whitespace, and the
			// loop ends.
			wasWhitespace = Character.isWhitespace(cur);
		}
		// Append the last sequence
		if (seqSB.length() > 0) {
			if (!isLeftToRight) seqSB = seqSB.reverse();
			sb.append(seqSB.toString());
		}
		return sb.toString();
	}
	/**
	 * Below is a modified version of iTextPdfBugFix which handles character "_" according 
	 * to Bidi requirements. 
	 * 
	 * Used when "iTextPdfBug3" is set. Reverses the right-to-left runs of
	 * the text and, for a right-to-left base direction, also reverses the
	 * order of the runs. Bidi direction marks are removed from the result.
	 */
	protected String iTextPdfBugFix_withRunsOrderFix(String text) {
		final AttributedCharacterIterator iterator = AString.getInstance(text).getIterator();
		final Bidi bidi = new Bidi(iterator);
		if (bidi.isLeftToRight()) {
			return text;
		}
		else if (bidi.isRightToLeft()) {
			return new StringBuilder(text).reverse().toString();
		}
		//	Reorganize string sequences (separated by whitespaces) to order:
		StringBuilder sb = new StringBuilder();
		StringBuilder seqSB = new StringBuilder();
		char cur = iterator.first();
		seqSB.append(cur);
		boolean isLeftToRight = getDirection(seqSB.toString());
		boolean wasWhitespace = Character.isWhitespace(cur);
		cur = iterator.next();
		while (cur != CharacterIterator.DONE) {
			seqSB.append(cur);
			if (wasWhitespace && !Character.isWhitespace(cur)) {
				isLeftToRight = getDirection(seqSB.toString());
				wasWhitespace = false;
			}
			final AttributedCharacterIterator seqIterator = AString.getInstance(seqSB.toString()).getIterator();
			final Bidi seqBidi = new Bidi(seqIterator);
			if (seqBidi.isMixed()) {
				seqSB.delete(seqSB.length() - 1, seqSB.length());
				final ArrayList list = new ArrayList();
				final int numToStep = 0;
				if (!isLeftToRight) {
					char endC = seqSB.charAt(seqSB.length() - 1);
					while (Character.isWhitespace(endC)
							|| Character.getDirectionality(endC) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING) {
						seqSB.delete(seqSB.length() - 1, seqSB.length());
						list.add(Character.valueOf(endC));
						endC = seqSB.charAt(seqSB.length() - 1);
					}
					seqSB = seqSB.reverse();
				}
				// With an RTL base direction, each flushed sequence is put in front of what has
				// been built so far. This reverses the order of the runs as well as the characters
				// within each RTL run.
				if (bidi.baseIsLeftToRight()) {
					//	append every string sequence
					sb.append(seqSB.toString());
				}
				else {
					//	prepend the sequence
					StringBuilder newSB = this.handleUnderscoreSequences(seqSB.toString());
					newSB.append(sb.toString());
					sb = newSB;
				}
				seqSB = new StringBuilder();
				if (!list.isEmpty()) {
					for (final Iterator it = list.iterator(); it.hasNext();) {
						final Character c = (Character)it.next();
						seqSB.append(c.charValue());
					}
					seqSB = seqSB.reverse();
					if (bidi.baseIsLeftToRight()) {
						//	append every string sequence
						sb.append(seqSB.toString());
					}
					else {
						StringBuilder newSB = this.handleUnderscoreSequences(seqSB.toString());
						newSB.append(sb.toString());
						sb = newSB;
					}
					seqSB = new StringBuilder();
				}
				seqSB.append(cur);
				isLeftToRight = getDirection(seqSB.toString());
			}
			cur = iterator.next();
			wasWhitespace = Character.isWhitespace(cur);
		}
		// Append the last sequence
		if (seqSB.length() > 0) {
			if (!isLeftToRight) seqSB = seqSB.reverse();
			if (bidi.baseIsLeftToRight()) {
				sb.append(seqSB.toString());
			}
			else {
				StringBuilder newSB = this.handleUnderscoreSequences(seqSB.toString());
				newSB.append(sb.toString());
				sb = newSB;
			}
		}
		// Direction marks used in the logical text would be out of place once the text is in
		// visual order, so they are removed from the result.
		return this.removeBidiDirCtrlChars(sb.toString());
	}


	/** Remove bidi directionality control characters from the given string.
	 * @param text The input text.
	 * @return The text with directionality marks removed.
	 */
	private String removeBidiDirCtrlChars(String text) {
		if ((text == null) || (text.length() == 0)) return text;
		String processedString = new String();
		final char LRM = '\u200E', RLM = '\u200F';
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) == LRM) || (text.charAt(i) == RLM)) {
				if (i == 0) {
					i++;
					start = i;
				} else {
					processedString += text.substring(start, i);
					i++;
					start = i;
				}
			}
		}
		// start stays 0 only when no mark was seen after the first position, and then the text is
		// returned as it is.
		if (start == 0) processedString = text;
		else processedString += text.substring(start);
		return processedString;
	}

	/** Check to see if the string ends with an underscore character.
	 * @param seq The input String.
	 * @return True if the last character is an underscore.
	 */
	private boolean endsWithUnderscore(String seq){
		// Throws on an empty string; every caller in this class passes a non-empty sequence.
		return seq.charAt(seq.length()-1) == '_';
	}

	/** Process a string by searching for a sequence of underscore characters.
	 * @param seq The input String.
	 * @return The position where this sequence begins.
	 */
	private int getLastUnderscorePos_searchBkw(String seq) {
		int len = seq.length();
		int ptr = len - 1;
		while (ptr > -1 && seq.charAt(ptr) == UNDERSCORE) ptr--;
		// Returns the index of the first character in the trailing run of underscores, e.g. "ab__"
		// gives 2, and "__" gives 0.
		return ptr + 1;
	}
	/** Adjust the sequence in the case that an underscore char appears at the end
	 * of the given sequence.
	 * @param seq the input sequence
	 * @return str if no underscore appears in it / a rearranged sequence which
	 * 		all the underscores appear at the biggining 
	 */
	private StringBuilder handleUnderscoreSequences(String seq) {
		String str = null;
		//	Check for underscore sequences
		if (this.endsWithUnderscore(seq)){
			int initIdx = -1, finalIdx = this.getLastUnderscorePos_searchBkw(seq);
			String rearranged = null;
			// A trailing underscore run is moved to the front: "ab__" becomes "__ab". An
			// all-underscore sequence (index 0) is left unchanged. The value is never -1.
			if (finalIdx != -1 && finalIdx != 0){
				rearranged = seq.substring(finalIdx);
				rearranged += seq.substring(0, finalIdx);
				str = rearranged;	
			}
			else str = seq;
		}
		else str = seq;
		return new StringBuilder(str);
	}
	private boolean getDirection(String seq) {
		final AttributedCharacterIterator seqIterator = AString.getInstance(seq).getIterator();
		final Bidi seqBidi = new Bidi(seqIterator);
		// True only when the whole sequence is left-to-right, so a sequence that begins with
		// neutrals alone counts as LTR.
		return seqBidi.isLeftToRight();
	}

	/**
	 * 	If "iTextPdfBug" is set, strips a trailing line feed from the text.
	 */
	protected String pdfBugfix(final String text) {
		// Throws on null text when the flag is set.
		if (doITextPdfBug && text.endsWith("\n")) {
			return text.substring(0, text.length() - 1);
		}
		return text;
	}

	public abstract void setStroke(BasicStroke basicStroke);

	public abstract void draw(Shape aShape);

	protected void drawBackgroundImage(final Shape a) {
		// A null backImage causes a NullPointerException here, so callers must call setImage
		// first.
		final Image image = backImage.getImage();
		if (image == null) {
			return;
		}
		// Width and height are read with a null observer, so the image must be fully loaded for
		// them not to be -1.
		ImageLoader.ensureLoaded(image);
		final int iw = image.getWidth(null);
		final int ih = image.getHeight(null);
		// The image is drawn under a clip to the target shape, so zoom, tiling and overhangs are
		// cut off at its outline. The matching popClip restores the earlier clip.
		pushClip();
		clip(a);
		final Rectangle2D r2d = a.getBounds2D();
		if (backImageMethod == ImageStrategyType.STRETCH) {
			// The extra unit on each side covers the gap that would otherwise be left at the right
			// and bottom edges.
			drawInternal(backImage, new Rectangle2D.Double( r2d.getX(), r2d.getY(), r2d.getWidth() + 1 , r2d.getHeight() + 1 ) );
		} else if (backImageMethod == ImageStrategyType.ZOOM) {
			// ZOOM scales the image to cover the whole area while keeping its aspect ratio, with
			// the overflow split evenly on both sides. For example, a 200x100 area with a 100x100
			// image gives wRatio 2 and hRatio 1, so newH = 100*(2/1-1) = 100 and the drawn
			// rectangle is 200 high, starting 50 above the area.
			final double wRatio = r2d.getWidth() / iw, hRatio = r2d.getHeight() / ih;
			if (hRatio > wRatio) {
				final double newW = r2d.getWidth() * ((hRatio / wRatio) - 1);
				drawInternal(backImage, new Rectangle2D.Double(r2d.getX() - newW/2, r2d.getY(), r2d.getWidth() + 1 + newW, r2d.getHeight() + 1));
			} else {
				final double newH = r2d.getHeight() * ((wRatio / hRatio) - 1);
				drawInternal(backImage, new Rectangle2D.Double(r2d.getX(), r2d.getY() - newH/2, r2d.getWidth() + 1, r2d.getHeight() + 1 + newH));
			}
		} else if (backImageMethod == ImageStrategyType.CENTER) {
			// iw/2 and ih/2 are integer divisions, so an odd size is off-centre by half a unit.
			drawInternal(backImage, new Rectangle2D.Double( r2d.getCenterX() - iw/2 , r2d.getCenterY() - ih/2, iw, ih));
		} else if (backImageMethod == ImageStrategyType.LEFT) {
			drawInternal(backImage, new Rectangle2D.Double( r2d.getMinX() , r2d.getCenterY() - ih/2, iw, ih));
		} else if (backImageMethod == ImageStrategyType.RIGHT) {
			drawInternal(backImage, new Rectangle2D.Double( r2d.getMaxX() - iw, r2d.getCenterY() - ih/2, iw, ih));
		} else if (backImageMethod == ImageStrategyType.TOP) {
			drawInternal(backImage, new Rectangle2D.Double( r2d.getCenterX() - iw/2 , r2d.getMinY(), iw, ih));
		} else if (backImageMethod == ImageStrategyType.BOTTOM) {
			drawInternal(backImage, new Rectangle2D.Double( r2d.getCenterX() - iw/2 , r2d.getMaxY() - ih, iw, ih));
		} else {
			// The tiles are aligned to a grid of image-sized cells anchored at 0,0, starting at
			// the cell that holds the area's top-left corner. For example, x=250 with iw=100 gives
			// d1=200.
			final double d1 = Math.floor(r2d.getX() / iw) * iw, d2 = Math.floor(r2d.getY() / ih) * ih;
			// "rowCount" counts columns along x and "colCount" counts rows along y. For example,
			// maxX=450 and d1=200 with iw=100 gives (250+99)/100 = 3.49, so tiles are drawn for i
			// = 0..3.
			final double rowCount = ((r2d.getMaxX() - d1) + iw - 1) / iw, colCount = ((r2d.getMaxY() - d2) + ih - 1) / ih;
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					drawInternal(backImage, new Rectangle2D.Double(d1 + i * iw, d2 + j * ih, iw, ih));
				}
			}
		}
		popClip();
	}

	protected void drawInternal(SourcedImage image, Rectangle2D bounds) {
	}

	protected abstract void drawInternal(DrawableText t);

	protected void drawInternalShadow(DrawableText t) {
		t.drawShadow(this);
	}

	protected void setClip(Area value) {
		currentClip = value; 
	}

	public void setShadow(Color color, double xDist, double yDist) {
	}

	/**
	 * Read the system property "SPSS_BIDI_BTD", if available, and return
	 * its value.
	 * @return The base text direction, CONTEXTUAL_BTD if the property is not set
	 */
	public static int getBTD() {
		if(System.getProperty("SPSS_BIDI_BTD") != null) {
			// A value that is not an integer makes parseInt throw NumberFormatException. The
			// property is read again on each call, so changes take effect at once.
			return Integer.parseInt(System.getProperty("SPSS_BIDI_BTD"));
		} else return GraphicsProcessor.CONTEXTUAL_BTD;
	}

	/** Test to see the value of BTD system property.
	 * @return True if the value of BTD is RTL or LTR.
	 */
	public static boolean isBtdRtlOrLtr() {
		return getBTD() == GraphicsProcessor.RTL_BTD 
		|| getBTD() == GraphicsProcessor.LTR_BTD;
	}

	/** Return a boolean indicating whether the input text is prepared for
	 * bidirectional display.
	 * @param text The input String. 
	 * @return Boolean indicating whether the string is prepared for Bidi display. 
	 */
	public static boolean isStrPreparedForBidiDisplay(String text) {
		if (text == null || text.length() == 0) return true;
		boolean prepared = 
				text.indexOf(Bidi_RLM) != -1 || text.indexOf(Bidi_LRM) != -1;
		return prepared;
	}

	/** Return a boolean indicating whether the input text contains characters
	 * that affect its directionality.
	 * @param text The input String.
	 * @return True if the string contains bidirectionality marks.
	 */
	public static boolean containsBidiDirectionMarks(String text) {
		if (text.indexOf(Bidi_LRM) != -1 || text.indexOf(Bidi_RLM) != -1 ||  
				text.indexOf(Bidi_LRE) != -1 || text.indexOf(Bidi_RLE) != -1 || 
				text.indexOf(Bidi_PDF) != -1) {
			return true;
		}
		return false;
	}

	/** Remove the directionality control marks from the input text.
	 * @param text The input String.
	 * @return The string with all the directionality marks removed.
	 */
	public static String removeBidiDirectionMarks(String text) {
		if (text == null || text.length() == 0) return text;
		text = removeBidiDirectionMark(text, Bidi_RLM);
		text = removeBidiDirectionMark(text, Bidi_LRM);
		text = removeBidiDirectionMark(text, Bidi_RLE);
		text = removeBidiDirectionMark(text, Bidi_LRE);
		text = removeBidiDirectionMark(text, Bidi_PDF);
		return text;
	}

	/** 
	 * Remove every occurrence of the given directionality character.
	 * @param text The input paragraph. 
	 * @param Bidi_Char The Bidi character that is to be removed from the string.
	 * @return The input text without the given character.  
	 */
	public static String removeBidiDirectionMark(String text, char Bidi_Char) {
		if (text == null || text.length() == 0 || text.indexOf(Bidi_Char) == -1) return text;
		StringBuffer sb = new StringBuffer(text);
		int pos = 0;
		while (pos < sb.length()) {
			pos = sb.indexOf(Character.toString(Bidi_Char), pos);
			if (pos != -1) sb.deleteCharAt(pos);
			else break;
		}
		return sb.toString();
	}

	/** Prepare a string for bidirectional rendering by inserting the LRM/RLM
	 * marks and embedding characters that fit the base text direction.
	 * @param str The input string which may be a file path, a straight string
	 *         or any combination between the two.
	 * @return The string for bidirectional rendering. 
	 */
	public static String prepareStringForBidiRendering(String str) {
		if (str == null || str.length() == 0) return str;
		// A string that already begins with a direction mark or embedding, or with a digit, is
		// returned unchanged.
		if (str.charAt(0) == Bidi_LRM || str.charAt(0) == Bidi_RLM ||
				str.charAt(0) == Bidi_RLE || str.charAt(0) == Bidi_LRE 
				|| Character.isDigit(str.charAt(0))) return str;
		String outStr = null;
		int pos = 0;
		//	File name case
		if (str.indexOf(dot) != -1) {
			outStr = Bidi_LRM + str;
			return outStr;
		} else {
			// The first character on its own is checked for RTL direction with an RTL default, so
			// a neutral first character also counts as RTL.
			Bidi bidi = new Bidi(Character.toString(str.charAt(0)), Bidi.DIRECTION_RIGHT_TO_LEFT); 
			boolean isRTL = bidi.isRightToLeft();
			if (getBTD() == RTL_BTD) {
				if (str.charAt(0) == singleQuote_neutral || 
						str.charAt(0) == doubleQuote || 
						str.charAt(0) == leftDoubleQuote) {
					outStr = Character.toString(Bidi_RLM) + str;
				} 
				else if (str.indexOf(' ') != -1) {
					int prev = 0;
					String res = Character.toString(Bidi_LRM);
					String bidiLRM = Character.toString(Bidi_LRM) + Bidi_LRE;
					// With an RTL base, each space-separated word that has an RTL letter is
					// wrapped in LRM, LRE and PDF. Runs of spaces are copied through unchanged,
					// and the whole result starts with an LRM.
					while (prev < str.length() && ((pos = str.indexOf(' ', prev)) != -1)) {
						String tmp;
						if (containsBidiLetter(str.substring(prev, pos))) {
							tmp = res + bidiLRM + str.substring(prev, pos) 
							+ Bidi_PDF;
						} else tmp = res + str.substring(prev, pos);
						prev = pos + 1;
						while ((prev < str.length()) && (str.charAt(prev) == ' ')) {
							prev++;
						}
						res = tmp + str.substring(pos, prev);
					}
					// Append last word
					if (prev < str.length()) {
						if (containsBidiLetter(str.substring(prev))) {
							res += bidiLRM + str.substring(prev) + Bidi_PDF;
						} else res += str.substring(prev);
					}
					outStr = res;
				} else {
					if (!isRTL) outStr = Bidi_RLM + str;
					else {
						if (isDoubleQuoteChar(str.charAt(0))) {
							outStr = Character.toString(str.charAt(0)) + Bidi_RLM +
							str.substring(1);
						} else outStr = str;
					}
				} 
			} 
			else if (getBTD() == LTR_BTD) {
					if (isRTL) {
						if (isDoubleQuoteChar(str.charAt(0))) {
							outStr = Character.toString(str.charAt(0)) + Bidi_LRM +
							str.substring(1);
						} else outStr = Bidi_LRM + str;
					} else outStr = str;
			} 
			else if (str.indexOf(' ') != -1) {
				int prev = 0;
				String res = Character.toString(Bidi_LRM);
				String bidiLRM = Character.toString(Bidi_LRM);
				while (prev < str.length() && ((pos = str.indexOf(' ', prev)) != -1)) {
					String tmp = null;
					if (containsBidiLetter(str.substring(prev, pos))) {
						if (isBidiLetter(str.charAt(0))) {
							// In contextual mode the kind of embedding depends on the first
							// character of the string, not on the word: LRE when the string starts
							// with an RTL letter and RLE otherwise.
							tmp = res + bidiLRM + Bidi_LRE + 
							str.substring(prev, pos) + Bidi_PDF;
						} else
							tmp = res + bidiLRM + Bidi_RLE + 
							str.substring(prev, pos) + Bidi_PDF;
					} else tmp = res + str.substring(prev, pos); 
					prev = pos + 1;
					while ((prev < str.length()) && (str.charAt(prev) == ' ')) {
						prev++;
					}
					res = tmp + str.substring(pos, prev);
				}
				// Append last word
				if (prev < str.length()) {
					if (containsBidiLetter(str.substring(prev))) {
						if (isBidiLetter(str.charAt(0))) 
							res += bidiLRM + Bidi_LRE + str.substring(prev) + Bidi_PDF;
						else
							res += bidiLRM + Bidi_RLE + str.substring(prev) + Bidi_PDF;
					} else res += str.substring(prev);
				}
				outStr = res;
			} else outStr = str;
		}
		return outStr;
	}

	/**
	 * Prepare titles, footnotes, subtitles and other labels for drawing.
	 * @param inputStr The string to be drawn.
	 * @return The prepared string for Bidi display
	 */
	public static String prepareTextForBidiDisplay(String inputStr) {
		String beforeText = "", afterText = "";
		if (getBTD() == RTL_BTD) {
			beforeText += Bidi_RLE;
			afterText += Bidi_PDF;
		} else if (getBTD() == LTR_BTD) {
			beforeText += Bidi_LRE;
			afterText += Bidi_PDF;
		} else {
			beforeText = "";
			afterText = "";
		}
		StringBuffer sb = new StringBuffer();
		// split drops trailing empty lines, so trailing line feeds are not kept in the result.
		String[] strList = inputStr.split("\n");
		for (int i = 0; i < strList.length; i++) {
			if (i > 0) sb.append("\n");
			// When any line of the input contains a backslash, every line is prepared as a path
			// and none gets the base-direction embedding.
			if (inputStr.indexOf('\\') != -1) strList[i] = 
				preparePathForBidiDisplay(strList[i]);
			else strList[i] = beforeText + strList[i] + afterText;
			sb.append(strList[i]);
		}
		return sb.toString();
	}

	/** File path Bidi preparation.
	 * @param path File path in plain text.
	 * @return A pefixed path for Bidi display.
	 */
	public static String preparePathForBidiDisplay(String path) {
		String prefix = new String();
		final char LRM = '\u200E';
		int prev = 0;
		if ((path == null) || (path.length() == 0) || 
				(path.indexOf(LRM) != -1)) return path;
		// A path with a dot but no file separator is treated as a file name and only gets a
		// leading LRM.
		if (path.indexOf(System.getProperty("file.separator")) == -1 && 
				path.indexOf(dot) != -1) 
			return Bidi_LRM + path;
		int pos = 0;
		while (pos < path.length() && ((pos = path.indexOf(System.getProperty("file.separator"), pos)) != -1)) {
			if (pos == 0) {
				if (path.length() > 1 && Character.toString(path.charAt(1)).equals(System.getProperty("file.separator"))) {
					pos++;
					continue;
				}
				// Whatever comes before a separator at index 0 is rebuilt as LRM plus the
				// separator; each later segment is followed by LRM plus the separator, so the
				// separators keep their left-to-right order.
				prefix = LRM + System.getProperty("file.separator");
			}
			else {  
				// A doubled separator is skipped so that its second character becomes the next
				// match; the test is skipped when the doubled separator would be the last two
				// characters of the path.
				if (pos + 1 < path.length() - 1 && Character.toString(path.charAt(pos + 1)).equals(System.getProperty("file.separator"))) {
					pos++;
					continue;
				}
				if (path.charAt(pos - 1) != Bidi_LRM) 
					prefix += path.substring(prev, pos) + LRM + System.getProperty("file.separator");
			}
			prev = ++pos;
		}
		if (prev < path.length()) {
			prefix += path.substring(prev);
		}
		return prefix;
	}

	/** Check if a RTL letter is found in the input string.
	 * @param inputStr <code>String</code> to be evaluated.  
	 * @return True if an RTL letter is found in inputStr.
	 */
	public static boolean containsBidiLetter(String inputStr) {
		boolean found = false;
		if (inputStr == null || inputStr.length() == 0) return found;
		Bidi bidi;
		for (int i = 0; i < inputStr.length(); i++) {
			// Each character is tested alone with an RTL default, and is required to be a letter
			// so that neutrals, which also resolve to RTL here, are not counted.
			bidi = new Bidi(Character.toString(inputStr.charAt(i)), Bidi.DIRECTION_RIGHT_TO_LEFT); 
			if (bidi.isRightToLeft() && Character.isLetter(inputStr.charAt(i))) {
				found = true;
				break;
			}
		}
		return found;
	}

	/** Checks if the character is an RTL letter.
	 * @param ch The character to be evaluated.
	 * @return True is the character is an RTL letter.
	 */
	public static boolean isBidiLetter(char ch) {
		boolean isBidiLetter = false;
		if (Character.isLetter(ch)) {
			final Bidi bidi = new Bidi(Character.toString(ch), 
					Bidi.DIRECTION_RIGHT_TO_LEFT); 
			isBidiLetter = bidi.isRightToLeft();
		}
		return isBidiLetter;
	}

	/** Checks if this is a straight or curly double quote char.
	 * @param ch The character to be evaluated.
	 * @return True if the character is a straight "\"" or a curly double
	 *             quote (\u201c\u201d).
	 */
	public static boolean isDoubleQuoteChar(char ch) {
		return (ch == doubleQuote || ch == leftDoubleQuote || ch == rightDoubleQuote);
	}

	/**
	 * This field is not read anywhere in this class; getBTD reads the system property on every
	 * call.
	 */
	private static int bidiBTD = -1;

	/*
	 * Base Text Direction
	 */
	public static final int CONTEXTUAL_BTD = 0;
	public static final int RTL_BTD = 1;
	public static final int LTR_BTD = 2;

	/*
	 * Bidi formatting characters
	 */
	public static final char Bidi_RLM = '\u200F';
	public static final char Bidi_LRM = '\u200E';
	public static final char Bidi_LRE = '\u202a';
	public static final char Bidi_RLE = '\u202b';
	public static final char Bidi_PDF = '\u202c'; 

	public static final char UNDERSCORE = '_';

	public static final char singleQuote_neutral = '\'';
	public static final char doubleQuote = '\"';
	public static final char leftDoubleQuote = '\u201c';
	public static final char rightDoubleQuote = '\u201d';
	public final static char dot = '.';
	public final static String[] BIDI_LANGS_ENCODINGS = {
		"ar", // Arabic
		"fa", // Persian
		"iw", // Hebrew
		"ur", // Urdu
	};
}

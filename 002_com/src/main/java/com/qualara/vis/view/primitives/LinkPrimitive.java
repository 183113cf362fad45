/*
 * Draws each item as a link between two rows of a shared point array, item i using rows 2i and
 * 2i+1. Building the renderer context also picks the link symbol, an arrow or the style's line
 * glyph. drawShape, getShape and isFillable all read that symbol, so the context must be made
 * before items are drawn. Fillable symbols are drawn by the superclass, and other symbols are
 * stroked with the link width. Each shape is a LinkShape pulled back at both ends when
 * attachTarget is set.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.LinkShape;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.transform.Transform;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class LinkPrimitive extends ElementPrimitive {

	private static final LabelLocation autoLocation = new LabelLocation(2, 0, 600, null, false);
	
	private final PointArray segments;
	private final boolean preserveStraightLines;	// Curved link graphifying
	private PointArray lineEnds;							// Curved link graphifying
	private SymbolMaker symbol;								// Link glyph


	public LinkPrimitive(Identifier identifier, Cases cases, PointArray segments, Renderer[] renderers, GeometryTable geoTable, Rectangle2D frame, boolean preserveStraightLines) {
		super(identifier, renderers, geoTable, frame);
		this.segments = segments;
		this.preserveStraightLines = preserveStraightLines;
		// Checked only when assertions are enabled: there must be two rows for each item in cases.
		assert segments.length() == 2 * cases.getItemCount();
	}

	protected LabelLocation getAutoLabelLocation() {
		return autoLocation;
	}


	public boolean isFillable() {
		return symbol!=null && symbol.isFillable();
	}

  protected RendererContext makeRendererContext() throws VisualizationException {
		RendererContext context = super.makeRendererContext();
		// The symbol must be set before the fillability check below, because isFillable reads it
		// and returns false while it is null.
		makeSymbol(context);
		if (isFillable() != context.isFillable())
			context = makeRendererContext();	// Rebuild so the context matches the symbol's fillability
		else if (Float.isNaN(context.getWidth()))
			context.setWidth(context.getStrokeWidth());	// LINK width generically analogous to stroke-width
		return context;
	}

	protected void drawShape(GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info) throws VisualizationException {
		if (shape==null) return;								// Nothing to draw for an invalid link
		// Relies on makeSymbol having run in makeRendererContext, since symbol is null until then.
		if (symbol.isFillable())
			super.drawShape(g, shape, context, info);
		else {
			context.setStrokeWidth(context.getWidth());	// LINK width generically analogous to stroke-width
			strokeLine(g, shape, context, info);
		}
	}

	protected Shape getLabelShape(int i, RendererContext rc) {
		Shape s = getShape(i, rc);
		if (s==null) return null;
		// Label anchor is a small circle at the link's center
		Rectangle2D bbox = s.getBounds2D();
		// The circle's diameter is the stroke width: for a bounding box centered at (10,20) and a
		// width of 4, the ellipse spans (8,18) to (12,22).
		float sw = rc.getStroke().getLineWidth();
		return new Ellipse2D.Double(bbox.getCenterX() - sw/2d, bbox.getCenterY() - sw/2d, sw, sw);
	}
	
	protected Shape getShape(int i, RendererContext rc) {
		// Both endpoint rows must hold valid values in every dimension; otherwise null is
		// returned, which drawShape and getLabelShape treat as nothing to draw.
		if (isRowValid(2*i) && isRowValid(2*i+1))
			{
				LinkShape linkShape = new LinkShape(symbol, segments, 2*i, getTransform(), preserveStraightLines, rc.getWidth(), rc.getStyle().getLineCap());
				if (attachTarget != null) {
					float size100Percent = ShapeUtilities.getMinimumDimension(getBounds());
					float[] sizeArray = attachTarget.getSizesForAttach(size100Percent, attachmentValues[i]);
					if (sizeArray == null) return null;
					
					Style style = rc.getStyle();
					float[] interiorGapPadding = style.getBoxDecoration(size100Percent).getPadding();
					float paddingGap = (interiorGapPadding[0] + interiorGapPadding[1])/2f;	// Link interior padding width is average of horizontal/vertical cell padding

					// Each gap is half the attached size plus the padding average: sizes 10 and 6
					// with padding 2 and 4 give a padding gap of 3, so the start gap is 8 and the
					// end gap is 6.
					linkShape.setStartGap(sizeArray[0]/2f + paddingGap);
					linkShape.setEndGap(  sizeArray[1]/2f + paddingGap);
				}
				return linkShape;
			}
		else
			return null;
	}

	protected float[] getShapeCenter(int i) {
		float[] center = new float[segments.dimensionCount()];
		
		for (int j = 0; j < center.length; j++) {
			// Takes the midpoint of the item's two endpoint rows in each dimension, so x values 0
			// and 4 give 2.
			center[j] = (segments.get(j,2*i) + segments.get(j,2*i+1)) / 2;
		}
		
		return center;
	}

	private boolean isRowValid(int row) {
		for (int d = 0; d < segments.dimensionCount(); ++d)
			if (!Validator.isValidDouble(segments.get(d,row)))
				return false;
		return true;
	}

	protected ItemInfo getItemInfo(GraphicsProcessor g, RendererContext rc, int index, Shape shape) throws VisualizationException {
		ItemInfo info = super.getItemInfo(g, rc, index, shape);
		if (info==null) return null;
		if (attachmentValues != null)
			info.put(ItemInfo.ATTACH_KEY, attachmentValues[index]);
		return info;
	}


	// Curved link graphifying
	protected void prepare(RendererContext rc) throws BadParameterException {
		// Computed once and kept until unprepare clears it; a clone of segments is what gets
		// passed to the transform.
		if (lineEnds == null) {
			Transform transform = getTransform();
			lineEnds = transform.transform((PointArray) segments.clone(), false, false);
		}
	}

	protected void unprepare() {
		lineEnds = null;
	}
	

	// Link glyph: an arrow or the style's line symbol
	private void makeSymbol(RendererContext rc) {
		Style style = rc.getStyle();
		// Only the glyph name arrow is special-cased, using a fixed linkArrow symbol with the
		// style's glyph aspect; any other name is resolved by SymbolMaker from the style.
		if (style.getGlyph("line").equals("arrow"))
			symbol = SymbolMaker.makeInstance("linkArrow",0,0f, style.getGlyphAspect());
		else {
			symbol = SymbolMaker.getInstance(style,"line");
		}
	}




}

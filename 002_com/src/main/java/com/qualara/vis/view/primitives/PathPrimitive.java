package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.ExtrudedShape3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.SizeRenderer;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;
import com.qualara.vis.view.transform.Transform;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the base class for primitives that are drawn using path-like elements.
 * It supports state changes along a path and variable-width paths.
 *
 */

public class PathPrimitive extends ElementPrimitive {
	private static final LabelLocation autoLocation = new LabelLocation(1, 0, 700, null, false);
	private final Renderer[] piecingRenderers;
	private final Renderer[] labelingRenderers;
	private final float[] coords;

	protected Collection<Shape3D> shapes3D;
	protected final BreakRepresentationType breakType;
	protected final boolean respectDiscontinuities;
	protected final boolean closed;
	private float[] fullIntervalSize;
	protected final boolean isVariableWidth;
	protected boolean preserveStraightLines; 
    private Map<Integer, CasedPointArray> shapePieceMap;
    private Map<Integer, CasedPointArray> labelPieceMap;

	public PathPrimitive(Identifier id, GeometryTable table, Renderer[] renderers, Rectangle2D bounds, BreakRepresentationType breakType, boolean respectDiscontinuities, boolean pathLike,
				boolean closed, boolean preserveStraightLines, float[] fullIntervalSize) {

		super(id, renderers, table, bounds);
		this.preserveStraightLines = preserveStraightLines;
		this.breakType = breakType;
		this.respectDiscontinuities = respectDiscontinuities;
		this.closed = closed;
		this.fullIntervalSize = fullIntervalSize;

		piecingRenderers = getPiecingRenderers(renderers, pathLike);
		labelingRenderers = getLabelingRenderers(renderers);
		isVariableWidth = pathLike && hasNonSplittingSizeRenderers(renderers);
		// This is a reused buffer for PathIterator.currentSegment, which can write up to six
		// values. Because it is shared, label drawing on one instance is not reentrant.
		coords = new float[ 6 ];
	}

    /** A primitive is fillable if it uses variable-width shapes or if it is 3D with a positive depth.
     * @see com.qualara.vis.view.primitives.ElementPrimitive#isFillable()
     */
    public boolean isFillable() {
		// A style depth of zero or less in 3D, or a fixed-width path, is stroked instead of
		// filled.
		return isVariableWidth || ( is3D() && getStyle().getDepth( 100.0f ) > 0.0f );
	}
    
    /** Draws a single label for a path. This method handles the label location
     *  and the color and font of the text.
     */
    protected void drawSingleLabel(GraphicsProcessor g, ItemInfo info, AString label, AString composites[], LabelRendererContext labelRendererContext, Shape shape, int pieceList[],
    		 TextUtility textUtility, float vlabelVector[], Point2D attachPoint) {
    	
    	//--------------------------------------------------------------------------------
    	// Find the points representing the extremes of the label location. The extremes of
    	// all of the points make up the extreme label location. The extreme of the extremes
    	// will be used for the text center.
    	//
    	// TO DO -- this code is reproducing a lot of what is in AreaPrimitive
    	//--------------------------------------------------------------------------------
        Rectangle2D exteriorBounds = RectangleUtilities.expand(getBounds(), 0.5); // Takes care of clipping problems
        Rectangle2D shapeBounds = shape.getBounds2D();
		
		Color color = labelRendererContext.getColor( ColorAffectType.STROKE );
		Font font = labelRendererContext.getFont();
		TextContext text = labelRendererContext.getStyle().createTextContext( shape );

    	// Cheap optimization. Do not even bother drawing line labeling if the labels will not
		// be seen.
		if(color.getAlpha() != 0 || g.needsInvisibles()) {
			// The first and last path points that fall inside the slightly expanded bounds become
			// the label's end points. They stay NaN if no point falls inside.
			float x1 = Float.NaN;
			float y1 = Float.NaN;
			float x2 = Float.NaN;
			float y2 = Float.NaN;
			PathIterator pathIterator = shape.getPathIterator(null);
			
			while (!pathIterator.isDone()) {
				pathIterator.currentSegment(coords);
				
				//--------------------------------------------------------------------------------
				// Check that the point is part of the extreme label location. The first such
				// point is kept as one end and the last as the other.
				//--------------------------------------------------------------------------------
				if (exteriorBounds.contains(coords[0], coords[1])) {
					if (Float.isNaN(x1)){
						x1 = coords[0];
						y1 = coords[1];
					}	
					x2 = coords[0];
					y2 = coords[1];
				}
			    
				pathIterator.next();
			}
			
			//--------------------------------------------------------------------------------
	    	// Find the point on the line that is closest to the shape center. This also
	    	// interpolates between points: for each point the corresponding previous point
	    	// is found and the average of the two is a candidate as well. The closest
	    	// point is the best starting location.
	        //--------------------------------------------------------------------------------

			double centerX = shapeBounds.getCenterX();
			double centerY = shapeBounds.getCenterY();

	        // The search starts from the first end point. If that is NaN, every comparison against
	        // it is false and the position stays NaN.
	        float xCentral = x1;
	        float yCentral = y1;
			float xLast = Float.NaN;
			float yLast = Float.NaN;

			pathIterator = shape.getPathIterator(null);
			while (!pathIterator.isDone()) {
				pathIterator.currentSegment(coords);
				
				if (Point2D.distance(coords[0], coords[1], centerX, centerY) < Point2D.distance(xCentral, yCentral, centerX, centerY)){
					xCentral = coords[0];
					yCentral = coords[1];
				}
				
				// On the first point xLast is NaN, so the midpoint is NaN, and a comparison with
				// NaN is false, so it is never chosen.
				float xi = (coords[0] + xLast) / 2.0f;
				float yi = (coords[1] + yLast) / 2.0f;
				if (Point2D.distance(xi, yi, centerX, centerY) < Point2D.distance(xCentral, yCentral, centerX, centerY)){
					xCentral = xi;
					yCentral = yi;
				}
				
				xLast = coords[0];
				yLast = coords[1];
				pathIterator.next();
			}

	        //--------------------------------------------------------------------------------
	        // Using the three endpoints get a likely nice looking label location. If the line is
	        // mostly horizontal place the label either at the left or the rightmost endpoint.
	        // Turn it vertical. If the endpoint is mostly vertical place it either at the top
	        // or the bottom and make it horizontal. If you want the label to appear outside of
	        // the shape then be careful that that is the case since this algorithm implements
	        // outside in a one or two dimensional way and there is no guarantee that it will
	        // work correctly if placing a label inside.
	        //--------------------------------------------------------------------------------
			Shape centerPointShape;
			Double rotation;
			boolean isMostlyHorizontal = Math.abs(x2-x1) > Math.abs(y2-y1);
			LabelLocation labelLocation = textUtility.getLabelLocation();
			// TO DO -- this is making assumptions that the 0 center and top are left (which we need in any case)
			// TO DO -- this is making assumptions that 1 is the center (which we need in any case)
	        if( isMostlyHorizontal ) {
		        if( labelLocation.getX() == 0 ) {
			        if( x1 < x2 ) {
						xCentral = x1;
						yCentral = y1;
			        }
					else {
						xCentral = x2;
						yCentral = y2;
			        }
					rotation = new Double(Math.PI / 2.0);
		        }
				else if( labelLocation.getX() == 2 ) {
					if( x1 > x2 ) {
						xCentral = x1;
						yCentral = y1;
					}
					else {
						xCentral = x2;
						yCentral = y2;
					}
					rotation = new Double(-Math.PI / 2.0);
		        }
				else {
					rotation = null;
				}
            }
	        else {
		        if( labelLocation.getY() == 0 ) {
			        if( y1 < y2 ) {
						xCentral = x1;
						yCentral = y1;
			        }
					else {
						xCentral = x2;
						yCentral = y2;
			        }
					rotation = new Double(Math.PI);
		        }
				else if( labelLocation.getY() == 2 ) {
					if( y1 > y2 ) {
						xCentral = x1;
						yCentral = y1;
					}
					else {
						xCentral = x2;
						yCentral = y2;
					}
					rotation = new Double(0);
		        }
				else {
					rotation = null;
				}
	        }
    		
			//--------------------------------------------------------------------------------
			// Determine the place to attach the label
			//--------------------------------------------------------------------------------
			// TO DO -- this will not necessarily label correctly if it is a squiggly line.
			Shape locationShape = new Rectangle2D.Double(xCentral-1, yCentral-1, 2.0, 2.0);

			//--------------------------------------------------------------------------------
			// Let text utility do the actual placement of the text.
			//--------------------------------------------------------------------------------
			DrawableText drawableText = TextUtility.createTextOutsideShape(locationShape, label, 0.0, rotation, text);
			
			//--------------------------------------------------------------------------------
			// Do an adjustment of the label position if this is going to be a horizontally
	        // placed label because the general TextUtility labeling scheme does not account
	        // for height correctly as it cannot get the height until it is already rotated.
			//--------------------------------------------------------------------------------
			if (drawableText != null && (drawableText.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS) != null)){
		        // Only labels rotated onto a mostly horizontal line are shifted, by half their own
		        // height, toward the requested vertical side.
		        if( isMostlyHorizontal ) {
		    		double heightToShift = drawableText.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D().getHeight();
					Point2D point = drawableText.getLocation();
		    		if( labelLocation.getY() == 0 ) {
			    		drawableText.setLocation((float) point.getX(),(float) (point.getY() - ( heightToShift / 2.0)) );
		    		}
					else if( labelLocation.getY() == 2 ) {
			    		drawableText.setLocation((float) point.getX(),(float) (point.getY() + ( heightToShift / 2.0)) );
		    		}
		        }

		    	//--------------------------------------------------------------------------------
		    	// Draw the text
		    	//--------------------------------------------------------------------------------
				drawableText.setCompositeText(composites);
				drawableText.setFixed(false);
				g.setPaint( color );
				g.setFont( font );
				
				addLabelInfo(info, pieceList, labelRendererContext);
				TextUtility.drawAttached( drawableText, info, g);
			}
		}
    }

	
    protected LabelLocation getAutoLabelLocation() {
	    return autoLocation;
    }

    protected Shape getShape(int index, RendererContext context)
    throws VisualizationException {
    
		CasedPointArray shapePoints = shapePieceMap.get( index );
		
		if( shapePoints == null ){
			return null;
		}
		else if( isVariableWidth ) {
			return makeVariableWidthPath( shapePoints, index, context );
		}
		else {
			return makeBasicShape(shapePoints.getPoints(), context );
		}
	}

	
	protected RendererContext makeRendererContext() throws VisualizationException {
		RendererContext context = super.makeRendererContext();
		// A NaN width means no renderer or style set a width, so the stroke width is used in its
		// place. Variable-width paths and stroked lines rely on getWidth being a number.
		if (Float.isNaN(context.getWidth())) {
			context.setWidth(context.getStrokeWidth());
		}
		return context;
	}

	protected void prepare(RendererContext context)
			throws VisualizationException {
		GeometryTable table = getTable();
		CasedPointArray positions = table.getPositions();
		
        shapePieceMap = makeGraphicPieces( positions, table, piecingRenderers );
        labelPieceMap = makeGraphicPieces( positions, table, labelingRenderers );

        // The 100 percent reference for Y is the second entry of fullIntervalSize, or 1 when there
        // is none.
        float depth100percent = 1.0f;
		if (fullIntervalSize != null)
			depth100percent = fullIntervalSize[1];
		context.setValue100percentY(depth100percent);
	}
    
	protected void unprepare() {
		
	}

    protected ItemInfo getItemInfo(GraphicsProcessor g, RendererContext context, int index, Shape shape) throws VisualizationException {
        ItemInfo info = super.getItemInfo(g, context, index, shape);

        if (info != null) {
	        // Pieces are keyed by their first item index, so only indices where a piece starts add
	        // the piece's cases to the item info.
	        CasedPointArray pointArray = shapePieceMap.get( index );   // position piece for this point
	        if (pointArray != null) {
	        	info.put( ItemInfo.CASES_KEY, pointArray.getCases().getAllCases());
	        }
        }

        return info;
    }
	
    void drawShape(GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info) throws VisualizationException {
    
		if (shapes3D != null) {
			Iterator iterator = shapes3D.iterator();
			while (iterator.hasNext()) {
				Shape3D threeDimensionElement = (Shape3D) iterator.next();
				fillAndStroke(g, threeDimensionElement, context, info);
			}
		} 
		else if( shape != null ) {
			// Antialiasing is turned on only for this draw and then set back to default, so later
			// primitives are not affected.
			g.setParameter("ANTIALIASING", "on");
			if (isFillable()) {
				super.drawShape(g, shape, context, info);
			} 
			else {
				// A line that cannot be filled is stroked at the context width, which may have
				// been changed by size renderers.
				context.setStrokeWidth(context.getWidth());
				strokeLine(g, shape, context, info);
			}
			g.setParameter("ANTIALIASING", "default");
		}
	}
	
	//--------------------------------------------------------------------------------
	// Text labeling methods
	//--------------------------------------------------------------------------------

	Shape getLabelShape(int index, RendererContext context) throws VisualizationException {
		CasedPointArray shapePoints = labelPieceMap.get( index );
		
		if( shapePoints == null ){
			return null;
		}
		else if( isVariableWidth ) {
			return makeVariableWidthPath( shapePoints, index, context );
		}
		else {
			return makeBasicShape(shapePoints.getPoints(), context );
		}
	}
	
	//--------------------------------------------------------------------------------
	// Helpers
	//--------------------------------------------------------------------------------
	private PointArray addWidths(float[] widths, PointArray basePoints) {
		// The widths become an extra last column after the position columns.
		int dimensionCount = basePoints.dimensionCount();
		float[][] data = new float[dimensionCount + 1][];
		for (int i = 0; i < dimensionCount; i++) {
			data[i] = basePoints.getColumn(i);
		}
		data[dimensionCount] = widths;
		return new PointArray( data );
	}


	/**
	 * Get rid of the parts that extend into the padding or margin.
     * @param base The boundary representation of the shape to draw.
     * @return The boundary representation of the shape after clipping.
	 */
	private Boundary clip(Boundary base) {
		// Domain clipping skips the line clipper and only transforms the shape. Otherwise the
		// shape is clipped before it is transformed.
		if (isDomainClip()) {
			return base.transform( getTransform(), closed, preserveStraightLines );
		} 
		else {
			LineClipper clipper = new LineClipper();
			Boundary clipped = clipper.clip( base );
			return clipped.transform( getTransform(), closed, preserveStraightLines );
		}
	}

	//--------------------------------------------------------------------------------
	// Private Helpers
	//--------------------------------------------------------------------------------
	
	private int[] getAestheticIndices(Renderer[] renderers) {
		int[] r = new int[ renderers.length ];
		Renderer[] rs = getRenderers();
		for (int i = 0; i < renderers.length; i++) {
			for (int j = 0; j < rs.length; j++) {
				// The comparison is by reference. The result maps each given renderer to its
				// position in getRenderers(), which is the aesthetic column used by the table. An
				// entry with no match stays 0.
				if (renderers[i] == rs[j]) {
					r[i] = j;
				}
			}
		}
		return r;
	}

	private Renderer[] getLabelingRenderers(Renderer[] renderers) {
		List result = new LinkedList();
		for (int i = 0; i < renderers.length; i++) {
			if (!renderers[ i ].isSplitting() && (renderers[i] instanceof LabelingRenderer) ) {
				result.add(renderers[i]);
			}
		}						
		return (Renderer[]) result.toArray( new Renderer[ result.size() ] );
	}

	/**
	 * Path-like primitives leave size renderers out of the piecing, because a size change is drawn
	 * as a variable width rather than as a break into pieces.
	 */
	private Renderer[] getPiecingRenderers(Renderer[] renderers,
			boolean ignoreSizeRenderers) {
		List result = new LinkedList();
		for (int i = 0; i < renderers.length; i++) {
			if (!renderers[ i ].isSplitting() && !(renderers[i] instanceof LabelingRenderer)) {
				if (renderers[i] instanceof SizeRenderer) {
					if (!ignoreSizeRenderers) {
						result.add(renderers[i]);
					}
				} else {
					result.add(renderers[i]);
				}
			}
		}								
		return (Renderer[]) result.toArray( new Renderer[ result.size() ] );
	}

	private boolean hasNonSplittingSizeRenderers(Renderer[] renderers) {
		for (int i = 0; i < renderers.length; i++) {
			if( !renderers[i].isSplitting() && renderers[i] instanceof SizeRenderer) {
				return true;
			}
		}
		return false;
	}

	private Map<Integer, CasedPointArray> makeGraphicPieces(CasedPointArray base, GeometryTable table, Renderer[] renderers /* non splitting renderers that represent state change aesthetics */) 
	throws VisualizationException {

		HashMap<Integer, CasedPointArray> result = new HashMap<Integer, CasedPointArray>();

		Cases cases = base.getCases();
		// An empty table gives an empty map, so getShape and getLabelShape return null for every
		// index.
		if (cases.getItemCount() < 1) {
			return result;
		}

		// With no state-changing renderers the whole path is one piece, keyed 0.
		if (renderers.length == 0) {
			result.put(new Integer(0), base);
			return result;
		}

		int[] rKeys = getAestheticIndices(renderers);

		int pieceStart = 0;

		double[] rStart = new double[renderers.length];
		setRendererValues(rStart, 0, table, rKeys);
		
		double[] rI = new double[renderers.length];
		int count = base.getPoints().length();

		// Each new run starts where the previous one ended, so pieces are keyed by the index of
		// their first point. rI is swapped in as the new start values and a fresh array is
		// allocated, so the two arrays never alias.
		for (int i = 1; i < count; i++) {
			setRendererValues(rI, i, table, rKeys);

			if (differing(rStart, rI)) {
				// The piece includes point i as its last point (addPoint), so adjacent pieces
				// share the point where the aesthetic changes and the drawn path has no gap. For
				// example, with values a,a,b,b the pieces are points 0..2 and 2..3.
				result.put( new Integer(pieceStart), makePiece(base, pieceStart, i, true));
				pieceStart = i;
				rStart = rI;
				rI = new double[renderers.length];
			}
		}

		// pieceStart is always less than count here, because it is only ever set to a loop index
		// below count, so the final piece always comes from makePiece without an extra point.
		if (pieceStart == count) {
			result.put( new Integer(pieceStart), base);
		} else {
			result.put( new Integer(pieceStart), makePiece(base, pieceStart, count, false));
		}

		return result;
	}

	private boolean differing(double[] a, double[] b) {
		for (int i = 0; i < a.length; i++) {
			// Two comparisons are used instead of != so that NaN never counts as a change. A
			// missing aesthetic value does not split the path.
			if (a[i] < b[i] || a[i] > b[i]) {
				return true;
			}
		}
		return false;
	}

	protected GeneralPath makeBasicShape( PointArray points, RendererContext context) {
		// In 3D the extruded shapes are stored in shapes3D as a side effect, and drawShape then
		// draws those instead of the returned 2D path.
		if(is3D()) {
			Transform transform = getTransform();
			boolean centerExtrusion = true;
			
			// A constant Z, which includes having no Z dimension, extrudes by the context depth.
			// Otherwise a constant X extrudes by the computed mark width. Any other case extrudes
			// with zero depth.
			if(constantValueOnDimension(points, 2)) { // check if the position has a constant value on the Z axis
				float depth = context.getDepth();
				shapes3D = ExtrudedShape3D.makeExtrudedShapes( points, transform, depth, centerExtrusion, closed);
			} 
			else if(constantValueOnDimension(points, 0)) { // check if the position has a constant value on the X axis
				float width = getWidth( points );
				shapes3D = ExtrudedShape3D.makeExtrudedShapesInWidth( points, transform, width, centerExtrusion, closed);
			} 
			else {
				shapes3D = ExtrudedShape3D.makeExtrudedShapes( points, transform, 0.0f, centerExtrusion, closed);
			}
		}

		GeneralPath result = new GeneralPath();

		LineMaker lineMaker = new LineMaker( breakType, respectDiscontinuities, closed );
		Boundary base = lineMaker.makeBoundary( points );
		Boundary boundary = clip( base );
			// Actually create the shape
		Iterator it = boundary.iterator();
		while( it.hasNext() ) {
			PointArray array = (PointArray)it.next();
			// Coordinates are clamped to plus or minus 100000 before building the GeneralPath, so
			// that extreme transformed values cannot reach the graphics processor.
			ensureNotHuge( array );
			float lastX = array.get( 0, 0 );
			float lastY = array.get( 1, 0 );
			result.moveTo( lastX, lastY );
			
			for( int i = 0; i < array.length(); i++ ) {
				float x = array.get( 0, i );
				float y = array.get( 1, i );
				// A point that repeats the previous one adds no segment. A NaN point sets
				// lastX/lastY to NaN, and the next valid point starts a new subpath with moveTo,
				// so missing values break the line instead of joining across the gap.
				if( Float.isNaN( x ) || Float.isNaN( y ) ) {
					lastX = Float.NaN;
					lastY = Float.NaN;
				}
				else if( Float.isNaN( lastX ) || Float.isNaN( lastY ) ) {
					result.moveTo( x, y );
					lastX = x;
					lastY = y;
				}
				else if( x != lastX || y != lastY ) {
					result.lineTo( x, y );
					lastX = x;
					lastY = y;
				}
			}
		}
		
		return result;
	}
	
	protected boolean constantValueOnDimension(PointArray points, int dimension) {  // check if the positions have a constant value on the given dimension
		// A dimension the points do not have counts as constant.
		if ( dimension >= points.dimensionCount()) return true;
		float[] col = points.getColumn( dimension );
		float temp = col[0];
		
		for(int j=1; j<col.length; j++) {
			if(col[j] != temp) return false;
		}
		return true;
	}

	protected void ensureNotHuge(PointArray array) {
		for (int d = 0; d < 2; d++) {
			for (int i = 0; i < array.length(); i++ ) {
				float v = array.get( d, i );
				if (v < -100000.0f) {
					array.set( d, i, -100000.0f );
				}
				if (v > 100000.0f) {
					array.set( d, i, 100000.0f );
				}
			}
		}
	}

	private CasedPointArray makePiece(CasedPointArray base, int start // inclusive
			, int end // exclusive
			, boolean addPoint /*
								 * add the first item after end because we can
								 * change an aesthetic on a point
								 */
	) {

		// For example, start=2, end=5 and addPoint give 4 rows: points 2, 3, 4 plus point 5 from
		// the next piece.
		int rows = end - start;
		if (addPoint) {
			rows++;
		}
		PointArray piecePoints = new PointArray(base.getPoints().dimensionCount(), rows);
		int[][] pieceCases = new int[ rows ][];

		//--------------------------------------------------------------------------------
		// Copy points and cases for non-added case
		//--------------------------------------------------------------------------------
		for ( int k = 0; k < end - start; k++) {
			// Copy points
			for (int d = 0; d < base.getPoints().dimensionCount(); d++) {
				piecePoints.set( d, k, base.getPoints().get( d, start + k ));
			}

			// Copy cases
			pieceCases[ k ] = base.getCases().getCases( start + k );
		}

		//--------------------------------------------------------------------------------
		// Copy points and cases for added case
		//--------------------------------------------------------------------------------
		if (addPoint) {
			// Copy points
			for (int d = 0; d < base.getPoints().dimensionCount(); d++) {
				piecePoints.set( d, end - start, base.getPoints().get( d, end ));
			}

			// Copy cases
			pieceCases[ end - start ] = pieceCases[ end - start - 1 ];
		}
		return new CasedPointArray(piecePoints, Cases.makeOneToManyCases(pieceCases));
	}

	/**
	 * 
	 * @param index
	 * @param context
	 * @param forLabeling
	 *            - just labeling specific renderers
	 */
	public void applyRenderers( int index, RendererContext context, boolean forLabeling)
			throws VisualizationException {
		super.applyRenderers(index, context, forLabeling);

		GeometryTable table = getTable();
		if( table == null ) {
			return;
		}

		//--------------------------------------------------------------------------------
		// index is for the first item. For each non splitting renderer, skip forward past
		// items with missing aesthetic values and apply the renderer to the first item
		// that has one.
		//--------------------------------------------------------------------------------
		Renderer[] renderers = getRenderers();
		// For each non-splitting renderer, index is the first point of a piece. A NaN value at
		// that point is skipped forward to the first item that has a value, stopping at the last
		// item, so a piece whose first point is missing still gets styled.
		for( int i = renderers.length - 1; i >= 0; i-- ) {
			if (!renderers[i].isSplitting()) {
				int iS = index;

				double value = table.getAestheticValue(i, iS);
				
				while (Double.isNaN(value) && iS < table.getCases().getItemCount() - 1) {
					iS++;
					value = table.getAestheticValue(i, iS);
				}
				renderers[i].apply(table, i, iS, context);
			}
		}
	}

	/**
	 * Build a path whose width varies along its points. The width at each point
	 * is found by applying the renderers for that point.
	 */
	private Shape makeVariableWidthPath(CasedPointArray points, int indexWithinPrimitive, RendererContext context) throws  VisualizationException {

		Style baseStyle = context.getStyle();
		float defaultWidth = context.getWidth();

		Log.finest("MultiCasePrimitive", "draw", "Iterating through shapes");

		float[] widths = new float[ points.getItemCount() ];
		
		// The width and style are reset before each point so that one point's renderers do not
		// leak into the next. widths[i] then holds the width at point i alone.
		for (int i = points.getItemCount() -1 ; i >= 0; i--) {
			context.setWidth(defaultWidth);
			context.resetStyle(baseStyle);
			applyRenderers(indexWithinPrimitive + i, context, false);
			widths[i] = context.getWidth();
		}
		
		LineMaker lineMaker = new LineMaker( breakType, respectDiscontinuities, closed );
		Boundary base = lineMaker.makeBoundary( addWidths( widths, points.getPoints() ) );
		Boundary boundary = clip(base);
		
		return PathLine.makePath(boundary);
	}

	private void setRendererValues(double[] r, int item, GeometryTable table,
			int[] rKeys) throws VisualizationException {
		for (int i = 0; i < r.length; i++) {
			r[i] = table.getAestheticValue(rKeys[i], item);
		}
	}

	protected float[] getFullIntervalSize() {
		return fullIntervalSize;
	}

	/**
	 * Return the width of the marks drawn. The width is calculated from the
	 * full interval size on the first dimension and the style width, relative
	 * to the full width in pixels.
	 * @param points - the points in the shape.
	 * @return the width of the marks.
	 */
	protected float getWidth( PointArray points ) {
		float[] fullIntervalSize = getFullIntervalSize();
		PointArray b = new PointArray( points.dimensionCount(), 2);
		for( int dim = 0; dim < b.dimensionCount(); dim++ ) {
			b.set( dim, 0,  0.5f );
			b.set( dim, 1,  0.5f );
		}
		// b is a unit segment along the first dimension, centered at 0.5 in every other dimension.
		// Its transformed length gives how many pixels span the full data range along that
		// dimension.
		b.set( 0, 0, 0 );
		b.set( 0, 1,  1 );
		
		// Convert these points to the size in pixels.
		b = getTransform().transform( b, false, false );
		float fullWidthInPixels = (float) SMath.hypot( b.get( 0, 1 ) - b.get( 0, 0 ), b.get( 1, 1 ) - b.get( 1, 0 ) );
		// A zero length would turn the later divisions into infinities, so a tiny positive length
		// is used instead.
		if( fullWidthInPixels == 0 ) {
			// Avoid generating infinite values by using a small value instead
			fullWidthInPixels = 1f/10000f;
		}
		// For example, fullIntervalSize[0]=0.2 over 500 pixels gives a category width of about 100
		// pixels. The factor 0.9999 keeps the value just under the full interval.
		float categoryWidthInPixels = fullIntervalSize[0] * fullWidthInPixels * 0.9999f;
		Style style = getStyle();
		float v = style.getWidth( categoryWidthInPixels ) / fullWidthInPixels;
		// If the style width is NaN, the whole category width is used, which gives
		// fullIntervalSize[0] scaled by 0.9999 in data units.
		if( Float.isNaN( v ) ) {
			v = categoryWidthInPixels / fullWidthInPixels;
		}
		if( v == 0 )
			System.out.println( "Zero width" );
		return v;
	}

}

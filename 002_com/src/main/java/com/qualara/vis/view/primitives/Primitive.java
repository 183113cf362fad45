package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.engine.Processable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.processors.ClippingPlane;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.ShadowProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BorderPainter;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;
import com.qualara.vis.view.transform.Transform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common superclass of graphic primitives. It holds the bounds, style and
 * transforms of an object and the shared code for filling, stroking and
 * labeling its shapes.
 */
public abstract class Primitive implements Processable {

    /**
     * Margin added to the unit cube when building 3D clipping planes.
     */
    static final float JUST_IN_FRONT = 0.001f;


    // The source of the parent background color.
    private BackgroundColorSource background;

    // The location of the primitive in the chart.
    private final Rectangle2D bounds;

    // Identifier of the item represented by this primitive.
    private Identifier identifier;

    protected boolean is3D;

    // The aesthetic style for this primitive.
    protected Style style = Style.getDefaultStyle();

    // The basic plot area mapping of a group of primitives.
    protected Transform transform;

    // The mapping for a cell.
    protected Transform cellTransform;

    // The default z-coordinate if 3D is set.
    private float defaultZ = 1f;

    // A list of parameters that is added to ItemInfo.
    private Map<Object, Object> parameters = new HashMap<Object, Object>(16 );

    /**
     * Counts of drawn labels per grid cell, to avoid too many labels
     * at a single location.
     */
    private Map<Point,Integer> drawnLabelPositions;

    // The facet or cell that this primitive is in.
    protected CellKey facet;

    // Whether to clip to the cell area.
    private boolean isCellClip;

    private boolean isDomainClip;

    protected boolean useStrokeWidthForWidth;

    /**
     * Joins labels that share a label location into one multi-line label.
     */
    private static final String LABEL_LINE_SEPARATOR = "\n";

    private Style cellStyle;

    /**
     * Creates a primitive.
     * @param bounds - the geometrical boundaries of the primitive
     * @param identifier - the unique identifiers for the GOM item represented by this primitive
     */
    protected Primitive(Identifier identifier, Rectangle2D bounds) {
        this.identifier = identifier;
        this.bounds = bounds;
    }

    /**
     * Returns the background color of the parent background source.
     *
     * @return the background color or white if no background is set.
     */
    Color getBackgroundColor() {
        // White is the fallback when no background source was set.
        if ( background == null ) {
            return Color.white;
        }
        return background.getParentBackgroundColor();
    }

    /**
     * @return the style to be used for creating a shadow, or null if it is
     *         not desired at all.
     */
    public Style getStyleForShadow() {
        // A shadow is only produced when a shadow color exists and is not fully transparent.
        if ( style.getShadowColor() == null || style.getShadowColor().getAlpha()<=0 ) {
            return null;
        }
        return style;
    }

    /**
     * @return the geometrical boundaries of the primitive.
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    public Transform getCellTransform() {
        return cellTransform;
    }

    /**
     * @return the facet or cell that this primitive is in.
     */
    CellKey getFacet() {
        return facet;
    }

    /**
     * Sets the facet or cell that this primitive is in.
     * @param facet the facet or cell that this primitive is in.
     */
    public void setFacet( CellKey facet ) {
        this.facet = facet;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * @return the aesthetic style for this primitive.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Set the aesthetic style for this primitive.
     * @param baseStyle - the aesthetic style for this primitive.
     */
    public void setStyle( Style baseStyle ) {
        // Style is never null afterwards, which the drawing code relies on when calling it without
        // checks.
        if(baseStyle == null)
            throw new NullPointerException("attempt to set style to null for " + this);
        
        style = baseStyle;
    }


    
    public Transform getTransform() {
        return transform;
    }

    /**
     * Returns true if this primitive may appear.
     * @throws VisualizationException 
     */
    public boolean isVisible() throws VisualizationException {
        return true;
    }

    /**
     * Sets the primitive as 3D.
     * @param defaultZ default z coordinate; the smallest value given so far is kept.
     */
    public void set3D( float defaultZ ) {
        is3D = true;
        // Only ever lowers defaultZ; a later call with a larger value has no effect, and the
        // starting value of 1 caps it at 1.
        this.defaultZ = Math.min( defaultZ, this.defaultZ );
        // Writes into the shared static Renderer.UNIT_CENTER, so the latest call on any primitive
        // sets the z of the default center for every primitive that falls back to it in
        // getShapeCenter.
        Renderer.UNIT_CENTER[2] = this.defaultZ;
    }

    /**
     * Set the background for this element.
     * @param graphic - the element below this in the hierarchy
     */
    public void setBackground( BackgroundColorSource graphic ) {
        background = graphic;
    }

    public void setCellClip( boolean cellClip ) {
        isCellClip = cellClip;
    }

    boolean isDomainClip() {
        return isDomainClip;
    }

    /**
     * Set whether only the shapes in this primitive must be clipped to the domain area.
     * @param domainClip whether clip.
     */
    public void setDomainClip( boolean domainClip ) {
        isDomainClip = domainClip;
    }

    /**
     * Adds parameters that are put into the item info.
     * @param parameters map of name to value
     */
    public void setParameters( Map<Object,Object> parameters ) {
        // Entries are merged into the existing map; keys already present are overwritten and none
        // are removed.
        this.parameters.putAll( parameters );
    }

    public boolean isFillable() {
        return true;
    }

    public void setTransforms( Transform transform, Transform cellTransform ) {
        this.transform = transform;
        this.cellTransform = cellTransform;
        // Changing transforms invalidates anything the subclass prepared for the old ones.
        unprepare();
    }

    /**
     * Called when transforms are set to indicate that the primitive must recalculate
     * visible items so far.
     */
    protected abstract void unprepare();

    /**
     * The item info is ignored here; every item in this primitive shares its identifier.
     */
    Identifier getIdentifier( ItemInfo id ) {
        return getIdentifier();
    }

    /**
     * Draw the labels attached to the shape. Labels at the same location are
     * joined into one multi-line label.
     *
     * @param g          - the graphics processor for flat and 2D representations of the scene
     * @param info       - the information for that element of the scene
     * @param context    - the renderer context of the labels
     * @param shape      - the shape whose labels to draw or null
     *                     if they can't be drawn yet.
     * @param groupIndex - index of the graphic
     */
    final void drawLabels( GraphicsProcessor g, ItemInfo info, RendererContext context, Shape shape, int groupIndex ) {
        // A null shape means the label position cannot be computed yet, so nothing is drawn.
        if ( shape == null || context.getLabelCount() == 0 || !context.isVisible() ) {
            return;
        }
        g.setZ( context.getZ() );

        float[] upVector = context.getOffsetVector();
        // simple and quick shortcut
        if ( context.getLabelCount() == 1 ) {
            LabelRendererContext labelRendererContext = context.getLabelContext( 0 );
            // NaN clears any shared font size left from earlier drawing, so each label is sized
            // from its own style.
            labelRendererContext.getStyle().setSharedFontSize( Float.NaN );
            AString label = labelRendererContext.getLabel();
            Point2D attachPoint = getLabelAttachPoint( shape, labelRendererContext, groupIndex );
            if ( label != null && labelRendererContext.isVisible() ) {
                drawSingleLabel( g, info, label, null, labelRendererContext, shape, null, labelRendererContext.getTextUtility(), upVector, attachPoint );
            }
        }
        else {
            Map<LabelLocation,LabelResult> labelPositionMap = createLabelPositionMap( context, shape, groupIndex );
            for ( LabelResult result : labelPositionMap.values() ) {
                // The shared font size is reset on the first context at each location only; the
                // joined label is drawn with that context's style.
                result.context.getStyle().setSharedFontSize( Float.NaN );
                drawSingleLabel( g, info, result.label, result.composites, result.context, shape, result.parts,
                                 result.utility, upVector, result.attachPoint );
            }
        }
    }

    private Map<LabelLocation,LabelResult> createLabelPositionMap( RendererContext context, Shape shape, int groupIndex ) {

        Map<LabelLocation,LabelResult> result = new HashMap<LabelLocation,LabelResult>(16);
        int labelCount = context.getLabelCount();
        for ( int i = 0; i < labelCount; i++ ) {
            assignLabelToPosition( context, i, result, shape, groupIndex );
        }
        return result;
    }

    private void assignLabelToPosition( RendererContext context, int i, Map<LabelLocation,LabelResult> map, Shape shape, int groupIndex ) {
        LabelRendererContext labelRendererContext = context.getLabelContext( i );
        AString label = labelRendererContext.getLabel();
        if (label == null ) {
            return;
        }
        if ( !labelRendererContext.isVisible() ) {
            return;
        }
        TextUtility textUtility = labelRendererContext.getTextUtility();
        LabelLocation location = textUtility.getLabelLocation();

        LabelResult result = map.get( location );
        if (result==null){
            Point2D attachPoint = getLabelAttachPoint( shape, labelRendererContext, groupIndex );
            // The index is stored one-based, and the attach point and text utility of the first
            // label at a location are kept for all labels joined there later.
            map.put( location, new LabelResult( labelRendererContext, textUtility, i+1, attachPoint ) );
        } else {
            // Later labels at an already-used location are appended as new lines under the earlier
            // text, in label order, using the font of the label being added.
            ArrayList<AString> parts = new ArrayList<AString>(3);
            parts.add( result.label );
            parts.add( new AString(LABEL_LINE_SEPARATOR) );
            parts.add( label );
            result.label = AString.concat(parts, labelRendererContext.getFont() );
            result.addPart( label, i+1 );
        }
    }

    /**
     * Render the path.
     *
     * @param g       - the graphics processor for flat and 2D representations of the scene
     * @param shape - the outline of the path to be rendered
     * @param context - the renderer context of this path
     * @param info    - the information for that element of the scene
     * @throws VisualizationException 
     */
    void drawShape( GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info ) throws VisualizationException {
        if ( shape == null ) return;
        fill( g, shape, context, info );
        stroke( g, shape, context, info );
    }
    
    protected void drawSingleLabel( GraphicsProcessor g, ItemInfo info, AString label, AString[] composites,
                                    LabelRendererContext labelRendererContext, Shape shape, int[] parts, 
                                    TextUtility textUtility, float[] upVector, Point2D attachPoint ) {
        Log.finest("Primitive", "drawSingleLabel", "");
        Color color = labelRendererContext.getColor( ColorAffectType.STROKE );
        if ( color.getAlpha() > 0 ) {
            // Checked only for visible label colors, so fully transparent labels never consume a
            // grid slot.
            if ( isGridFull( shape ) ) {
                return;
            }
            g.setPaint( color );
            g.setFont( labelRendererContext.getFont() );
            addLabelInfo( info, parts, labelRendererContext );
            Style labelStyle = labelRendererContext.getStyle();
            MovableTextInfo connectInfo = getConnectInfo( labelRendererContext, attachPoint );
            textUtility.drawAttachedToShape( info, g, label, composites, shape, labelStyle, upVector, connectInfo );
        }
    }
    
    private MovableTextInfo getConnectInfo(LabelRendererContext labelRendererContext, Point2D attachPoint) {
        // Labels placed inside the shape are never moved or connected by lines.
        if ( labelRendererContext.inside() ) {
            return MovableTextInfo.FIXED;
        }
        
        boolean connectingLines = labelRendererContext.hasConnectingLines();
        Length minConnectingLineLength = labelRendererContext.getMinConnectingLineLength();
        // Requires cellTransform to be set; the label position is mapped from cell space through
        // it.
        Point2D position = cellTransform.transformPoint( labelRendererContext.getPosition() );
        return new MovableTextInfo( connectingLines, minConnectingLineLength, position, attachPoint );
    }

    protected void addLabelInfo( ItemInfo info, int[] parts, LabelRendererContext context ) {
        if ( info != null ) {
            info.put( ItemInfo.PART_KEY, "Labeling" );
            info.put( ItemInfo.FONT_KEY, context.getFont() );
            if ( parts != null ) {
                info.put( ItemInfo.SUBPARTS_KEY, parts );
            }
            Format format = context.getFormat();
            if ( format != null ) {
                info.put( ItemInfo.FORMAT_KEY, format );
            }
            Object value = context.getValue();
            if ( value != null ) {
                info.put( ItemInfo.NUMERIC_VALUE_KEY, value );
            }
        }
    }

    final void fill( GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info ) {
        g.setZ( context.getZ() );
        g.setInfo( info );

        Paint paint = context.getFillPaint( shape.getBounds2D() );
        SourcedImage backgroundImage = context.getImage();
        g.setImage( backgroundImage, style.getImageStrategy() );

        Color mainColor = NamedColor.getMainColor( paint );
        if (shouldFill(g, backgroundImage, context, mainColor)){
            g.setPaint( paint );
            g.setPattern( context.getPatternIndex(), context.getColor( ColorAffectType.STROKE ) );

            GraphicsProcessor.addShapeToInfo( info, shape );
            g.fill( shape );
            // The pattern is reset after each fill so the next shape drawn on this processor does
            // not inherit it.
            g.setPattern( 0, null );
        }
        // The image is cleared whether or not the shape was filled, since it was set before the
        // fill check.
        g.setImage( null, null );

        // The bevel size is clamped to 100 before painting, and bevels are skipped when the main
        // fill color is fully transparent.
        float bevel = style.getBevelSize( context.getValue100percentX() );
        if ( bevel > 0 && mainColor.getAlpha() > 0 ) {
            g.setPaint( paint );
            if ( bevel > 100 )
                bevel = 100;
            // Info is cleared so the bevel border is not recorded as part of the item's hit area.
            g.setInfo( null );
            BorderPainter.paintBevelBorder( g, shape, bevel, mainColor );
        }
    }

    protected boolean shouldFill( GraphicsProcessor g, SourcedImage image, RendererContext context, Color mainColor ) {
        // always fill when the processor needs invisible items
        if (g.needsInvisibles()){
            return true;
        }
        // do not fill invisible items
        if ( !context.isVisible() )
            return false; 
        // fill if it's not transparent
        else if ( mainColor.getAlpha() > 0 ) { 
            return true; 
        }
        // fill if we have an image
        else if ( image != null ) 
            return true;
        // fill if we have a pattern
        else return (context.getPatternIndex() > 0);
    }

    /**
     * See if this path should be drawn and if so then stroke and fill it.
     *
     * @param g          - the graphics processor for flat and 2D representations of the scene
     * @param shape3D   - the shapes to fill and stroke
     * @param context   - the renderer context of this path
     * @param info      - the information for that element of the scene
     */
    void fillAndStroke( GraphicsProcessor g, Shape3D shape3D, RendererContext context, ItemInfo info ) {
        if ( shape3D == null || !shape3D.isValid() ) {
            return;
        }
        g.setInfo( info );
        // Shadow processors always take the flat path, even for 3D primitives, and receive no item
        // info.
        if ( g instanceof ShadowProcessor ) {
            fillAndStrokeShadow( g, shape3D, context );
        } else {
            if ( is3D ) {
                fillAndStroke3D( g, shape3D, context, info );
            } else {
                fillAndStroke2D( g, shape3D, context, info );
            }
        }
    }

    private void fillAndStroke2D( GraphicsProcessor g, Shape3D shape3D, RendererContext context, ItemInfo info ) {

        Shape fillShape = shape3D.getFillShape();
        Shape strokeShape = shape3D.getStrokeShape();
        if ( fillShape != null ) {
            fill( g, fillShape, context, info );
        }
        if ( strokeShape != null ) {
            stroke( g, strokeShape, context, info );
        }
    }

    private void fillAndStroke3D( GraphicsProcessor g, Shape3D shape3D, RendererContext context, ItemInfo info ) {
        Shape fillShape = shape3D.getFillShape();

        // Set again here because fill3D and stroke3D do not set info themselves.
        g.setInfo( info );
        if ( fillShape != null ) {
            fill3D( context, fillShape, g, info, shape3D );
        }

        Shape strokeShape = shape3D.getStrokeShape();
        if ( strokeShape != null ) {
            stroke3D( context, g, shape3D );
        }
    }

    protected void stroke3D( RendererContext context, GraphicsProcessor g, Shape3D shape3D ) {
        Color color = context.getColor( ColorAffectType.STROKE );
        if ( color.getAlpha() > 0 ) {
            g.setPaint( color );
            g.setStroke( context.getStroke() );
            g.draw(shape3D);
        }
    }

    private void fill3D( RendererContext context, Shape fillShape, GraphicsProcessor g, ItemInfo info, Shape3D shape3D ) {
        Paint paint = context.getFillPaint( fillShape.getBounds2D() );
        SourcedImage backgroundImage = context.getImage();
        g.setImage( backgroundImage, style.getImageStrategy() );

        Color mainColor = NamedColor.getMainColor( paint );
        if (shouldFill(g, backgroundImage, context, mainColor)){
            g.setPaint( paint );
            g.setPattern( context.getPatternIndex(), context.getColor( ColorAffectType.STROKE ) );

            if ( info != null ) {
                // Uses the 2D fill shape for the info record while the 3D shape is what gets
                // drawn.
                GraphicsProcessor.addShapeToInfo( info, shape3D.getFillShape() );
            }
            g.fill( shape3D );
            g.setPattern( 0, null );
        }
        g.setImage( null, null );
    }

    private void fillAndStrokeShadow( GraphicsProcessor g, Shape3D shape3D, RendererContext context ) {
        Shape fillShape = shape3D.getFillShape();
        Shape strokeShape = shape3D.getStrokeShape();
        if ( fillShape != null ) {
            fill( g, fillShape, context, null );
            // The stroke is skipped when it equals the fill shape, so the shadow of that outline
            // is not painted twice.
            if ( strokeShape != null && !fillShape.equals(strokeShape ) ) {
                stroke( g, strokeShape, context, null );
            }
        }
        else if ( strokeShape != null ) {
            stroke( g, strokeShape, context, null );
        }
    }

    final void finishLabelDrawing() {
        Log.finest("Primitive", "finishLabelDrawing", "");
        drawnLabelPositions = null;
    }

    protected abstract LabelLocation getAutoLabelLocation();

    protected ItemInfo getItemInfo( GraphicsProcessor g, RendererContext context, Shape sample ) throws VisualizationException {
        // No info object is built when the processor does not use it; the popup style is also left
        // unset in that case.
        if ( !g.needsInfo() ) {
            return null;
        }

        if ( context.getPopupStyle() != null ) {
            g.setPopupStyle( context.getPopupStyle() );
        }
        // The popup style is set before this check, so it is applied even for primitives without
        // an identifier.
        if ( this.getIdentifier() == null ) {
            return null;
        }
        ItemInfo result = ItemInfo.makeItemInfo( this.getIdentifier() );
        if ( context.getPopup() != null ) {
            result.put( ItemInfo.POPUP_KEY, context.getPopup() );
        }
        if ( context.getMeta() != null ) {
            result.put( ItemInfo.META_KEY, context.getMeta() );
        }
        // The parameters map is put in directly, so later setParameters calls change what earlier
        // item infos hold.
        if ( parameters != null && parameters.size() > 0 ) {
            result.put( ItemInfo.PARAMETERS_KEY, parameters );
        }

        if ( facet != null ) {
            result.put( ItemInfo.FACET_KEY, facet.toArray() );
        }
        return result;
    }

    /**
     * Sets whether to use stroke width for width.
     * @param useStrokeWidthForWidth whether to use stroke width for width
     */
    public void setUseStrokeWidthForWidth( boolean useStrokeWidthForWidth ) {
        this.useStrokeWidthForWidth = useStrokeWidthForWidth;
    }

    float getItemZ( int space, boolean decorated ) {
        float[] c = getShapeCenter( space );

        // 3D center: transform it to find the z coordinate.
        if ( c.length>2 ) {
            PointArray p = new PointArray( new float[][]{ {c[0]}, {c[1]}, {c[2]}} );
            p = transform.transform( p, false, false );
            return p.get( 2, 0 );
        } else {
            // Otherwise use the default z coordinate.
            return defaultZ;
        }
    }

    Point2D getLabelAttachPoint( Shape shape, LabelRendererContext context, int space) {
        Style labelStyle = context.getStyle();

        LabelLocation labelLocation = labelStyle.getLabelLocation();
        return labelLocation.getAnchorPoint( shape.getBounds2D() );
    }

    /**
     * The index is ignored here; all items share the default center.
     */
    float[] getShapeCenter( int i ) {
        return Renderer.UNIT_CENTER;
    }

    /**
     * Check if the given object has a label that overlaps with another one.
     * Actually, checks whether there might be a collision.
     *
     * @param shape the shape of the symbol
     * @return true it the position collides with another position.
     */
    private boolean isGridFull( Shape shape ) {
        Log.finest("Primitive", "isGridFull", "");
        // Outside a startLabelDrawing/finishLabelDrawing pair no counting is done and every label
        // is allowed.
        if ( drawnLabelPositions == null )
            return false;
        final int MAX_LABELS_AT_GRID_CELL = 4;
        final int GRID_SIZE_X = 20;
        final int GRID_SIZE_Y = 30;

        Rectangle2D bounds2D = shape.getBounds2D();
        // Labels are counted in a coarse screen grid of 20 by 30 units keyed by the shape's
        // center; a center at (45, 70) falls in cell (2, 2). The int cast truncates toward zero,
        // so small negative centers share cell 0 with small positive ones.
        int gridx = (int)bounds2D.getCenterX() / GRID_SIZE_X;
        int gridy = (int)bounds2D.getCenterY() / GRID_SIZE_Y;
        Point p = new Point( gridx, gridy );
        Integer countAtThisLocation = drawnLabelPositions.get( p );

        // it's really full.
        if ( countAtThisLocation != null && countAtThisLocation >= MAX_LABELS_AT_GRID_CELL ) {
            return true;
        }
        else if ( countAtThisLocation == null ) {
            drawnLabelPositions.put( p, new Integer(1) );
        }
        else {
            // it's not full yet, increase count.
            drawnLabelPositions.put( p, new Integer(countAtThisLocation + 1) );
        }
        return false;
    }

    /**
     * Returns a vector that points from the label to the positioned object
     *
     * @return the normalized vector in 3D or 2D coordinates
     */
    protected float[] makeTransformedUpVector( float[] c ) {
        PointArray p;
        // 2 D
        if ( c.length == 2 ) {
            // this is what we want to transform
            p = new PointArray( new float[][]{ {c[0], c[0]}, {c[1], c[1]-.1f} } );
        }
        // 3D
        else {
            // this is what we want to transform
            p = new PointArray( new float[][]{ {c[0], c[0]}, {c[1], c[1]-.1f}, {c[2], c[2]} } );
        }
        p = transform.transform( p, false, false );

        // make an orientation vector out of the transformed unit vector
        float dx = p.get( 0, 1 ) - p.get( 0, 0 );
        float dy = p.get( 1, 1 ) - p.get( 1, 0 );
        float dz = p.dimensionCount()<3 ? 0 : p.get( 2, 1 ) - p.get( 2, 0 );

        // normalize the orientation vector
        float len = (float)Math.sqrt( dx*dx + dy*dy + dz*dz );
        // A near-zero length means the transform collapses the direction; the fixed Renderer.UP is
        // returned instead of dividing by it.
        if ( len > 1e-6 ) {
            return new float[]{ dx/len, dy/len, dz/len};
        }
        return Renderer.UP;
    }

    void popCellClip( GraphicsProcessor g ) {
        // Must mirror pushCellClip: the clip is only popped when it was pushed, which requires the
        // same transform and isCellClip state as at push time.
        if ( getCellTransform()!=null ) {
            if ( isCellClip ){
                g.popClip();
            }
            g.setTextLayoutBounds( null );
            if ( is3D ) {
                g.getGraphics3D().setClipPlanes( null );
            }
        }
    }

    void pushCellClip( GraphicsProcessor g ) {
        if ( cellTransform != null ) {
            if ( isCellClip ) {
             g.pushClip();

            }

            // The corners (0,0) and (1,1) of the unit cell are mapped to find the cell rectangle;
            // the points are stored as rows of x and y.
            PointArray boundaryPoints = new PointArray( new float[][]{ {0,1}, {1,0} } );
            boundaryPoints = cellTransform.transform( boundaryPoints, false, false );

            // Width and height may come out negative if the cell transform flips an axis.
            Rectangle2D clip = new Rectangle2D.Float(
                    boundaryPoints.get( 0, 0 ), boundaryPoints.get( 1, 0 ),
                    boundaryPoints.get( 0, 1 ) - boundaryPoints.get( 0, 0 ),
                    boundaryPoints.get( 1, 1 ) - boundaryPoints.get( 1, 0 ) );

            // With a cell style, the clip grows to include the cell's border decoration, sized
            // from the smaller side of the cell.
            if ( cellStyle != null ) {
                BoxDecoration boxDecoration = cellStyle.getBoxDecoration( (float)Math.min(clip.getWidth(), clip.getHeight()) );
                clip = boxDecoration.expandToBorder( clip );
            }

            Log.finest("Primitive", "pushCellClip", "clip = " + clip + " for " + this);
            g.setTextLayoutBounds( clip );
            if ( is3D ) {
                // 3D clip planes use the plot transform, not the cell transform.
                g.getGraphics3D().setClipPlanes( get3DClippingRegion( transform ) );
            }
            if ( isCellClip )
                g.clip( clip );
        }
    }

    /**
     * Return a list of clipping planes for 3D where objects
     * (or parts of objects) outside the unit cube must not be seen.
     *
     * @return the list of clipping planes, empty if the transform can't clip
     */
    protected List<ClippingPlane> get3DClippingRegion( Transform transform ) {
        return makeClippingRegion( transform );
    }

    /**
     * Return the six clipping planes bounding the unit cube, slightly
     * enlarged, in transformed coordinates.
     *
     * @return the list of clipping planes, empty if the transform can't clip
     */
    public static List<ClippingPlane> makeClippingRegion( Transform transform ) {

        List<ClippingPlane> result = new ArrayList<ClippingPlane>(6);
        if (transform.canClip()){
            // The cube is enlarged by 0.001 on each side so shapes lying exactly on a face are not
            // clipped away.
            float low = -JUST_IN_FRONT;
            float high = 1 + JUST_IN_FRONT;

            // this is a cube
            result.add( makeClippingPlane( new float[][]{ { low, low, low}, { 1, 0, 1}, { 0, 1, 1}}, transform ) );
            result.add( makeClippingPlane( new float[][]{ { 0, 1, 1}, { low, low, low}, { 1, 0, 1}}, transform ) );
            result.add( makeClippingPlane( new float[][]{ { 0, 1, 1}, { 1, 0, 1}, { low, low, low}}, transform ) );

            result.add( makeClippingPlane( new float[][]{ { high, high, high}, { 1, 0, 1}, { 0, 1, 1}}, transform ) );
            result.add( makeClippingPlane( new float[][]{ { 0, 1, 1}, { high, high, high}, { 1, 0, 1}}, transform ) );
            result.add( makeClippingPlane( new float[][]{ { 0, 1, 1}, { 1, 0, 1}, { high, high, high}}, transform ) );
        }
        return result;
    }


    private static ClippingPlane makeClippingPlane( float[][] floats, Transform transform ) {

        PointArray p = new PointArray( floats );
        p = transform.transform( p, false, false );

        // The cube center (0.5, 0.5, 0.5) is used to orient each plane so that its inside faces
        // the cube.
        PointArray inside = new PointArray( new float[][]{ { 0.5f}, { 0.5f}, { .5f}} );
        inside = transform.transform( inside, false, false );

        ClippingPlane result = ClippingPlane.makeClippingPlane( p, true );
        if (result.inside(inside.getRow(0))){
            return result;
        } else {
            return result.getComplement();
        }
    }

    final void startLabelDrawing() {
        Log.finest("Primitive", "startLabelDrawing", "");
        drawnLabelPositions = new HashMap<Point,Integer>(16);
    }

    final void stroke( GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info ) {
        g.setZ( context.getZ() );

        Color color = context.getColor( ColorAffectType.STROKE );

        // don't stroke invisible items unless the processor needs invisibles.
        boolean isNeeded = g.needsInvisibles();
        if(!( isNeeded || context.isVisible()) ){
            return;
        }

        GraphicsProcessor.addShapeToInfo( info, shape );

        StrokeDecorationType decor = style.getStrokeDecoration();
        g.setInfo( info );

        boolean isColorVisible = color.getAlpha() > 0 ;
        boolean isEtched = decor == StrokeDecorationType.ETCH_LOWERED || decor == StrokeDecorationType.ETCH_RAISED;
        // An etched border is drawn instead of the normal borders and is not recorded in the item
        // info.
        if ( isEtched && (isColorVisible|| isNeeded)) {
            g.setInfo( null );
            BorderPainter.drawEtch( g, decor == StrokeDecorationType.ETCH_LOWERED, shape, color );
        }

        // otherwise draw the borders of the box decoration
        else if ( !isEtched ) {
            BoxDecoration boxDecoration = context.getStyle().getBoxDecoration( context.getValue100percentX() );
        // paint the decoration if needed, visible or with border colors
            if ( isNeeded || isColorVisible || boxDecoration.getBorderColors() != null ) {
                g.setPaint( color );
                BorderPainter.drawBorders( g, shape, context.getStroke(), color, boxDecoration.getBorders(), boxDecoration.getBorderColors(), context.getColor( ColorAffectType.FILL ) );
            }
        }
    }

    protected final void strokeLine( GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info ) {
        g.setZ( context.getZ() );
        g.setInfo( info );

        Color color = context.getColor( ColorAffectType.STROKE );
        // don't stroke invisible items unless the processor needs invisibles.
        if ( g.needsInvisibles() || color.getAlpha() > 0 ) {
            g.setPaint( color );
            BasicStroke stroke = context.getStroke();

            GraphicsProcessor.addShapeToInfo( info, shape );
            g.setStroke( stroke );
            g.draw(shape);
        }
    }

    public boolean is3D(){
        return is3D;
    }

    public float getDefaultZ(){
        return defaultZ;
    }

    public void setCellStyle( Style cellStyle ) {
        this.cellStyle = cellStyle;
        
    }
}

package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.MetaInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class implements a processor which is used to return the meta information
 * associated with items in input specification.
 * <p>
 * For every visible or non-visible object that has meta information attached to
 * it, a corresponding {@link MetaInfo} object is returned as a result of
 * running the graphics processor.
 * @see GraphicsProcessor#needsInfo()
 * @see GraphicsProcessor#needsInvisibles
 */
public class MetaProcessor extends GraphicsProcessor
{
    /**
     * The identity transform collects rotations but is never read by this processor.
     */
    private AffineTransform transform = AffineTransform.getScaleInstance( 1, 1 );
    /**
     * The map is keyed by shape, so a shape logged again replaces the earlier entry. Insertion
     * order is kept.
     */
    private Map<Shape, MetaInfo> items = new LinkedHashMap<Shape, MetaInfo>();

    private Paint paint = Color.black;
    private Font font = null;
    private Style style;

    private final String[] brushingIDs;
    
    /**
     * This constructor creates a new MetaProcessor that interrogates the
     * input specification for meta information that can be retrieved from
     * the element object of the nodes in the visualization specification.
     * @param processInvisibles true if invisible objects should be processed,
     * false if only visible ones should.  If this MetaProcessor will be used to
     * produce meta information for use at runtime in a picking operation, this 
     * argument should be true.  If you are intending to display descriptions of
     * items such as tooltips, this should be false.
     * @param brushingIDsArg IDs of the visualizations that support brushing.
     */
    public MetaProcessor( boolean processInvisibles, String[] brushingIDsArg )
    {
        // The processor has no Graphics to draw on; every drawing call only records item meta
        // information.
        super( null ,true );
        brushingIDs = brushingIDsArg;
        needsInvisibles = processInvisibles;
    }

    public boolean needsInfo()
    {
        return true;
    }

    /**
     * This method returns all the meta info objects that were generated as a result
     * of processing a visualization specification.
     * @return A collection of {@link MetaInfo} objects collected during the
     * processing of the visualization specification.  Note that a meta info
     * object will only be collected for those elements with meta info in an
     * element object.  Duplicates may exist in the collection returned by this
     * method.
     */
    public Collection getItems()
    {
        // This is a live view of the map, so its contents change if the processor is run again.
        return items.values();
    }

    public void draw( Shape s )
    {
        log( info );
    }

    public void drawInternal( DrawableText layout )
    {
        log( info );
    }

    public void fill( Shape s )
    {
        log( info );
    }

    public void drawString( String text, float x, float y )
    {
        log( info );
    }

    public void setPopupStyle( Style style )
    {
		this.style = style;
    }

    private void log( ItemInfo info )
    {
        // no info for item?
        if ( info == null )
        {
            return;
        }
        // skip items with no popup, no link and no brushing
        String popup = (String) info.get( ItemInfo.POPUP_KEY );
        Map meta = (Map) info.get( ItemInfo.META_KEY );
        String link = meta == null ? null : (String) meta.get( DrillDownType.ON_CLICK );
        boolean forBrushing = forBrushing( info );
        // Items are kept only when they are useful for a tooltip, a click link or brushing.
        if ( ( popup == null ) && ( link == null ) && !forBrushing )
        {
            return;
        }

        Shape[] shapes = (Shape[]) info.get( ItemInfo.SHAPE_KEY );
                                                                     
        for( int i =0; i < shapes.length; i++ )
        {
            Shape shape = shapes[i];
            // A null shape stops processing of the remaining shapes for this item, not just this
            // one.
            if ( shape == null )
            {
                return;
            }

            Color popupColor = null;
            TextContext context = null;
            Double location = null;

            if ( style != null )
            {
                popupColor = style.getColor( Style.MAIN, Style.STROKE );
                float size100percent = get100PercentSize( shape );
                context = new TextContext( style.getFont( size100percent ), style.getLocale() );
                context.setDecoration( style.getBoxDecoration( size100percent ) );
                // The label location uses 0, 1 and 2 on each axis. These are mapped to -1, 0 and
                // +1, and anything other than 0 or 2 counts as centre.
                int hAlign = style.getLabelLocation().getX();
                int vAlign = style.getLabelLocation().getY();
                
                if ( hAlign == 2 )
                {
                    hAlign = 1;
                }
                else if ( hAlign == 0 )
                {
                    hAlign = -1;
                }
                else
                {
                    hAlign = 0;
                }
                
                if ( vAlign == 2 )
                {
                    vAlign = 1;
                }
                else if ( vAlign == 0 )
                {
                    vAlign = -1;
                }
                else
                {
                    vAlign = 0;
                }

                // Exactly one of these nine tests matches, so location always ends up set whenever
                // a style is present.
                if ( ( hAlign < 0 ) && ( vAlign < 0 ) )
                {
                    location = PositionedText.PLACE_NW;
                }
                if ( ( hAlign == 0 ) && ( vAlign < 0 ) )
                {
                    location = PositionedText.PLACE_NORTH;
                }
                if ( ( hAlign > 0 ) && ( vAlign < 0 ) )
                {
                    location = PositionedText.PLACE_NE;
                }
                if ( ( hAlign < 0 ) && ( vAlign == 0 ) )
                {
                    location = PositionedText.PLACE_WEST;
                }
                if ( ( hAlign == 0 ) && ( vAlign == 0 ) )
                {
                    location = PositionedText.PLACE_CENTER;
                }
                if ( ( hAlign > 0 ) && ( vAlign == 0 ) )
                {
                    location = PositionedText.PLACE_EAST;
                }
                if ( ( hAlign < 0 ) && ( vAlign > 0 ) )
                {
                    location = PositionedText.PLACE_SW;
                }
                if ( ( hAlign == 0 ) && ( vAlign > 0 ) )
                {
                    location = PositionedText.PLACE_SOUTH;
                }
                if ( ( hAlign > 0 ) && ( vAlign > 0 ) )
                {
                    location = PositionedText.PLACE_SE;
                }
            }

            // Case numbers are attached only for brushing items. Tooltip-only items get null.
            int[] cases = forBrushing ? (int[]) info.get( ItemInfo.CASES_KEY ) : null;
            items.put( shape,
                new MetaInfo( info.getId(), shape, (String) info.get( ItemInfo.POPUP_KEY ),
                    cases, popupColor, context, location ) );
        }
    }

    private boolean forBrushing( ItemInfo info )
    {
        // brushingIDs must not be null. Null entries are skipped.
        for ( int i = 0; i < brushingIDs.length; i++ )
        {
            String brushingID = brushingIDs[i];
            if ( ( brushingID != null ) && brushingID.equals( info.getId() ) )
            {
                return true;
            }
        }
        return false;
    }

    private float get100PercentSize( Shape shape )
    {
        Rectangle2D r = shape.getBounds2D();
        // The smaller side of the bounds serves as the 100% reference size for fonts and
        // decoration. It is 0 for a line that is horizontal or vertical.
        return (float) Math.min( r.getWidth(), r.getHeight() );
    }

    public void rotate( double theta, float x, float y )
    {
        transform.rotate( theta, x, y );
    }

    public void setPaint( Paint paint )
    {
        this.paint = paint;
    }

    public void setStroke( BasicStroke s )
    {
    }

    protected void setClip( Area clip )
    {
    }

    public Color getColor()
    {
        return NamedColor.getMainColor( paint );
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont( Font font )
    {
        this.font = font;
    }

    public boolean handlesShadows()
    {
        return false;
    }

}

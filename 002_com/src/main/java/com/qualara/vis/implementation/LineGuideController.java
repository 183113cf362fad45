/*
 * Lets the user add, drag and delete line guides in a graph by editing guide specifications
 * directly. A press on empty graph space runs an AddLineGuideAction and makes the new guide the
 * drag target. A press on an existing guide records it with its screen point and data coordinates.
 * Drags repaint an overlay that draws the target offset over a cached image of everything else.
 * Release converts the pointer position to data values and writes them into the target. A popup
 * trigger over a guide offers a Delete item whose action removes the guide and any legend target
 * that refers to it; the drag fields are cleared on release and when the specification changes or
 * is replaced.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.guide.AddLineGuideAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.DragProcessor;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LineGuideController extends AbstractController implements ActionListener, MouseMotionListener {
    private static final String LOGGER_NAME_SPACE = "spss.vis.implementation";
    private static final String MESSAGE_DELETE_KEY = "delete";
    private static final String MESSAGE_BUNDLE_NAME =
                    "com.qualara.vis.implementation.resource.LineGuideControllerMessages";
    /**
     * The hand cursor is shown while hovering over a guide, and the move cursor is set on every
     * drag event.
     */
    private static final Cursor HIT_CURSOR = new Cursor( Cursor.HAND_CURSOR );
    private static final Cursor DRAG_CURSOR = new Cursor(Cursor.MOVE_CURSOR);
    
    private final LineGuideControllerSpecification lineGuide;
    /**
     * Computed once in the constructor; it is true only when a controller specification exists and
     * its snap flag is explicitly TRUE.
     */
    private final boolean isSnapToInteger;
    /**
     * Screen point of the press that started the drag; paintOverlay draws only while this,
     * dragCurrent and target are all set.
     */
    private Point dragStart;
    private Point dragCurrent;
    /**
     * Cached rendering of everything except the target; baseDirty forces a rebuild on the next
     * paint after a press that adds a guide, and after a release.
     */
    private BufferedImage base;
    private boolean baseDirty = true;
    /**
     * The guide being dragged, kept apart from menuTarget so a popup Delete still knows its guide
     * after target has been cleared.
     */
    private LineGuideSpecification target;
    private LineGuideSpecification menuTarget;
    /**
     * Graph under the last press; isSnapToIntegerAppropriate and addNewLineGuide read its
     * dimensions and guides.
     */
    private GraphSpecification targetGraph;
    private ResourceBundle messageBundle;
    /**
     * Data coordinates under the press point; adjustLocation uses them as the baseline when
     * shifting a two-point guide.
     */
    private String[] dragStartLocations;
    private Cursor origCursor;
    /**
     * True when the current press created the guide; mouseReleased then skips saveVisualization
     * because addNewLineGuide already saved.
     */
    private boolean isAdd;
    
    /**
     * Controller for adding, dragging and deleting line guides in a graph.
     */
    public LineGuideController( VisualizationComponent component,
        LineGuideControllerSpecification specArg ) {

        super( component, 500 );
        this.lineGuide = specArg;
        // The null checks keep a missing specification or an unset flag from enabling snapping.
        isSnapToInteger = lineGuide != null &&
            lineGuide.getSnapToInteger() != null &&
            lineGuide.getSnapToInteger().booleanValue();        
        // by default the controller is active if one is in the specification
        active = true;
        controllerCursor = ControllerCursors.getBandCursor();
    }

    public void paintOverlay( Graphics2D g ) {
        if ( ! component.ready() )
            return;
        
        if( dragCurrent != null && dragStart != null && target != null )
        {
            DragProcessor p = new DragProcessor( g, target.getId() );
            // A guide with X set is vertical and may only move sideways, one with Y set only up or
            // down, and any other guide moves freely; e.g. start (38,4), current (138,20) on an X
            // guide gives offset (100,0).
            Point offset;
            if( target.getX() != null )
                offset = new Point( dragCurrent.x - dragStart.x, 0 );
            else if( target.getY() != null )
                offset = new Point( 0, dragCurrent.y - dragStart.y );
            else
                offset = new Point( dragCurrent.x - dragStart.x, 
                                    dragCurrent.y - dragStart.y );
            
            p.setOffset( offset );
            try{
            // Both the cached image and the processor draw in visualization coordinates, so the
            // graphics are translated first and restored afterwards.
            ControllerHelper.translateGraphicsForVisualization( g, component );
            g.drawImage( makeBaseImage( g, g.getRenderingHints() ), 0, 0, null );
            component.getVisualization().runProcessor( p );
            ControllerHelper.untranslateGraphicsForVisualization( g, component );
            }
            catch ( VisualizationException e )
            {
                // paintOverlay declares no checked exception, so drawing failures are rethrown
                // unchecked.
                throw new RuntimeException("Error drawing drag", e );
            }
        }
    }

    
    public void mousePressed( MouseEvent e )
    {
        if ( !active )
            return;

        isAdd = false;
        // Remembered so mouseReleased can restore it after the drag cursor was set.
        origCursor = component.getJComponent().getCursor();
        
		HitInfo[] hits =
			component.getHitDetector().getHits( e.getPoint() );
            
        GraphSpecification graphSpec = ControllerHelper.getGraphSpecification
                         ( hits, LineGuideSpecification.class );
        
        // When no matching graph is found, nothing happens and the previous targetGraph is kept.
        if( graphSpec == null )
            return;
            
        // remember the graph the user clicked in
        targetGraph = graphSpec;
        
		HitInfo hitInfo = ControllerHelper.getHitWithSpecification
                         ( hits, LineGuideSpecification.class );

        if( hitInfo != null )
		{
            // A popup trigger over a guide opens the Delete menu instead of starting a drag.
            if( ControllerHelper.isPopupTrigger( e ) )
            {
                provideMenu( (LineGuideSpecification) hitInfo.getSpecification(), e );
            }
            else
            {
                // Only the left button starts a drag; other buttons on a guide do nothing.
                if ( (e.getButton() == MouseEvent.BUTTON1) )
                {
                    target = (LineGuideSpecification) hitInfo.getSpecification();
                    dragStart = e.getPoint();
                    dragStartLocations = ControllerHelper.getCoordinates( ControllerHelper.getPickedItems( component, e.getPoint() ) );
                         
                    e.consume();
                }
            }
		}
        else if( e.getButton() == MouseEvent.BUTTON1 )
        {
            // A left press on empty space adds a guide that the following drag then moves.
            addNewLineGuide( e );
        }
    }

    public void mouseReleased( MouseEvent e )
    {
        if ( !active )
            return;

        if ( !component.ready() )
            return;
        
        if( origCursor != null )
            component.getJComponent().setCursor( origCursor );
         
        // Popup triggers are handled on release as well as on press; the menu is shown and the
        // drag state is left as it is.
        if( ControllerHelper.isPopupTrigger( e ) )
        {
		    HitInfo[] hits = component.getHitDetector().getHits( e.getPoint() );
            HitInfo hitInfo =
                ControllerHelper.getHitWithSpecification( hits, LineGuideSpecification.class );
            if( hitInfo != null )
                provideMenu( (LineGuideSpecification) hitInfo.getSpecification(), e );
           
            e.consume();
            
            if( origCursor != null )
                ;
            
            return;
        }
        
        // Without a pending drag or add there is nothing to write back.
        if( target == null || targetGraph == null )
            return;
            
        // saveVisualization runs before the target is changed, once per gesture, because an add
        // has already saved.
        if( isAdd == false )
            saveVisualization();
        
        String[] location = ControllerHelper.getCoordinates
                                             ( ControllerHelper.getPickedItems( component, e.getPoint() ) );
        
        adjustLocation( location );
        
        // All drag state is cleared so the next paint draws no overlay and the next press starts
        // fresh.
        baseDirty = true;
        dragStart = null;
        dragCurrent = null;
        target = null;
        targetGraph = null;
        notifyChanged(false);
    }

    public void mouseDragged( MouseEvent e )
    {
        if ( !active )
            return;
        if ( !component.ready() )
            return;
        // Only the point is recorded here; the specification itself is changed once, on release.
        dragCurrent = e.getPoint();
        component.repaintOverlay();
        component.getJComponent().setCursor( DRAG_CURSOR );
    }

    public void mouseClicked( MouseEvent e )
    {
        e.consume();
    }

    /**
     * Any specification change can invalidate the held guide and graph, so the drag is abandoned.
     */
    public void specificationChanged( SpecificationChangeEvent event )
    {
        dragStart = null;
        dragCurrent = null;
        target = null;
        targetGraph = null;
    }

	public void specificationWasReplaced()
	{
		dragStart = null;
		dragCurrent = null;
		target = null;
		targetGraph = null;
	}

	public void mouseMoved( MouseEvent e )
    {
        if ( !active )
            return;
        if ( !component.ready() )
            return;
		HitInfo hitInfo =
			ControllerHelper.getHitWithSpecification( component.getHitDetector().getHits( e.getPoint() ), LineGuideSpecification.class );
            
        if( hitInfo != null )
            component.getJComponent().setCursor( HIT_CURSOR );
        else
            component.getJComponent().setCursor( controllerCursor );
    }
    
    /**
     * When snapping applies, the coordinate text is parsed and rounded; text that is not a number,
     * such as a category name, is kept as text. E.g. "3.6" becomes 4.0 and "Democracy" stays
     * "Democracy".
     */
    private DataValue getDataValue( String[] locations, int index )
    {
        DataValue dv = null;
        if( isSnapToIntegerAppropriate( index ) )
        {
            try
            {
                double value = Double.parseDouble( locations[index] );
                dv = getSnapToIntegerDataValue( value );
            }
            catch( NumberFormatException ex )
            {
                dv = new DataValue( locations[index] );
            }
        }
        else
            dv = new DataValue( locations[index] );
        
        return dv;
    }
    
    private DataValue getSnapToIntegerDataValue( double value )
    {
        // rounds the value to the nearest integer
        double doubleValue = Math.floor( value + 0.5 );
        return new DataValue( doubleValue );
    }
    
    /**
     * Same rule as the string overload, for values already computed as doubles.
     */
    private DataValue getDataValue( double value, int index )
    {
        if( isSnapToIntegerAppropriate( index ) )
            return getSnapToIntegerDataValue( value );
        else
            return new DataValue( value );
    }
    
    private boolean isSnapToIntegerAppropriate( int index )
    {
        // Index 0, 1 and 2 pick the x, y and z dimensions of the graph's first coordinates
        // specification; the short-circuit means targetGraph is read only when snapping is on.
        return isSnapToInteger &&
            ActionHelper.isDimensionContinuous
                ( targetGraph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[index] );
    }
    
    private void addNewLineGuide( MouseEvent e )
    {
        String[] location = ControllerHelper.getCoordinates
                                         ( ControllerHelper.getPickedItems( component, e.getPoint() ) );
        if( location != null )
        {
            AddLineGuideAction action;
            // A null orientation is treated as X; X, Y and Z take location entries 0, 1 and 2, and
            // a Z guide needs at least three coordinates, otherwise a warning is logged and
            // nothing is added.
            if( lineGuide.getNewLineOrientation() == DimensionType.X || lineGuide.getNewLineOrientation() == null )
                action = new AddLineGuideAction( getDataValue( location, 0 ), DimensionType.X );
            else if( lineGuide.getNewLineOrientation() == DimensionType.Y )
                action = new AddLineGuideAction( getDataValue( location, 1 ), DimensionType.Y );
            else
            {
                if( location.length < 3 )
                {
                    Logger.getLogger( LOGGER_NAME_SPACE ).log
                        (Level.WARNING, "Unable to find coordiates for 3rd dimension.");
                    return;
                }
                
                action = new AddLineGuideAction( getDataValue( location, 2 ), DimensionType.Z );
            }
            
            try{
            saveVisualization();
            action.setTargetSpec( targetGraph );
            // The action edits the top specification, and the guide it added is taken to be the
            // last of the graph's guides, which becomes the drag target; if the graph has no
            // guides, target is left unchanged.
            action.modify( targetGraph.getTop() );
            
            // the newly added guide becomes the drag target
            GuideSpecification[] guides = targetGraph.getGuideSpecifications();
            if( guides.length > 0 )
                target = (LineGuideSpecification) guides[guides.length - 1];
            }
            catch( VisualizationException e1 )
            {
                Logger.getLogger( LOGGER_NAME_SPACE ).log
                        (Level.WARNING, "Unable to add guide. " );
            }
            // Recording the start and setting isAdd lets the release after this press move the new
            // guide without saving a second time.
            dragStart = e.getPoint();
            baseDirty = true;
            e.consume();
            isAdd = true;
        }       
    }

  private void provideMenu( LineGuideSpecification lineGuideSpecification, MouseEvent e )
	{
		JPopupMenu popup = new JPopupMenu();
		// The bundle is loaded on first use; if it is missing, the menu falls back to the literal
		// "Delete".
		if ( messageBundle == null )
		{
			try
			{
				messageBundle = ResourceBundle.getBundle( MESSAGE_BUNDLE_NAME );
			}
			catch ( MissingResourceException eMissing )
			{
				Logger.getLogger( LOGGER_NAME_SPACE ).log( Level.INFO, "Unable to find message resource bundle" );
			}
		}
		String deleteMessage;
		if ( messageBundle == null )
		{
			deleteMessage = "Delete";
		}
		else
		{
			deleteMessage = messageBundle.getString( MESSAGE_DELETE_KEY );
		}
		JMenuItem menuItem = new JMenuItem( deleteMessage );
		menuItem.addActionListener( this );
		popup.add( menuItem );

        // Set before the menu is shown so actionPerformed, registered on the item, knows which
        // guide to delete.
        menuTarget = lineGuideSpecification;
		popup.show( e.getComponent(), e.getX(), e.getY() );
	}

    private void adjustLocation( String[] location )
    {
        if( target == null )
            return;
        
        // At least x and y coordinates are needed for any move.
        if( location == null || location.length < 2 )
            return;
        
        // One-value guides take the release coordinate on their own axis directly: location[0] for
        // X, location[1] for Y, location[2] for Z.
        if( target.getX() != null )
            target.setX( getDataValue( location, 0 ) );
        else if( target.getY() != null )
            target.setY( getDataValue( location, 1 ) );
        else if( target.getZ() != null )
        {
            if( location.length < 3 )
            {
                Logger.getLogger( LOGGER_NAME_SPACE ).log
                        (Level.WARNING, "Attempted to drag a z defined line guide but could not find data coordinate for the z");
                return;
            }
            
            target.setZ( getDataValue( location, 2 ) );
        }
        else if( target.getX1() != null )
        {
            // A two-point guide moves both endpoints by the data distance between press and
            // release; e.g. pressed at x 30 and released at 40 moves x1 from 20 to 30 and x2 from
            // 50 to 60.
            DataValue x1 = target.getX1();
            DataValue y1 = target.getY1();
            DataValue x2 = target.getX2();
            DataValue y2 = target.getY2();
            
            // Each axis has its own try so a categorical axis on one side still lets the other
            // axis move.
            try
            {
                double deltaX = Double.parseDouble( location[0] ) - Double.parseDouble( dragStartLocations[0] );
                target.setX1( getDataValue( x1.toDouble() + deltaX, 0 ) );
                target.setX2( getDataValue( x2.toDouble() + deltaX, 0 ) );
            }
            catch( Exception ex )
            {
                Logger.getLogger( LOGGER_NAME_SPACE ).log
                        (Level.INFO, "Dragged line with a categorical axis.");
            }
            
            try
            {
                double deltaY = Double.parseDouble( location[1] ) - Double.parseDouble( dragStartLocations[1] );
                target.setY1( getDataValue( y1.toDouble() + deltaY, 1 ) );
                target.setY2( getDataValue( y2.toDouble() + deltaY, 1 ) );
            }
            catch( Exception ex )
            {
                Logger.getLogger( LOGGER_NAME_SPACE ).log
                        (Level.INFO, "Dragged line with a categorical axis.");
            }
        }
        else
            target.setX( new DataValue( location[0] ) );
    }

	private BufferedImage makeBaseImage( Graphics2D baseG,
		RenderingHints renderingHints )
		throws VisualizationException
	{
        // The cached image is reused until a press or release marks it dirty.
        if( base != null && !baseDirty )
            return base;
            
		Dimension size = component.getJComponent().getSize();
		base = baseG.getDeviceConfiguration().createCompatibleImage
                                		    ( size.width, size.height );
		Graphics2D g = base.createGraphics();
		g.setRenderingHints( renderingHints );

		// Draws every item except the target, which paintOverlay then draws at its offset on top.
		DragProcessor p = new DragProcessor( g, target.getId() );
		p.setDrawAllExceptTarget( true );
		component.getVisualization().runProcessor( p );
        baseDirty = false;

		return base;
	}
    
    private VisualizationSpecification getSpecification()
	{
		return component.getVisualization().getSpecification();
	}
    
    public void actionPerformed( ActionEvent e )
	{
        Specification spec = menuTarget.getParent();

		VisualizationSpecification visSpec = getSpecification();
		// Legend targets whose guide equals the deleted guide are removed first so no legend entry
		// is left pointing at it.
		Specification[] legendTargets = visSpec.findDescendantsOfType( LegendTargetSpecification.class );
        if( legendTargets != null && legendTargets.length > 0 )
		{
			for( int i = 0; i < legendTargets.length; i++ )
			{
                LegendTargetSpecification legendTarget = (LegendTargetSpecification) legendTargets[i];
                if( menuTarget.equals( legendTarget.getGuide() ) )
                    // we have found the legend target which corresponds to the guide.
                    legendTarget.getParent().remove( legendTarget );
			}
		}
        
        spec.remove( menuTarget );

		// A single change event announces both the legend target and guide removals.
		getSpecification().fireSpecificationChangedEvent
			( new SpecificationChangeEvent( this, "remove legend target" ) );
	}
}

package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorFrame;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.ImageComponent;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MoveItemEvent;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.DataValue;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.MinMaxVal;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.XmlStringUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.undo.CompoundEdit;

public class MoveElementAgent extends BaseMoveAgent
{	
	public MoveElementAgent(IFactory factory )
	{
		super( factory);
	}

	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName( "java.awt.event.ActionEvent");
	}

	private int x = 0;
	private int y = 0;
	private boolean mShiftDown = false;

	public Object create( Object in) throws Exception
	{
		Object into = null;

		EventState state = (EventState) in;

		EventObject event = state.getEvent();
		ActionEvent ae = (ActionEvent) event;
		MoveItemEvent mie = null;

		if( ae.getSource() instanceof MoveItemEvent)
		{
			mie = (MoveItemEvent) ae.getSource();
		}

		EditorInfo info = state.getInfo();

		if( ae.getID() == MouseEvent.MOUSE_RELEASED)
		{
			Object source = event.getSource();
			ISelection selection = info.getSelection();

			// Only a release that ends a drag of a selection with moving bounds commits the move;
			// any other event returns null.
			if( (source instanceof MouseEvent) && getMovingSelectionBounds( selection) != null)
			{
				MouseEvent me = (MouseEvent) source;

				x = me.getX();
				y = me.getY();

				mShiftDown = (me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;

				VisualizationSpecification spec = info.getVisualizationSpecification();
				
				// get ready to stash undo information (for this single interaction)
				CompoundEdit compoundEdit = new CompoundEdit();
				info.getUndoManager().addEdit( compoundEdit);
				info.getUndoManager().addSpecUndo();
				
				for( Enumeration e = selection.elements(); e.hasMoreElements(); )
				{
					ISelectedItem si = (ISelectedItem) e.nextElement();
					
					if( si == null)
					{
						continue;
					}
					if( si != null && si.isMoving())
					{	
						Specification s = spec.getSpecification( si.getName());
						
						if( s != null)
						{
							if( si.isResizable())
							{
								resizeElement( selection, si, s, info.getImageComponent(), info);
							}
							else
							{
								moveElement( selection, si, s, info.getImageComponent(), info);
							}
						}

						si.endDrag();
                        info.getHighlightItemsHolder().refreshSelectionBounds( info, si);

					}
				}
				
                // The offset and bounds are cleared after all items are done so that the next drag
                // starts fresh.
                selection.setOffset( null);
				selection.setSelectionBounds( null);
				
				into = "";
			
			compoundEdit.end();
			}				
		}
			
	return into;
	}
	
	
	/**
	 * Resizes the selected item according to the dragged handle and writes
	 * the new bounds to the specification.
	 */
	public boolean resizeElement( ISelection selection,
			ISelectedItem si,
		   	Specification s,
		   	ImageComponent img,
			EditorInfo info) throws Exception
	{
		// get image container bounds
		Rectangle containerBounds = img.getBounds();
		Rectangle2D frameBounds = findBounds( info, containerBounds);

		// always resize if this is the frame, never resize outside the frame
		boolean isFrameObject =
			si.getStyleResolver(((AbstractSpecification) s).getTop()).getObjectType() == 16;

		// before resizing, adjust container bounds if this is the frame
		frameBounds = isFrameObject ? containerBounds : frameBounds;

		// clamp to inside frame
		Point2D.Double p2d = adjustResizeClickPoint( si, frameBounds, new Point2D.Double(x, y), mShiftDown);
		x = (int) p2d.getX();
		y = (int) p2d.getY();

		// obtain default values of selected rectangle
		Rectangle2D selectedRect = si.getBounds();
		// The handle arithmetic below measures from the item's bounds taken before the move, so
		// the edge opposite the dragged handle stays fixed.
		double resizeX      = (int) selectedRect.getMinX();
		double resizeY      = (int) selectedRect.getMinY();
		double resizeWidth  = 0;
		double resizeHeight = 0;

		// resize according to the selected handle. if none was selected, return immediately
		switch( si.getResizeable() )
		{
			case 1: // top center
				resizeY = y;
				resizeWidth  = (selectedRect.getWidth() );
				resizeHeight = (selectedRect.getMaxY() - y);
				break;

			case 2: // top right
				resizeY = y;
				resizeWidth  = (x - selectedRect.getMinX());
				resizeHeight = (selectedRect.getMaxY() - y);
				break;

			case 3: // middle right
				resizeWidth  = (x - selectedRect.getMinX());
				resizeHeight = selectedRect.getHeight();
				break;

			case 4: // bottom right
				resizeWidth  = (x - selectedRect.getMinX());
				resizeHeight = (y - selectedRect.getMinY());
				break;

			case 5: // bottom middle
				resizeWidth  = selectedRect.getWidth();
				resizeHeight = (y - selectedRect.getMinY());
				break;

			case 6: // bottom left
				resizeX      = x;
				resizeWidth  = (selectedRect.getMaxX() - x);
				resizeHeight = (y - selectedRect.getMinY());
				break;

			case 7: // middle left
				resizeX      = x;
				resizeWidth  = (selectedRect.getMaxX() - x);
				resizeHeight = selectedRect.getHeight();
				break;

			case 8: // top left
				resizeX      = x;
				resizeY      = y;
				resizeWidth  = (selectedRect.getMaxX() - x);
				resizeHeight = (selectedRect.getMaxY() - y);
				break;

			default: // nothing was selected
				return false;
		}

		// Dragging a handle past the opposite edge gives a negative width or height; normalizing
		// turns that into a positive rectangle, e.g. x 50, width -20 becomes x 30, width 20.
		Rectangle normalizedRect = DrawUtil.normalizedRectangle((int) resizeX,
															  (int) resizeY,
															  (int) resizeWidth,
															  (int) resizeHeight);
		si.setBounds((Rectangle2D) normalizedRect.clone());

		moveElementInXML( s, frameBounds, normalizedRect, info, isFrameObject);

		si.setMoving( false);
		si.setResizable( 0);

		return true;
	}
	
	/**
	 * Moves the selected item to the current drag position and updates the
	 * specification accordingly.
	 * 	
	 * @param selection - Selection information
	 * @param si - The item being moved
	 * @param s - The specification of the item
	 * @param img - The image component the chart is drawn on
	 * @param info - The editor info
	 * @throws Exception
	 */
	
	public void moveElement( 	ISelection selection,
								ISelectedItem si,
								Specification s,
								ImageComponent img,
								EditorInfo info) throws Exception
	{
		Rectangle r = img.getBounds();
		
		int[] caseValues = null;
		
		VisualizationSpecification spec = ((AbstractSpecification) s).getTop();
		
		int objectType = si.getStyleResolver( spec).getObjectType();
		
		boolean isFrameObject =
				objectType == 16;
		
		boolean isDataLabel =
				objectType == 27;

		boolean isDotLabel = 
				objectType == 24;

		boolean isLabel = 
				objectType == 23;
	
		boolean isReferenceLabel = 
			(si.getItemPart() != null && si.getItemPart().equals( "Labeling")) &&
			(
			(s instanceof LineGuideSpecification) || (s instanceof FunctionGuideSpecification)
			);
		
		Rectangle2D containerBounds = null;
		Point2D.Double p2d = new Point2D.Double( x, y);
		
		
		// choose the bounds the moved item is clamped to
		
		if( isFrameObject)
		{
			containerBounds = r;
		}
		else if( isDotLabel)
		{
			String label = "0";
			containerBounds =  getCellFacetBounds( info, label, p2d);
		}
		else if( isDataLabel)
		{
			String label = "0";
			containerBounds =  getCellFacetBounds( info, label, p2d);
		}
		else if( isLabel)
		{
			containerBounds = (Rectangle2D) si.getItemInfo().get( ItemInfo.CELL_SHAPE_KEY);
			caseValues = si.getCases();
		}
		else
		{
			// all others, use editor's visible area
			containerBounds = findBounds( info, r);
		}

		// clamp to inside the container
		Point2D.Double newPnt2D2 = adjustClickPoint( selection, containerBounds, p2d);

		 
		// Plain items move their whole rectangle by the offset from the grab point; labels are
		// placed instead through their anchor point or data coordinates.
		if( isDataLabel == false && 
			isLabel == false && 
            isReferenceLabel == false && 
			isDotLabel == false)
		{
			// Subtracting the grab offset keeps the item under the cursor where it was grabbed
			// rather than jumping its corner to the pointer.
			double x = newPnt2D2.getX() - si.getOffset().getX();
			double y = newPnt2D2.getY() - si.getOffset().getY();
			Rectangle2D.Double newRect2D = new Rectangle2D.Double(
					x,
					y,
					si.getBounds().getWidth(),
					si.getBounds().getHeight()
					);

			si.setBounds( newRect2D);

			moveElementInXML( s, containerBounds, newRect2D, info, isFrameObject);
		}
		else
		{
			si.setClickPoint( newPnt2D2);

			java.awt.Rectangle rect = ((VESelectedItem) si).getDragRect();
			
			if( isDataLabel == false && 
                isReferenceLabel == false &&
				isDotLabel == false)
			{
				if( isLabel)
				{
					// anchor at the top edge, a quarter of the width in from the left
					double halfToCenter = (rect.getCenterX() - rect.getMinX()) / 2.0;
					Point labelPoint = new Point( (int)(rect.getMinX() + halfToCenter), (int) rect.getMinY());
					moveDataLabel( info, si, (ElementSpecification) s, labelPoint, containerBounds);
				}
			}
			else
			{
				// anchor at the bottom center of the drag rectangle
				Point dataPoint = new Point( (int)rect.getCenterX(), (int)(rect.getY() + rect.getHeight()));
				
				if( isReferenceLabel)
				{
					Point textLocation = new Point( ((VESelectedItem) si).getLastDragRect().x, ((VESelectedItem) si).getLastDragRect().y);
					moveReferenceLabel( info, si, (GuideSpecification) s, textLocation, containerBounds);
				}
				else
				{
					
					boolean overlay = TrinityUtil.isOverlayScatterChart( TrinityUtil.getGraphSpec( spec));						
					
					// X and Y coordinates in data units (not pixels)
					String units[] = ItemPickHelper.getInstance().mapPointToData( dataPoint, info, overlay);

					if( units == null)
					{
						units = getOutofBoundCoords( dataPoint, rect, info, overlay);
					}
					
					// Both x and y data values must be present and non-empty before the guide
					// parameters are written.
					if( units != null && units.length > 1 && units[0] != null && units[0].length() > 0 && units[1] != null && units[1].length() > 0)
					{
						// keep the coordinates within the axis ranges
						forceWithinMinMax( info, units);
							
						GuideSpecification guideSpec = null;
						if (s instanceof GuideSpecification) { 
							guideSpec = (GuideSpecification)s;
						} else if (isDotLabel && (s instanceof LabelSpecification)) {
							// move the Dot Label							
							guideSpec = (GuideSpecification)s.getParent();
						}	
						
						if (guideSpec != null) {
							putParameters( info, guideSpec, units, true, true);
						}
					}
					else
					{
						info.setChartDirt( true);
					}
				}
			} 
			
			try
			{
				info.setDataDirty( true);
				ItemInfo itemInfo = null;
				
				ItemPickHelper iph = ItemPickHelper.getInstance();
				if( isLabel)
				{
					itemInfo = iph.getItemInfoBy( si.getName(), "Labeling", caseValues, info);	
				}
				else
				{
					// pass the item part to getItemInfoById so that we can get the correct ItemInfo
					HashMap variables = new HashMap();
					if ( si.getItemPart() != null && si.getItemPart().length()>0 )
					{
						variables.put( ItemInfo.PART_KEY, si.getItemPart());
					}
					itemInfo = iph.getItemInfoById( si.getName(), null, info, variables);
				}
			
				if( itemInfo != null)
				{
					si.setItemInfo( itemInfo);
					Rectangle newBounds = null;
				
					if( isLabel)
					{
						Shape[] sa = (Shape[]) itemInfo.get( ItemInfo.SHAPE_KEY);
						if( sa != null && sa.length > 0)
						{
							newBounds = sa[0].getBounds();
						}
					}

					// For items other than labels this sets null bounds, so the next pick
					// recomputes them from the refreshed item info.
					si.setBounds( newBounds);

					info.getPaletteMgr().refreshPalettes();
				}

			}
			catch( Exception e)
			{
				CETracer.printStackTrace( e, MyEditor.debug);
			}
		}
		
		si.setMoving(false);
		((ChartEditorFrame)info.getFrame()).updateStatusBarHelpText("");
		info.getImageComponent().setToolTipText(null);
	}

	/**
	 * Update the XPL attributes related to position. For the outer frame the
	 * output size is changed, otherwise the fixed locations of a frame are set
	 * in percent of the output size.
	 * @param s - This may be a FrameSpecification that we want to move
	 * @param containerBounds - The normal container for a FrameSpecification
	 * @param selectionRect - The new position/size details
	 * @param isFrameObject - Whether the item is the outer frame
	 * 
	 */

	private void moveElementInXML( Specification s,
								   Rectangle2D containerBounds,
								   Rectangle2D selectionRect,
								   EditorInfo info,
								   boolean isFrameObject)
	{
		// positions are relative to the output size
		Dimension outputSize = info.getVisualizationSpecification().getOutputSize();

		// Edges are stored as percentages of the output size: on an 800 pixel wide output, a
		// rectangle from 200 to 600 gives left 25 and right 75.
		double right    = (selectionRect.getMaxX() / (double) outputSize.width)   * 100;
		double left     = (selectionRect.getMinX() / (double) outputSize.width)   * 100;
		double top      = (selectionRect.getMinY() / (double) outputSize.height)  * 100;
		double bottom   = (selectionRect.getMaxY() / (double) outputSize.height)  * 100;

		// the last computed value is kept across locations
		Length fixedValue = null;

		if( s instanceof FrameSpecification)
		{
			FrameSpecification spec = (FrameSpecification) s;
			
			if( isFrameObject)
			{
				// The outer frame is not written as percentages; its bottom-right corner becomes
				// the new output size.
				info.getEditor().setOuterFrameSize( (int) selectionRect.getMaxX(), (int) selectionRect.getMaxY(), true);
			}			
			else
			{
				LocationSpecification locations[] = ((FrameSpecification) s).getLocations();
				for( int i = 0; i < locations.length; i++)
				{
					LocationMethodType lmt = locations[i].getMethod();

					if( (LocationMethodType.FIXED == lmt))
					{
						LocationPartType lpt = locations[i].getPart();

						if( LocationPartType.LEFT == lpt)
						{
							fixedValue = new Length( (float) left, UnitType.PERCENT);
						}
						else if( LocationPartType.TOP == lpt)
						{
							fixedValue = new Length( (float) top, UnitType.PERCENT);
						}
						else if( LocationPartType.RIGHT == lpt)
						{
							fixedValue = new Length( (float) right, UnitType.PERCENT);
						}
						else if( LocationPartType.BOTTOM == lpt)
						{
							fixedValue = new Length( (float) bottom, UnitType.PERCENT);
						}

						// fixedValue keeps the last value set, so a fixed location whose part is
						// none of the four edges is written the same value as the edge before it.
						if( fixedValue != null)
						{
							locations[i].setFixedValue( fixedValue);
						}
					}
				}
			}
		}

		info.setChartDirt( true);
	}

	/**
	 * @param info
	 * @param rect the fallback bounds
	 * @return the visible part of the output, or the given bounds if that is empty
	 * @throws Exception
	 */
	
	private Rectangle2D findBounds( EditorInfo info, Rectangle2D rect) throws Exception
	{
		
		// The view is the part of the output visible in the scroll pane, anchored at the origin,
		// so it is never larger than the output.
		int width = Math.min( info.getEditor().getScrollPane().getSize().width, info.getVisualization().getOutputWidth());
		int height = Math.min( info.getEditor().getScrollPane().getSize().height, info.getVisualization().getOutputHeight());
		
		Rectangle2D viewBounds =
			new Rectangle( 0 , 0,
					width,
					height);

		// use the view if it's visible, else use our bounds
		if( viewBounds.isEmpty())
		{
			viewBounds =
				new java.awt.Rectangle( (int) rect.getMinX(), (int) rect.getMinY(), (int) rect.getWidth(), (int) rect.getHeight());
		}

		return viewBounds;
	}

	/**
	 * Clamp the x and y data values to the range of scalar axes.
	 * 
	 * @param info editor's info instance
	 * @param units data coordinates, replaced in place if out of range
	 */
	
	private void forceWithinMinMax( EditorInfo info, String[] units)
	{
		MinMaxVal[] minMax = new MinMaxVal[2];
		String[] roles = { "x", "y"};
		int count = Math.min( units.length, roles.length);
		VisualizationSpecification spec = info.getVisualizationSpecification();
		
		for( int i = 0; i < count; i++)
		{
			AxisSpecification axisSpec = AxisUtil.getAxisSpecificationByRole( spec, roles[i]);
			if( axisSpec != null)
			{
				boolean scalar = AxisUtil.isScalarAxis( axisSpec);
				minMax[i] = new MinMaxVal();
				if( scalar)
				{
					AxisUtil.scalarMinMax( info, axisSpec, minMax[i]);
					VariableSpecification varSpec = expressionVariable( AxisUtil.variableForAxis( axisSpec));
					FormatSpecification format = varSpec != null ? varSpec.getDisplayFormatChild() : null;
					if( format instanceof NumberFormatSpecification)
					{
						String prefix = ((NumberFormatSpecification) format).getPrefix();
						String suffix = ((NumberFormatSpecification) format).getSuffix();
						// The axis display format adds a prefix and suffix to the data text; these
						// are removed before parsing. Text that still is not a number makes
						// valueOf throw a NumberFormatException.
						Double number = Double.valueOf( XmlStringUtil.subString( units[i], prefix, suffix));
						DataValue.NumericValue value = new DataValue.NumericValue( number);
						// Only scalar axes with a number format are clamped; category values pass
						// through unchanged.
						if( value.lessThan( minMax[i].getMin()))
						{
							units[i] = minMax[i].getMin().toString();
						}
						else if( minMax[i].getMax().lessThan( value))
						{
							units[i] = minMax[i].getMax().toString();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Map a position to a text location relative to a range.
	 * 
	 * @param aPoint - The position
	 * @param b - The start of the range
	 * @param c - The end of the range
	 * @param direction - true for horizontal, false for vertical
	 * @return - An enumerated value for Horizontal or Vertical Text Location
	 */
	
	protected RelativeLocationType pointToLocation( double aPoint, double b, double c, boolean direction)
	{
		RelativeLocationType position;
		
		// The range is split into thirds: from 0 to 90, a point under 30 is the first third and a
		// point over 60 is the last.
		if( aPoint < (b + (c - b)/3))
		{ 
			// The vertical direction is reversed because screen y grows downward, so the top third
			// maps to POSITIVE.
			position = direction ? RelativeLocationType.NEGATIVE : RelativeLocationType.POSITIVE;
		}
		else if( aPoint > (b + ((c - b) * 2)/3))
		{
			position = direction ? RelativeLocationType.POSITIVE : RelativeLocationType.NEGATIVE;
		}
		else
		{
			position = RelativeLocationType.CENTER;
		}
		
		return position;
	}

	
	/**
	 * Map a position outside the coordinates area to data units by moving it
	 * just inside the coordinates bounds.
	 * 
	 * @param pos the position
	 * @param rect the dragged rectangle
	 * @param info
	 * @param overlay whether this is an overlay scatter chart
	 * @return the data coordinates, or null if the position is inside
	 * @throws Exception
	 */
	
	private String[] getOutofBoundCoords(java.awt.Point pos, java.awt.Rectangle rect, EditorInfo info, boolean overlay) throws Exception
	{
		String[] units = null;

		Rectangle coordBounds = null;
		
		CoordinatesSpecification spec = (CoordinatesSpecification) TrinityUtil.getFirstSpecByName( info.getVisualizationSpecification(), "coordinates");
		if( spec != null)
		{
			String id = spec.getId();
			if( id != null && id.length() > 0)
			{
				ItemInfo[] coordItems = ItemPickHelper.getInstance().getItemInfosById( id, info);

				if( coordItems.length > 0)
				{
					Shape[] shapes = (Shape[]) coordItems[0].get( ItemInfo.SHAPE_KEY);
					if( shapes != null && shapes.length > 0)
					{
						coordBounds = shapes[0].getBounds();
					}
				}
			}
		}
		
		// A position inside the coordinates area, or no coordinates shape at all, returns null so
		// the caller falls back to marking the chart dirty.
		if( coordBounds != null && coordBounds.contains( pos) == false)
		{
			double x = pos.getX(), y = pos.getY();
			
			if( x <= coordBounds.getMinX())
			{
				// Moving in by half the drag width keeps the dragged rectangle's center, and thus
				// the label, inside the area.
				x = coordBounds.getMinX() + rect.getWidth()/2;
			}
			
			if( x >= coordBounds.getMaxX())
			{
				x = coordBounds.getMaxX() - rect.getWidth()/2;
			}
			
			if( y <= coordBounds.getMinY())
			{
				// The anchor is the bottom of the drag rectangle, so it moves down by the full
				// height; at the bottom it steps one pixel up, because the far edge does not count
				// as inside.
				y = coordBounds.getMinY() + rect.getHeight();
			}
			
			if( y >= coordBounds.getMaxY())
			{
				y = coordBounds.getMaxY() - 1;
			}
			
			java.awt.Point p = new java.awt.Point( (int) x, (int) y);
			
			units = ItemPickHelper.getInstance().mapPointToData( p, info, overlay);			
		}
		
		return units;
	}
	
	
	/**
	 * reposition the selected reference line label by setting its text location
	 */
	protected void moveReferenceLabel( EditorInfo info, ISelectedItem si, GuideSpecification spec, java.awt.Point pos, Rectangle2D bounds)
	{
		// first find original label spec node under the guide
		LabelSpecification[] labels = spec.findDescendantsOfType( LabelSpecification.class);
		// A guide without a label specification has nothing to reposition and the chart stays
		// unchanged.
		if (labels.length <= 0) {
			return;
		}
		StyleSpecification style = (StyleSpecification)labels[0].getStyle();

		if (style != null && spec instanceof LineGuideSpecification) {			
			LineGuideSpecification lineSpec = (LineGuideSpecification)spec;
			// set the individual properties
			if (lineSpec.getX() != null) {
				setTextLocation( info, si, spec, pos, style);
			} else if (lineSpec.getY() != null) {
				setTextLocation( info, si, spec, pos, style);				
			}
			
		} else if (style != null && spec instanceof FunctionGuideSpecification) {
			setTextLocation( info, si, spec, pos, style);
			setTextLocation( info, si, spec, pos, style);
		}
		info.setChartDirt( true);	  	     
	}

	/**
	 * Set the location for the label, horiz or vert has different source parameters to set.
	 */
	protected void setTextLocation( EditorInfo info,
			                        ISelectedItem si,
			                        GuideSpecification spec,
			                        java.awt.Point pos,
			                        StyleSpecification style)
	{
    	CoordinatesSpecification[] coords = 
    		info.getVisualizationSpecification().findDescendantsOfType( CoordinatesSpecification.class);
    	if (coords.length > 0) {
			ItemInfo itemInfo = ItemInfo.makeItemInfo( coords[0].getId(), new HashMap());
    		InformationProcessor infoProcessor =
    			InformationProcessor.getInfoProcessor( itemInfo.getId(), itemInfo.getAll());
    		try {
    			info.getVisualization().runProcessor( infoProcessor);
        		ItemInfo[] items = infoProcessor.getItems();
    			for (int i = 0; i < items.length; i++) {
    				Shape[] shapes = (Shape[]) items[i].get( ItemInfo.SHAPE_KEY);
    				if (shapes != null && shapes.length > 0 && shapes[0] instanceof Rectangle2D) {
    					Rectangle2D textShape = (Rectangle2D) shapes[0];
    					if (spec instanceof LineGuideSpecification) {
    						LineGuideSpecification lineSpec = (LineGuideSpecification)spec;
    						// A line guide with an x value moves its label only vertically along
    						// the line; one with a y value moves it only horizontally.
    						if (lineSpec.getX() != null) {
    							style.setTextLocationVertical
			        				( pointToLocation( pos.y, textShape.getMinY(), textShape.getMaxY(), false));
			    			} else if (lineSpec.getY() != null) {
			    				style.setTextLocationHorizontal
    	        					( pointToLocation( pos.x, textShape.getMinX(), textShape.getMaxX(), true));
    						}
    					} else if (spec instanceof FunctionGuideSpecification) {
    						style.setTextLocationVertical
    		        			( pointToLocation( pos.y, textShape.getMinY(), textShape.getMaxY(), false));
    						style.setTextLocationHorizontal
    	        				( pointToLocation( pos.x, textShape.getMinX(), textShape.getMaxX(), true));
    					}
    				}
    			}
    		} catch (Exception e) {
    			CETracer.printStackTrace( e, MyEditor.debug);
    		}

    	}

	}
}

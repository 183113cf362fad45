/*
 * Shows and edits the position of the legend tied to the current hit item through a combo box with
 * left, right, bottom and top entries. updateFromModel finds the current side from a location
 * attached to the legend or one of its ancestor frames, and selects the matching entry. When the
 * user picks an entry, actionPerformed builds a PositionLegendAction for the same legend and
 * applies it to the graphboard model. Any model exception goes to the error handler.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.legend.PositionLegendAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;

public class LegendPropertyPane extends PropertyPane 
	implements ActionListener
{	private final static String HELP_ID =
			"graphboard_legendposition";
	private JComboBox layoutMethod;
	private final InternationalizedType method_left
			= new InternationalizedType(
				LocationPartType.LEFT );
		private final InternationalizedType method_right
				= new InternationalizedType(
					LocationPartType.RIGHT );
		private final InternationalizedType method_top
						= new InternationalizedType(
							LocationPartType.TOP );
		private final InternationalizedType method_bottom
				= new InternationalizedType(
					LocationPartType.BOTTOM );
		
	/**
	 * False only while updateFromModel changes the selection. JComboBox.setSelectedItem fires an
	 * action event, and actionPerformed must not send the value just read from the model back to
	 * it.
	 */
	private boolean propagateChanges = true;
	
	public LegendPropertyPane(
			Graphboard graphboard )
	{	super( "legend", graphboard );
		setHelpId( HELP_ID );
	}
	
	public void updateFromModel()
	{	LocationPartType pos = getCurrentLocation(
				getHitLegend( model.getHitItem() ) );
		
		propagateChanges = false;
		// A null position, or any part other than left, top or bottom, shows as right. That
		// matches the default actionPerformed uses for a null selection.
		if ( pos == LocationPartType.LEFT )
			layoutMethod.setSelectedItem( method_left );
		else if ( pos == LocationPartType.TOP )
			layoutMethod.setSelectedItem( method_top );
		else if ( pos == LocationPartType.BOTTOM )
			layoutMethod.setSelectedItem( method_bottom );
		else
			layoutMethod.setSelectedItem( this.method_right );
		propagateChanges = true;
	}
	
	/**
	 * Collects the frame and its chain of parents, then scans every frame under the top of the
	 * tree for a location attached to any of them. The first match's part is returned, so a
	 * location attached to an outer frame also counts. Returns null when nothing matches.
	 */
	private LocationPartType getCurrentLocation(
			FrameSpecification frame )
	{	List ancestors = new LinkedList( );
		FrameSpecification f = frame;
		while( f != null )
		{	ancestors.add( f );
			f = (FrameSpecification) f.getParent( );
		}

		FrameSpecification[] frames =
			frame.getTop(
					).findDescendantsOfType( FrameSpecification.class );
		for ( int i = 0; i < frames.length; i++ )
		{	FrameSpecification otherFrame = frames[i];
			LocationSpecification[] locations = otherFrame.getLocations( );
			for ( int j = 0; j < locations.length; j++ )
			{	LocationSpecification loc = locations[j];
				if ( null != loc.getAttachedTo( ) )
				{	if ( ancestors.contains(
							loc.getAttachedTo( ) )
							)
					{	return loc.getPart( );
					}
				}
			}
		}
		return null;
	}
	
	protected void build()
	{	layoutMethod = new JComboBox(
				new InternationalizedType[]
						  {method_left,
						   method_right,
						   method_bottom,
						   method_top
						} );
		layoutMethod.addActionListener( this );
		UISkin.setUIOnProperty( layoutMethod );
		addGridPanel( "position", layoutMethod, PropertyInternationalization.POSITION_TOOLTIP );		
	}
	
	protected boolean isTarget(
			HitInfo hitInfo )
	{	return getHitLegend( hitInfo ) != null;
	}
	
	private LegendSpecification getHitLegend( HitInfo hitInfo )
	{	if ( hitInfo == null ) return null;
		Specification spec = hitInfo.getSpecification( );
		Specification[] legends = 
			spec.findDescendantsOfType( LegendSpecification.class );
		// A hit on a specification holding exactly one legend picks that legend. With none or
		// several, it falls back to the legend found among the hit specification's ancestors.
		if ( legends.length == 1 )
			return (LegendSpecification) legends[0];
		return 
			((AbstractSpecification) spec).findAncestorOfType(
					LegendSpecification.class );
	}
	
	public void actionPerformed(
			ActionEvent ae )
	{	if ( !propagateChanges) return;
		
		InternationalizedType method
			= (InternationalizedType) layoutMethod.getSelectedItem( );
		LocationPartType section = method == null 
				? LocationPartType.RIGHT
				: (LocationPartType) method.getType();
		
		SpecificationAction action = 
			new PositionLegendAction( section );
		action.setTargetSpec( getHitLegend(
				model.getHitItem( ) ) );
		try
		{	graphboard.getModel(
					).apply( action );
		}
		catch( NviznModelException nme )
		{	graphboard.getErrorHandler( ).handleThrowable( nme );
		}
	}
}

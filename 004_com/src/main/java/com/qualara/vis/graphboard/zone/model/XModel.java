package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.zone.view.Zone;

import java.util.LinkedList;
import java.util.List;

/**
 * Helpers for swapping, copying and dragging away zone contents.
 */
public final class XModel {

	private XModel() {
		// empty
	}
	
	/**
	 * Creates a swap action that first
	 * sets the content of the target model to the value of the source model. 
	 * When {@code andKeepSource} is 'false' the content is swapped, i.e. the 
	 * source model receives the value of the target model.
	 * 
	 * @return the composite action, or null if the drop is not legal.
	 */
	public static SpecificationAction executeSwap( final Zone<?> source, final Zone<?> target, final boolean andKeepSource ){
		assert source != null;
		assert target != null;
		
		ZoneModel sourceModel= source.getZoneModel();
		ZoneModel targetModel= target.getZoneModel();
		
		if( ! isDropLegal(sourceModel, targetModel, andKeepSource) )
			return null;
		
		List<SpecificationAction> actionList = new LinkedList<SpecificationAction>();		
		SpecificationAction dropAction = targetModel.dropVariable(sourceModel.getValue()); //the target zone model takes the value of the source
		actionList.add(dropAction);
		if( ! andKeepSource ){//the source zone model takes the value of the target
			dropAction= sourceModel.dropVariable(targetModel.getValue());	
			actionList.add(dropAction);
		}	
		return new CompositeAction(actionList);
	}

	/**
	 * @return An Action to remove the value from the zone's model
	 *         if other than copying else null.
	 */
	public static SpecificationAction dragAway( final Zone<?> from, final boolean andKeepSource ){
		assert from != null;
		
		if( andKeepSource ){
			return null;
		}else{
			// Dropping null clears the source zone when the value is moved rather than copied.
			return from.getZoneModel().dropVariable(null);
		}
	}
	
	
	private static boolean isDropLegal( final ZoneModel fromZoneModel, final ZoneModel toZoneModel, boolean andKeepSource ){
		if( andKeepSource ){
			return toZoneModel.canCopyFrom(fromZoneModel);
		}else{
			return toZoneModel.canSwap(fromZoneModel);
		}
	}
}

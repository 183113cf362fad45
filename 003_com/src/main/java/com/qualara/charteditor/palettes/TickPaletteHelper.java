package com.qualara.charteditor.palettes;

import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;

/**
 * Static helpers that write one palette value from a key/value map onto a ticks or axis
 * specification.
 */
public class TickPaletteHelper 
{
	protected static final String kMajorTicks = "majorTicks"; //$NON-NLS-1$
	protected static final String kMinorTicks = "minorTicks"; //$NON-NLS-1$
	
	protected static final String kVisible = "visible"; //$NON-NLS-1$
	protected static final String kVisibility = "visibility"; //$NON-NLS-1$

	// fixed index values for specific ticks objects
	protected static final int MAJOR_TICK = 0;
	protected static final int MINOR_TICK = 1;
	/**
	 * Index into prefixKeys and visKeys; the three arrays must stay in this order.
	 */
	protected static final int LABELS = 2;

	protected static final String[] prefixKeys = {"majorTick_",  "minorTick_", "tickLabels_"} ;//$NON-NLS-1$
	/**
	 * For example, visKeys[MINOR_TICK] is "minorTick_visibility".
	 */
	protected static final String[] visKeys = {
		prefixKeys[0] + kVisibility,
		prefixKeys[1] + kVisibility,
		prefixKeys[2] + kVisibility };

	/**
	 * Sets the value stored under the given key in the HashMap on the given ticks or axis specification
	 */
	public static void applyChange(
		HashMap newData, 
		AbstractVisualSpecification spec,
		String key, 
		String defaultValue) 
	{
	    // Only apply when the HashMap holds a value for the key
        if (newData.containsKey(key))
        {
			// A key present with a null value clears the property instead of being skipped.
			String newValue = (String)newData.get(key); 
			
			boolean isMajor = spec instanceof MajorTicksSpecification;
			boolean isMinor = spec instanceof MinorTicksSpecification;
			
			// Angle and stagger are chosen by defaultValue, not by key. Clearing the angle also
			// turns stagger off.
			if("labelAngle".equals(defaultValue) && isMajor){ //$NON-NLS-1$
				( (MajorTicksSpecification) spec).setLabelAngle(newValue !=null?Double.valueOf(newValue): null);
				if(newValue == null)
					( (MajorTicksSpecification)spec).setStagger(false);
			}
			
			if("stagger".equals(defaultValue) && isMajor){ //$NON-NLS-1$
				( (MajorTicksSpecification) spec).setStagger(newValue !=null && newValue.equals("true") ?Boolean.TRUE:Boolean.FALSE); //$NON-NLS-1$
			}
					
			//set Major Ticks
			if(visKeys[MAJOR_TICK].equals(key) && isMajor){  //$NON-NLS-1$
				// With no mark style yet one is created on the node, so a visibility change always
				// has a style to land on.
				StyleSpecification majorTicksMS = (StyleSpecification) ((MajorTicksSpecification) spec).getMarkStyle();
				if (majorTicksMS == null)
				{
					majorTicksMS = TrinityUtil.setStyleForSpecification(spec.getTop(), spec, majorTicksMS, "mark"); //$NON-NLS-1$
				}
				if (majorTicksMS != null)
				{
					majorTicksMS.setVisible(newValue !=null && newValue.equals("true") ?Boolean.TRUE:Boolean.FALSE); //$NON-NLS-1$
				}
			}
			//set Minor Ticks
			if(visKeys[MINOR_TICK].equals(key) && isMinor){  //$NON-NLS-1$
				StyleSpecification minorTicksMS = (StyleSpecification) ((MinorTicksSpecification) spec).getMarkStyle();
				if (minorTicksMS == null)
				{
					minorTicksMS = TrinityUtil.setStyleForSpecification(spec.getTop(), spec, minorTicksMS, "mark"); //$NON-NLS-1$
				}
				if (minorTicksMS != null)
				{
					minorTicksMS.setVisible(newValue !=null && newValue.equals("true") ?Boolean.TRUE:Boolean.FALSE); //$NON-NLS-1$				
				}
			}				
			//set Labels 
			if(visKeys[LABELS].equals(key) && isMajor){  //$NON-NLS-1$
				// Label visibility is the major ticks' own style, not their mark style, hence the
				// empty style name.
				StyleSpecification styleSpec = (StyleSpecification) ((MajorTicksSpecification) spec).getStyle();
				if (styleSpec == null)
				{
					styleSpec = TrinityUtil.setStyleForSpecification(spec.getTop(), spec, styleSpec, ""); //$NON-NLS-1$
				}
				if (styleSpec != null)
				{
					styleSpec.setVisible(newValue !=null && newValue.equals("true") ?Boolean.TRUE:Boolean.FALSE); //$NON-NLS-1$
				}
			}
			// Integer.valueOf throws NumberFormatException on a non-numeric string; null clears
			// the count.
			if (key.equals("number") && isMinor) //$NON-NLS-1$
			{
				((MinorTicksSpecification) spec).setNumber(newValue != null ? Integer.valueOf(newValue) : null);
			}
			if (key.equals(prefixKeys[MAJOR_TICK] + "position") && isMajor) //$NON-NLS-1$
			{
				((MajorTicksSpecification) spec).setPosition(newValue != null ? (TickPositionType) (Object) TickPositionType.get(newValue, TickPositionType.class) : null);
			}
			if (key.equals(prefixKeys[MINOR_TICK] + "position") && isMinor) //$NON-NLS-1$
			{
				((MinorTicksSpecification) spec).setPosition(newValue != null ? (TickPositionType) (Object) TickPositionType.get(newValue, TickPositionType.class) : null);
			}
			if (key.equals("labelFrequency") && isMajor) //$NON-NLS-1$
			{
				((MajorTicksSpecification) spec).setLabelFrequency(newValue != null ? Integer.valueOf(newValue) : null);
			}
			//Set opposite:
			if (key.equals("opposite") && spec instanceof AxisSpecification) //$NON-NLS-1$
			{
				// Opposite is set on this axis, its paired axis, and its related node alike, so
				// they stay in step.
				AxisSpecification axisSpec = ((AxisSpecification) spec);
				axisSpec.setOpposite(newValue != null && newValue.equals("true") ? Boolean.TRUE : Boolean.FALSE); //$NON-NLS-1$
				//need to change the opposite of the other axis if there are two axis
				swapAxisPositionAsNeeded(axisSpec , newValue);
				//also update the related axis node, if there is one
				axisSpec = AxisUtil.getAxisNodeBy(((AxisSpecification) spec), true);
				if(axisSpec != null)
					axisSpec.setOpposite(newValue != null && newValue.equals("true") ? Boolean.TRUE : Boolean.FALSE); //$NON-NLS-1$
			}
        }
	}
	/**
	 * Puts the first other axis of the same parent on the side opposite to the given axis
	 */
	private static void swapAxisPositionAsNeeded(AxisSpecification axisSpec , String newValue)
	{
		if(axisSpec != null)
		{
			AxisSpecification[] axes = null;
			Specification parent = axisSpec.getParent();
			if(parent instanceof DimensionSpecification)
			{
				// Parents other than a dimension or facet level give no axes and nothing changes.
				axes = ((DimensionSpecification)parent).getAxisSpecifications();
			}else if(parent instanceof FacetLevelSpecification)
			{
				axes = ((FacetLevelSpecification)parent).getAxis();
			}
			if(axes != null)
			{
				for(int i = 0; i < axes.length; i ++){
					// Compared by reference, so only this exact node is skipped.
					if(axes[i] != axisSpec)
					{	
						//if changing the current axisSpec to opposite, then need to change the other to non-opposite 
						axes[i].setOpposite(newValue != null && newValue.equals("true") ? Boolean.FALSE : Boolean.TRUE); //$NON-NLS-1$
						break;
					}
				}
			}
		}
	}	
}

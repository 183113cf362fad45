/*
 * Maps aesthetic specifications to aesthetic types, classifies types as categorical or continuous,
 * and trims dotted type names. getType tests specification classes in turn and falls back to a
 * lookup by the specification's lowercased id type. isCategorical and toString are package-private
 * helpers.
 */
package com.qualara.vis.graphboard.zone.model;

import static com.qualara.vis.specification.aesthetic.AestheticType.*;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;

public final class AestheticTypes{
	
	public static AestheticType getType(final AestheticSpecification spec){
		// Color components are mapped to separate aesthetic types
		if( spec instanceof ColorComponentAestheticSpecification ){
			final ColorComponentType colorComponentType = ((ColorComponentAestheticSpecification) spec).getType(); 
			if( colorComponentType == ColorComponentType.BRIGHTNESS){
				return COLOR_BRIGHTNESS;
			}else if( colorComponentType == ColorComponentType.SATURATION){
				return COLOR_SATURATION;
			}else{
				// use COLOR_HUE for default
				return COLOR_HUE;
			}
		}else if( spec instanceof PatternAestheticSpecification ){
			return TEXTURE_PATTERN;
		}else if( spec instanceof SizeAestheticSpecification ){
			return SIZE;
		}else if( spec instanceof LabelingSpecification ){
			return LABEL;
		}else if( spec instanceof StyleAestheticSpecification ){
			return STYLEBY;
		}else{
			// fall back to the id type of the specification
			try{
				// An id type that AestheticType.get does not recognise raises
				// SpecificationException, which becomes a null result, so callers must handle
				// null.
				return AestheticType.get(spec.getIdType().toLowerCase());
			}catch(SpecificationException ex){
				return null;
			}
		}
	}
	
	/**
	 * Returns a tri-state: TRUE for types that only take categories, FALSE for the colour
	 * components and ASPECT, and null for every other type, such as COLOR, SIZE or LABEL.
	 */
	static Boolean isCategorical(AestheticType aestheticType){
		if( aestheticType == SHAPE ){
			return TRUE;
		}else if( aestheticType == DASH ){
			return TRUE;
		}else if( aestheticType == SPLIT ){
			return TRUE;
		}else if( aestheticType == TEXTURE_PATTERN ){
			return TRUE;
		}else if( aestheticType == TEXTURE_IMAGE ){
			return TRUE;
		}else if( aestheticType == VISIBILITY ){
			return TRUE;
		}else if( aestheticType == STYLEBY ){
			return TRUE;
		}else if( aestheticType == COLOR_BRIGHTNESS ){
			return FALSE;
		}else if( aestheticType == COLOR_HUE ){
			return FALSE;
		}else if( aestheticType == COLOR_SATURATION ){
			return FALSE;
		}else if( aestheticType == ASPECT ){
			return FALSE;
		}else{
			return null;
		}			
	}
	
	static String toString( final AestheticType aestheticType ){
		String string = aestheticType.toString();
		// Keeps only the text after the last dot: a string "a.b" yields "b", and a string without
		// a dot comes back unchanged.
		int index = string.lastIndexOf('.');
		if( index >= 0){
			return string.substring(index+1);
		}else{
			return string;
		}
	}
}

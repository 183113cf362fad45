package com.qualara.vis.action.stylesheet;

import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <code>StyleSheetStyle</code> is an instance of <code>StyleSpecification</code> that
 * contains style information derived from a style sheet for a single xml element.
 *
 * <p>This class
 * <ul>
 *  <li> maintains a list of keys which are elements or attributes of a similar nature
 *  <li> exposes a method to add elements/attributes not contained in that list
 * </ul>
 *
 */
public class StyleSheetStyle extends StyleSpecification {

	/**
	 * The wrapped specification that receives new attributes; this object's own inherited state is
	 * not written to.
	 */
	private StyleSpecification styleSpec;
	/**
	 * Keys already valid in the wrapped spec when this was built; they win over style sheet
	 * attributes.
	 */
	private Map keyMap;
	
	/**
	 * Constructor
	 */
	public StyleSheetStyle(StyleSpecification spec){
		super();
		styleSpec = spec;
		buildKeyMap();
	}

	/**
	 * Assembles a map containing valid keys that have precedence style assignations
	 * over all style statement attributes
	 */
	private void buildKeyMap(){
		// Read once at construction, so keys added later by applyAttributes do not enter the map.
		String[] keys = styleSpec.getAllValidKeys();
		keyMap = new HashMap();
		for (int i=0; i < keys.length; i++)
			keyMap.put(keys[i], Boolean.TRUE);
	}
	
	/**
	 * Tests whether the <code>StyleSheetStyle</code> contains the aesthetic attribute and 
	 * if not, make the assignation. 
	 * @param atts <code>List</code> of <code>AestheticAttribute</code>s. 
	 * @return whether any assignation was made
	 */
	public boolean applyAttributes(List atts){
		// Null or empty input makes no change and reports false.
		if (atts == null || atts.isEmpty())
			return false;
		
		int size = atts.size(); 
		AestheticAttribute attribute;
		boolean isAdded = false;
		for (int i=0; i < size; i++){
			attribute = ((AestheticAttribute)atts.get(i));
			// get the aesthetic name and test if the style assignation already exists
			String aesthetic = attribute.getAesthetic();
			// Only aesthetics absent from the key map are written; an aesthetic repeated in the
			// list is written again each time, so the last value wins.
			if (keyMap.get(aesthetic) == null){ // style assignation is missing
				// add the style assignation
				SpecificationConverter.setAttribute(styleSpec, aesthetic, attribute.getValue());
				isAdded = true;
			}
		}
		return isAdded;
	}
}

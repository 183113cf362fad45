package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.element.AreaElementDefinition;
import com.qualara.gpl.hidden.translator.element.EdgeElementDefinition;
import com.qualara.gpl.hidden.translator.element.IntervalElementDefinition;
import com.qualara.gpl.hidden.translator.element.LineElementDefinition;
import com.qualara.gpl.hidden.translator.element.PathElementDefinition;
import com.qualara.gpl.hidden.translator.element.PointElementDefinition;
import com.qualara.gpl.hidden.translator.element.PolygonElementDefinition;
import com.qualara.gpl.hidden.translator.element.SchemaElementDefinition;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.vis.specification.element.ElementSpecification;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface between a GPL element and a Visualization ElementSpecification.
 * Implementation should not contain state.
 */
public abstract class ElementDefinition {
	
	/** Map containing name-element definition mappings. */
	private static final Map elementDefinitions = new HashMap(5);
	
	/** Populates the element definition map. */
	static {
		// Instances are shared by every caller, which is why implementations must not hold state;
		// bar and interval, and line and surface, share one definition type.
		elementDefinitions.put("interval", new IntervalElementDefinition());
		elementDefinitions.put("bar", new IntervalElementDefinition());
		elementDefinitions.put("point", new PointElementDefinition());
		elementDefinitions.put("area", new AreaElementDefinition());
		elementDefinitions.put("line", new LineElementDefinition());
		elementDefinitions.put("surface", new LineElementDefinition());
		elementDefinitions.put("schema", new SchemaElementDefinition());
		elementDefinitions.put("polygon", new PolygonElementDefinition());
		elementDefinitions.put("path", new PathElementDefinition());
		elementDefinitions.put("edge", new EdgeElementDefinition());
	}
	
	/**
	 * Creates, populates, and returns a new {@link ElementSpecification} for this {@link ElementDefinition}.
	 * 
	 * @return {@link ElementSpecification} A new element specification that reflects this element definition.
	 */
	public abstract ElementSpecification makeElementSpecification();
	
	/**
	 * Returns a list of required aesthetics for the element definition.
	 *
	 * @return String[] A list of the aesthetics that this element definition requires.
	 */
	public abstract String[] getAesthetics();
	
	/**
	 * Returns the appropriate element definition for the specified function.
	 *
	 * @param function the function to return an element definition for.
	 * @return The ElementDefinition for the function.
	 * @throws UnsupportedFunctionException if no such element definition exists.
	 */
	public static ElementDefinition getElementDefinition(Function function) throws UnsupportedFunctionException {
		// Only the part before the first dot picks the definition, so "interval.stack" resolves
		// the same way as "interval".
		String functionName = function.getName().split("\\.")[0];
		ElementDefinition def = (ElementDefinition) elementDefinitions.get(functionName);
		// Names outside the map, including any unlisted prefix, raise UnsupportedFunctionException
		// instead of returning null.
		if (def == null) {
			throw new UnsupportedFunctionException(function);
		}
		return def;
	}
}

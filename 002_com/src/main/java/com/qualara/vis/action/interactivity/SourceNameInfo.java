/*
 * Finds the data source names behind the axes of a line guide, a rectangle guide or a graph and
 * returns them in maps keyed "x", "y", "z", or "conditionalStyle" for names taken from a line
 * guide's facet style conditions. Each public entry point tries its sources in a fixed order: the
 * spec's own coordinates, its graph's elements, then the graph's first coordinates. Names are
 * found by recursing from dimensions to domains, and from domains to variables and sub-domains.
 * Variables resolve to a source name, to what a derived variable depends on, or to the names
 * pulled from an expression. addToMap and combine merge per-axis lists, keeping duplicates.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class SourceNameInfo {
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private SourceNameInfo() { }
	
	public static final String X_KEY = "x";
	public static final String Y_KEY = "y";
	public static final String Z_KEY = "z";
	/**
	 * Used only by the line guide entry point, and then as the sole key of the returned map.
	 */
	public static final String CONDITIONAL_STYLE = "conditionalStyle";
	
	/**
	 * Facet style conditions win outright: if they yield any names, the axes are not examined.
	 * Otherwise the guide's own coordinates are used. Failing that, the graph's elements are used,
	 * and last the graph's first coordinates. If all of these are absent or empty, the result is
	 * an empty map.
	 */
	public static Map<String,List<String>> getSourceNames(LineGuideSpecification spec) {
		
	    ConditionalStyleSpecification[] conditions = spec.getFacetStyles();
		final List<String> conditionalStyleSourceNames = getConditions(conditions);
		if (!conditionalStyleSourceNames.isEmpty()) {
			Map<String,List<String>> rv = new HashMap<String,List<String>>();
			rv.put(CONDITIONAL_STYLE, conditionalStyleSourceNames);
			return rv;
		}
		
		CoordinatesSpecification coordinatesSpecification = spec.getCoordinates();
		if (coordinatesSpecification != null) {
			return getSourceNamesFromCoordinates(spec,coordinatesSpecification);
		} else {
			final Map<String,List<String>> elements = getSourceNamesFromElements(spec);
			// A non-empty result is returned even when only some of the guide's defined axes
			// produced names.
			if (!elements.isEmpty())
				return elements;
			
			// The result is dereferenced directly, so the guide is expected to sit under a
			// GraphSpecification.
			GraphSpecification graph = spec.findAncestorOfType(GraphSpecification.class);
			CoordinatesSpecification[] coordinates = graph.getCoordinatesSpecifications();
			if (coordinates.length > 0)
				return getSourceNamesFromCoordinates(spec, coordinates[0]);
		}
		
		return new HashMap<String,List<String>>();
	}
	
	/**
	 * The first element that yields any axis names is returned as is, and later elements are not
	 * consulted. If none does, the graph must have at least one coordinates spec, because index 0
	 * is read without a length check.
	 */
	public static Map<String,List<String>> getSourceNames(final GraphSpecification spec) {
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		
		ElementSpecification[] elements = spec.getElementSpecifications();
		for (final ElementSpecification specification : elements) {
			final Map<String, List<String>> tmp = addSourceNamesFromElements(specification);
			if (! tmp.isEmpty())
				return tmp;
		}
		
		DimensionSpecification[] dims = spec.getCoordinatesSpecifications()[0].getDimensionSpecifications();
		// Dimensions map to axes by position, 0 to x, 1 to y and 2 to z. Unlike addToMap, put
		// stores the result directly, so a dimension with no names leaves its key mapped to null.
		if (dims.length > 0)
			rv.put(X_KEY, getSourceNames(dims[0]));
		if (dims.length > 1)
			rv.put(Y_KEY, getSourceNames(dims[1]));
		if (dims.length > 2)
			rv.put(Z_KEY, getSourceNames(dims[2]));
		
		return rv;
	}
	
	/**
	 * Unlike the graph overload, this one merges the names of every element. For example, element
	 * A with x=[a] and element B with x=[b], y=[c] give {x:[a,b], y:[c]}. The graph's first
	 * coordinates are used only when all elements together yield nothing.
	 */
	public static Map<String,List<String>> getSourceNames(RectangleGuideSpecification spec) {
		GraphSpecification graph = spec.findAncestorOfType(GraphSpecification.class);
		
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		
		CoordinatesSpecification coordinatesSpecification = spec.getCoordinates();
		if (coordinatesSpecification != null) {
			// The guide's own coordinates contribute only x and y, taken from its first two
			// dimensions.
			return getSourceNames(coordinatesSpecification);
		} else {
			ElementSpecification[] elements = graph.getElementSpecifications();
			for (final ElementSpecification specification : elements) {
				rv = combine(rv,addSourceNamesFromElements(specification));
			}
			
			if (rv.isEmpty()) {
				CoordinatesSpecification[] coordinates = graph.getCoordinatesSpecifications();
				if (coordinates.length > 0)
					return getSourceNames(coordinates[0]);
			}
		}
		return rv;
	}

	/**
     * @param m1 the map to start from (not modified)
     * @param m2 the map whose entries are added
     * @return a new map holding the entries of both maps
     */
    private static Map<String, List<String>> combine(
            Map<String, List<String>> m1, Map<String, List<String>> m2) {
        
        // The copy holds the same list objects as m1, so when a key already exists, addToMap
        // appends m2's names into that shared list.
        Map<String, List<String>> combined = new HashMap<String, List<String>>(m1);
        Set<String> keys = m2.keySet();
        for (String key : keys) {
            List<String> list = m2.get(key);
            addToMap(combined, key, list);
        }
        return combined;
        
    }

    /**
     * Each condition is split on double quotes or the escaped entity form of a quote. Every
     * trimmed piece whose lower-cased text does not contain "facet" is kept once across all
     * conditions. For example, A"B"facet yields "A" and "B".
     */
    private static List<String> getConditions(
            ConditionalStyleSpecification[] conditions) {
        List<String> vars = new ArrayList<String>();
        for (ConditionalStyleSpecification style : conditions) {
            String condition = style.getWhen();
            String split[] = condition.split("\"|&quot;");//$NON-NLS-1$
            for (String s : split) {
                s = s.trim();
                if (!s.toLowerCase().contains("facet") && !vars.contains(s)) //$NON-NLS-1$
                    vars.add(s);
			}
        }
        return vars;
    }

    /**
     * For every element of the ancestor graph, names are gathered only for the axes the guide
     * defines, appended per axis. For example, a guide setting just Y1, over elements whose y
     * names are a and b, gives {y:[a,b]}.
     */
    private static Map<String,List<String>> getSourceNamesFromElements(LineGuideSpecification spec) {
		GraphSpecification graph = spec.findAncestorOfType( GraphSpecification.class );
		ElementSpecification[] elements = graph.getElementSpecifications();
		
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		for (ElementSpecification specification : elements) {
			if (lineGuideHasDefinedX(spec)) {
				final List<String> xValue = getSourceNames(specification.getX());
				addToMap( rv, X_KEY, xValue);
			}
			if (lineGuideHasDefinedY(spec)) {
				final List<String> yValue = getSourceNames(specification.getY());
				addToMap( rv, Y_KEY, yValue);
			}
			if (lineGuideHasDefinedZ(spec)) {
				final List<String> zValue = getSourceNames(specification.getZ());
				addToMap( rv, Z_KEY, zValue);
			}
		}
		return rv;
	}

	/**
	 * Axes map to dimensions 0, 1 and 2. No length check is made, so the coordinates must have a
	 * dimension for each axis the guide defines.
	 */
	private static Map<String,List<String>> getSourceNamesFromCoordinates(LineGuideSpecification spec, CoordinatesSpecification coordinatesSpecification) {
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		DimensionSpecification[] dimensions = coordinatesSpecification.getDimensionSpecifications();
		if (lineGuideHasDefinedX(spec)) {
			addToMap( rv, X_KEY, getSourceNames(dimensions[0]));
		}
		if (lineGuideHasDefinedY(spec)) {
			addToMap( rv, Y_KEY, getSourceNames(dimensions[1]));
		}
		if (lineGuideHasDefinedZ(spec)) {
			addToMap( rv, Z_KEY, getSourceNames(dimensions[2]));
		}
		return rv;
	}

	/**
	 * An axis counts as defined when the guide sets its single position or either endpoint, and X
	 * and Y below use the same test.
	 */
	private static boolean lineGuideHasDefinedZ(LineGuideSpecification spec) {
		return spec.getZ() != null || spec.getZ1() != null || spec.getZ2() != null;
	}

	private static boolean lineGuideHasDefinedY(LineGuideSpecification spec) {
		return spec.getY( ) != null || spec.getY1() != null || spec.getY2() != null;
	}

	private static boolean lineGuideHasDefinedX(LineGuideSpecification spec) {
		return spec.getX() != null || spec.getX1() != null || spec.getX2() != null;
	}

	/**
	 * Depth first: the domain's own variable references come first, in order, and then each
	 * sub-domain's names. Nothing is de-duplicated, and an empty list means no names were found.
	 */
	private static List<String> getSourceNames(final DomainSpecification domain) {
		List<String> rv = new LinkedList<String>();
		VariableSpecification[] refs = domain.getVariableReferences();
		for (final VariableSpecification refSpec : refs) {
			List<String> names = getSourceNames(refSpec);
			rv.addAll( names );
		}
		
		DomainSpecification[] domains = domain.getDomainReferences();
		for (final DomainSpecification subDomain : domains) {
			rv.addAll( getSourceNames(subDomain) );
		}
		
		return rv;
	}

	/**
	 * 
	 * @param spec the variable to inspect, may be null
	 * @return the source names the variable refers to; empty if there are none
	 */
	private static List<String> getSourceNames(final VariableSpecification spec) {
		// The shared immutable empty list is safe here because every caller only reads it or
		// passes it to addAll or addToMap, which skips empty lists.
		if (spec == null)
			return Collections.emptyList();
		
		List<String> rv = new LinkedList<String>();
		// Only source, derived and expression variables contribute. Any other kind yields an empty
		// list.
		if (spec instanceof SourceVariableSpecification) {
			SourceVariableSpecification s = ( SourceVariableSpecification)spec;
			String sourceName = s.getOriginalSourceName();
			if (sourceName == null) { // fall back to the current source name
				sourceName = s.getSourceName();
			}
			rv.add(sourceName);		
		} else if (spec instanceof DerivedVariableSpecification) {
			rv.addAll( getSourceNames( (DerivedVariableSpecification)spec ) );
		} else if (spec instanceof ExpressionVariableSpecification) {
			ExpressionVariableSpecification expressionVar = (ExpressionVariableSpecification)spec;
			List<String> variables = ActionHelper.extractVariablesFromNestedExpressionVariable(expressionVar, expressionVar.getTop(),true);
			// A null result from the helper is treated as no names.
			if (variables != null)
				rv.addAll(variables);
		}
		
		return rv;
	}

	/**
	 * dependsOn takes precedence, and the domain is consulted only when dependsOn is null. This
	 * recursion can loop back into the variable and domain overloads for nested definitions.
	 */
	private static List<String> getSourceNames(final DerivedVariableSpecification spec) {
		List<String> rv = new LinkedList<String>();
		
		if (spec.getDependsOn() != null) {
			rv.addAll( getSourceNames(spec.getDependsOn()) );				
		} else if (spec.getDomain() != null) {
			rv.addAll( getSourceNames( spec.getDomain() ) );
		}
		
		return rv;
	}

	/**
	 * add a value to map, appending to the list already stored under the key if there is one
	 * @param map the map to add to
	 * @param key the key to add under
	 * @param value the values to add; ignored if null or empty
	 * @return true if value was added
	 */
	private static boolean addToMap(final Map<String, List<String>> map,
			final String key, final List<String> value) {
		// Null or empty lists never create a key, so keys added through this method always hold at
		// least one name. Callers here ignore the return value.
		if (value == null || value.isEmpty() )
			return false;
		
		List<String> existingValues = map.get(key);
		if (existingValues == null) {
			// The first list is stored by reference, and later lists under the same key are
			// appended into it. For example, adding x=[a] and then x=[b] leaves that first list
			// holding [a,b].
			map.put(key, value);
		} else {
			existingValues.addAll( value );
		}
		
		return true;
	}
	
	
	
	/**
	 * All three axes are read unconditionally, and an axis without names simply has no key in the
	 * result.
	 */
	private static Map<String,List<String>> addSourceNamesFromElements(final ElementSpecification spec) {
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		
		List<String> xValue = getSourceNames(spec.getX());
		addToMap( rv, X_KEY, xValue);
		
		List<String> yValue = getSourceNames(spec.getY());
		addToMap( rv, Y_KEY, yValue);
		
		List<String> zValue = getSourceNames(spec.getZ());
		addToMap( rv, Z_KEY, zValue);
		
		return rv;
	}
	
	/**
	 * Only x and y are produced, from dimensions 0 and 1, so the spec must have at least two
	 * dimensions and a third is ignored.
	 */
	private static Map<String,List<String>> getSourceNames( final CoordinatesSpecification spec) {
		Map<String,List<String>> rv = new HashMap<String,List<String>>();
		DimensionSpecification[] dimensions = spec.getDimensionSpecifications();
		
		addToMap( rv, X_KEY, getSourceNames(dimensions[0]));
		addToMap( rv, Y_KEY, getSourceNames(dimensions[1]));
		
		return rv;
	}
	
	private static List<String> getSourceNames( final DimensionSpecification spec) {
		List<String> rv = new ArrayList<String>();
		
		// The domain can be either a domain or a single variable, and any other kind contributes
		// nothing.
		AbstractSpecification domain = spec.getDomain();
		if (domain instanceof DomainSpecification) {
			rv.addAll( getSourceNames((DomainSpecification)domain) );
		} else if (domain instanceof VariableSpecification) {
			rv.addAll( getSourceNames( (VariableSpecification)domain) );
		}
		
		// Returns null rather than an empty list, which addToMap skips but the graph overload's
		// direct put stores.
		return rv.isEmpty() ? null : rv;
	}
}

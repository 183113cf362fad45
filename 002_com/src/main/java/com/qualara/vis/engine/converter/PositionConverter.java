/*
 * Converts parsed chart items that describe coordinate transforms into coordinate transform
 * specifications, attaches them to a graph specification, and then adjusts the coordinates after
 * conversion. convertCoordinateTransform makes sure one coordinates specification exists and reads
 * the item's "method" attribute and its parameters. makeCoordinateTransformSpec passes these to a
 * builder for that type, which walks the parameter map, and the result is appended in call order.
 * augmentWithSameRatio and augmentWithPolar read the frame item's dimension or element children
 * and put a transform at the front of the first coordinates specification through insertFirst, so
 * they need that specification to exist already. applyFixFor3DPolarPie removes the second and
 * third dimensions of a three-dimensional coordinates specification when no element uses Y or Z.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Converts coordinate systems/transforms and the dimensions in a graph frame
 *
 */

public class PositionConverter {

	/**
	 * Private constructor, since the class has only static methods and is never instantiated.
	 */
	private PositionConverter() {
		
	}
	/**
	 * Convert the given coordinate/transform item and add it to the existing coordinates
	 * @param transformItem The transform specification 
	 * @param graphSpec The graph specification
	 * @throws com.qualara.vis.exception.VisualizationException
	 */
	public static void convertCoordinateTransform(ChartItem transformItem,GraphSpecification graphSpec)
		throws VisualizationException {

		
		//There will be one coordinate specification with all the coordinate 
		//transformations applied in the order that they were listed in the saved/exported 
		//chart specification
		if (graphSpec.getCoordinatesSpecifications().length == 0) {
 			// The coordinates specification is created on the first transform only, so every later
 			// call appends to the same list at index 0.
 			graphSpec.addCoordinates(new com.qualara.vis.specification.coordinate.CoordinatesSpecification());
 		}
 		com.qualara.vis.specification.coordinate.CoordinatesSpecification coordinatesSpecification  = graphSpec.getCoordinatesSpecifications()[0];  
 		
        // The "method" attribute chooses the builder and must be present, because
        // makeCoordinateTransformSpec calls equals on it and a null value would throw a
        // NullPointerException.
        String type = transformItem.getAttribute("method");

        //parameters are separate attributes
        Map parameters = Converter.extractParametersAsMap(transformItem);
        
        // If this throws, nothing is appended, but an empty coordinates specification created just
        // above stays in the graph.
        com.qualara.vis.specification.coordinate.CoordinateTransformSpecification spec = makeCoordinateTransformSpec(type, parameters);
        
        //the old invertY parameter of transpose coordinates results in a reflection of the Y dimension
        if (spec instanceof com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification && parameters.containsKey("invertY") && Boolean.valueOf((String)parameters.get("invertY")).booleanValue()) {
        	// The reflection is added before the transpose, so it comes first in list order, e.g.
        	// invertY="TRUE" gives [reflect Y, transpose]; Boolean.valueOf is true only for "true"
        	// ignoring case, so "yes" or "1" add nothing.
        	coordinatesSpecification.addCoordinateTransform(new com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification(com.qualara.vis.specification.dimension.DimensionType.Y));
        }
        // Appended after any earlier transforms, which keeps the order in which the items were
        // converted.
        coordinatesSpecification.addCoordinateTransform(spec);
        
	}

	/**
	 * Create a coordinate transform specification for the given type and parameters
	 * @param type The type of coordinate transform
	 * @param parameters Any parameters to the transform
	 * @return A specification for the given type and parameters
	 * @throws com.qualara.vis.exception.VisualizationException
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeCoordinateTransformSpec(String type,Map parameters)
		throws VisualizationException {

		// Type names are compared case-sensitively, so "Polar" is not matched and ends in the
		// BadParameterException at the bottom.
		if (type.equals("transpose")) {
			return new com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification();
		} else
		if (type.equals("polar")) {
			return makePolarTransform(parameters);
		} else
		if (type.equals("reflect")) {
			return makeReflection(parameters);
		} else
		if (type.equals("inset")) {
			return makeInsets(parameters);
		} else
		if (type.equals("triangular")) {
			// Recognised but unsupported types throw DroppedFeatureException rather than
			// BadParameterException, so a caller can tell them apart from unknown types.
			throw new DroppedFeatureException("Triangular coordinates");
		} else
		if (type.equals("oblique")) {
			return makeOblique(parameters);
		} else
		if (type.equals("rectangular")) {
			return makeRectangular(parameters);
		} else
		if (type.equals("fisheye")) {
			return makeFishEye(parameters);
		} else
		if (type.equals("functional")) {
			return makeFunctionalCoordinates(parameters);
		} else
		if (type.equals("extension")) {
			throw new DroppedFeatureException("Extended coordinates");
		} else 
		if (type.equals("mapProjection")) {
			return makeMapCoordinates(parameters);		
		} else {
			// Every unmatched string, including an empty one, is reported as a bad "type"
			// parameter.
			throw new BadParameterException("type",type);
		}


	}

	/**
	 * Create map coordinates specification for the given parameters
	 * @param parameters The map coordinates parameters
	 * @return the specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeMapCoordinates(Map parameters) {
		
		com.qualara.vis.specification.coordinate.MapProjectionSpecification spec = new com.qualara.vis.specification.coordinate.MapProjectionSpecification();
		
		// Keys are visited in the map's iteration order, and unknown keys or values are only
		// logged, so the result can keep its default projection type.
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		while (iterator.hasNext()) {
			
			key = (String) iterator.next();
			value = (String)parameters.get(key);
			
			if (key.equalsIgnoreCase("name")) {
				// The projection name is matched ignoring case, and both "orthographic" and
				// "othographic" map to ORTHOGRAPHIC.
				if (value.equalsIgnoreCase("mercator")) {
					spec.setType(com.qualara.vis.specification.coordinate.MapProjectionType.MERCATOR);
				} else
				if (value.equalsIgnoreCase("orthographic") || value.equalsIgnoreCase("othographic")) {
					spec.setType(com.qualara.vis.specification.coordinate.MapProjectionType.ORTHOGRAPHIC);
				} else {
					// An unknown projection name leaves the type as the constructor set it.
					Log.warning("PositionConverter","makePolarTransform","ignoring unknown projection " + value);
				}
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}	
		}
	
		return spec;			
	}

	/**
	 * Create functional coordinates spec for the given parameters
	 * @param parameters The functional coordinates parameters
	 * @return The specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeFunctionalCoordinates(Map parameters) {
		
		com.qualara.vis.specification.coordinate.FunctionalTransformSpecification spec = new com.qualara.vis.specification.coordinate.FunctionalTransformSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);	
			
			// Keys are matched case-sensitively here, while the dimension and method values below
			// are handled as coded for each.
			if (key.equals("dimension")) {
				
				// Polar names stand for the Cartesian axes: theta maps to X, r to Y and phi to Z,
				// the same mapping used in makeReflection, makeInsets and getDimensionRoleIndex.
				if (value.equalsIgnoreCase("x") || value.equalsIgnoreCase("theta")) {
					spec.setDimension(com.qualara.vis.specification.dimension.DimensionType.X);
				} else 
				if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("r")) {
					spec.setDimension(com.qualara.vis.specification.dimension.DimensionType.Y);
				} else 
				if (value.equalsIgnoreCase("z") || value.equalsIgnoreCase("phi")) {
					spec.setDimension(com.qualara.vis.specification.dimension.DimensionType.Z);
				} else {
					Log.warning("PositionConverter","makeFunctionalCoordinates","ignoring unknown dimension " + value);
				}
				
			} else
			if (key.equals("method")) {
				
				// Method names are matched case-sensitively, so "Log" is logged as unknown and no
				// method is set.
				if (value.equals("power")) {
					spec.setMethod(com.qualara.vis.specification.coordinate.FunctionalTransformType.POWER);
				} else
				if (value.equals("log")) {
					spec.setMethod(com.qualara.vis.specification.coordinate.FunctionalTransformType.LOG);
				} else
				if (value.equals("hyperbolic")) {
					// The "hyperbolic" value is stored as COSINE.
					spec.setMethod(com.qualara.vis.specification.coordinate.FunctionalTransformType.COSINE);
				} else {
					Log.warning("PositionConverter","makeFunctionalCoordinates","ignoring unknown method " + value);
				}
			} else
			if (key.equals("scale") || key.equals("exponent")) {
				// "scale" and "exponent" both set the same base, so if both are present the one
				// the map visits last wins; non-numeric text throws an unchecked
				// NumberFormatException, which passes out of convertCoordinateTransform outside
				// its declared VisualizationException.
				spec.setBase(new Double(value));
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}	
		}
		
		return spec;
		
	}

	/**
	 * Create rectangular specification for the given parameters
	 * @param parameters the rectangular parameters
	 * @return The specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeRectangular(Map parameters) {
		
		com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification spec = new com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		// Same pattern as the other builders: one key per pass, numeric values parsed with new
		// Double, and unknown keys logged and skipped.
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);	
			
			if (key.equals("phi")) {	
				spec.setPhi(new Double(value));
			} else 
			if (key.equals("theta")) {
				spec.setTheta(new Double(value));
			} else
			if (key.equals("zeta")) {
				spec.setZeta(new Double(value));
			} else
			if (key.equals("distance")) {
				spec.setDistance(new Double(value));
			} else
			if (key.equals("xscale")) {
				spec.setXScale(new Double(value));
			} else
			if (key.equals("yscale")) {
				spec.setYScale(new Double(value));
			} else
			if (key.equals("zscale")) {
				spec.setZScale(new Double(value));
			} else
			if (key.equals("projectionDistance")) {
				// "projectionDistance" is stored as the distance to infinity, separate from the
				// "distance" value above.
				spec.setDistanceToInfinity(new Double(value));
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}	
		}
		
		return spec;	
	}

	/**
	 * Create a fish eye specification for the given parameters
	 * @param parameters The fish eye parameters
	 * @return The specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeFishEye(Map parameters) {
		
		com.qualara.vis.specification.coordinate.FishEyeTransformSpecification spec = new com.qualara.vis.specification.coordinate.FishEyeTransformSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);	
			
			// "x" and "y" set the focus point, "r" the radius and "magnification" the
			// magnification, each parsed as a double.
			if (key.equals("x")) {
				spec.setXFocus(new Double(value));
			} else 
			if (key.equals("y")) {
				spec.setYFocus(new Double(value));
			} else
			if (key.equals("r")) {
				spec.setRadius(new Double(value));
			} else
			if (key.equals("magnification")) {
				spec.setMagnification(new Double(value));
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}	
		}
		
		return spec;	
	}

	/**
	 * Create an oblique coordinate specification for the given parameters
	 * @param parameters The oblique parameters
	 * @return The specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeOblique(Map parameters) {
		
		com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification spec = new com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);	
			
			// Oblique keys are matched exactly, so "foreShortening" with a capital S is logged as
			// unknown.
			if (key.equals("foreshortening")) {
				spec.setForeShortening(new Double(value));
			} else 
			if (key.equals("theta")) {
				spec.setTheta(new Double(value));
			} else
			if (key.equals("distance")) {
				spec.setDistance(new Double(value));
			} else
			if (key.equals("xscale")) {
				spec.setXScale(new Double(value));
			} else
			if (key.equals("yscale")) {
				spec.setYScale(new Double(value));
			} else
			if (key.equals("dx")) {
				spec.setDx(new Double(value));
			} else
			if (key.equals("dy")) {
				spec.setDy(new Double(value));
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}	
		}
		
		return spec;
	}

	/**
	 * Create insets transform specification from given parameters
	 * @param parameters The insets transform parameters
	 * @return the specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeInsets(Map parameters) {

		com.qualara.vis.specification.coordinate.InsetTransformSpecification spec = new com.qualara.vis.specification.coordinate.InsetTransformSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		String endName;
		int dashIndex;
		
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);	
			
			// Insets keys have the form axis-end, such as "theta-min" or "x-max".
			dashIndex = key.indexOf('-');
			
			// The dash must be followed by at least one character: "theta-min" has its dash at
			// index 5, giving endName "min"; "x-" and "xmin" are both logged and skipped.
			if (dashIndex >= 0 && dashIndex < key.length() - 1) {
				
				endName = key.substring(dashIndex + 1);
				
				// The end part is matched ignoring case, but the axis prefix below is matched
				// case-sensitively, so "x-MIN" is accepted while "X-min" is logged.
				if (endName.equalsIgnoreCase("min")) {
					
					// The prefix includes the dash, so "thetas-min" matches no axis and is logged
					// instead of being taken as theta.
					if (key.startsWith("x-") || key.startsWith("theta-")) {
						spec.setMinX(new Double(value));
					} else
					if (key.startsWith("y-") || key.startsWith("r-")) {
						spec.setMinY(new Double(value));
					} else
					if (key.startsWith("z-") || key.startsWith("phi-")) {
						spec.setMinZ(new Double(value));
					} else {
						Log.warning("PositionConverter","makeInsets","ignoring unknown parameter " + key);
					}
				} else
				if (endName.equalsIgnoreCase("max")) {
					
					if (key.startsWith("x-") || key.startsWith("theta-")) {
						spec.setMaxX(new Double(value));
					} else
					if (key.startsWith("y-") || key.startsWith("r-")) {
						spec.setMaxY(new Double(value));
					} else
					if (key.startsWith("z-") || key.startsWith("phi-")) {
						spec.setMaxZ(new Double(value));
					} else {
						Log.warning("PositionConverter","makeInsets","ignoring unknown parameter " + key);
					}			
					
				} else {
					Log.warning("PositionConverter","makeInsets","ignoring unknown parameter " + key);
				}
				
			} else {
				Log.warning("PositionConverter","makeInsets","ignoring unknown parameter " + key);
			}
		}
		
		return spec;	
	}

	/**
	 * Create a reflection specification given parameters
	 * @param parameters The reflection parameters
	 * @return The specification
	 * @throws com.qualara.vis.exception.VisualizationException
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makeReflection(Map parameters)
		throws VisualizationException {
		
		// A missing "dimension" parameter gives null, which the first branch treats as the default
		// X.
		String value = (String)parameters.get("dimension");
		com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification rcSpec = null;
		
		//x is the default
		if (value == null || value.equalsIgnoreCase("x") || value.equalsIgnoreCase("theta")) {
			rcSpec = new com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification(com.qualara.vis.specification.dimension.DimensionType.X);
		} else
		if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("r")) {
			rcSpec = new com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification(com.qualara.vis.specification.dimension.DimensionType.Y);			
		} else 
		if (value.equalsIgnoreCase("z") || value.equalsIgnoreCase("phi")) {
			rcSpec = new com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification(com.qualara.vis.specification.dimension.DimensionType.Z);			
		} else {
			// Here an unrecognised dimension throws, while the other builders only log unknown
			// values.
			throw new BadParameterException("dimension",value,"reflection");
		}
		
		//this is boolean, true only for "true" (ignoring case)
		value = (String)parameters.get("alternating");
		
		// If "alternating" is absent, the setter is not called and the spec keeps its constructor
		// default.
		if (value != null) {
			rcSpec.setAlternating(new Boolean(value));
		}

		//this must be 1
		value = (String)parameters.get("alternatingLevel");
		
		// A missing "alternatingLevel" or the value "1" is accepted; any other value, such as "2",
		// logs a severe message and returns null instead of the reflection.
		if (value != null && !value.equals("1")) {
			Log.severe("CoordinateTransformSpecification","makeReflection","no longer supporting alternating level apart apart from innermost");
			return null;
		}
		
		return rcSpec;	
		
	}

	/**
	 * Create a polar coordinates specification for the given parameters
	 * @param parameters The polar transform parameters
	 * @return The specification
	 */
	private static com.qualara.vis.specification.coordinate.CoordinateTransformSpecification makePolarTransform(Map parameters) {
	
		com.qualara.vis.specification.coordinate.PolarTransformSpecification spec = new com.qualara.vis.specification.coordinate.PolarTransformSpecification();
				
		Iterator iterator = parameters.keySet().iterator();
		String key;
		String value;
		
		while(iterator.hasNext()) {
			
			key = (String)iterator.next();
			value = (String)parameters.get(key);
			
			// Polar keys are matched exactly; "ccw" goes through new Boolean, so only "true"
			// ignoring case sets counter-clockwise.
			if (key.equals("startAngle")) {
				spec.setStartAngle(new Double(value));
			} else
			if (key.equals("ccw")) {
				spec.setCounterClockwise(new Boolean(value));
			} else
			if (key.equals("cycles")) {
				spec.setCycles(new Double(value));
			} else {
				Log.warning("PositionConverter","makePolarTransform","ignoring unknown parameter " + key);
			}
		}
		return spec;	  
		
	}

	/**
	 * Determine the index of the dimension defined by the given dimension item 
	 * @param dimensionItem the dimension item
	 * @return 0, 1 or 2 for x, y or z
	 */
	private static int getDimensionRoleIndex(com.qualara.vis.engine.converter.parser.ChartItem dimensionItem) {
		// The role is read without a null check and compared case-sensitively, so a missing role
		// throws a NullPointerException and "X" reaches the IllegalArgumentException.
		String role = dimensionItem.getAttribute("role");
		if (role.equals("x") || role.equals("theta")) {
			return 0;
		}
		if (role.equals("y") || role.equals("r")) {
			return 1;
		}
		if (role.equals("z") || role.equals("phi")) {
			return 2;
		}		
		// IllegalArgumentException is unchecked, so an unknown role stops augmentWithSameRatio
		// without changing the graph.
		throw new IllegalArgumentException("Unknown role " + role);		
	}
	
	/**
	 * Turn on same ratio as required when both x and y ask for it.
	 * 
	 * Apart from dot plots.
	 * @param graphSpec The graph specification so far
	 * @param graphFrameItem The graph frame item
	 */
	public static void augmentWithSameRatio(GraphSpecification graphSpec, 
            com.qualara.vis.engine.converter.parser.ChartItem graphFrameItem) {
		// Both values start as "false", so an axis with no sameRatio dimension never turns the
		// feature on.
		String valueX = "false";
		String valueY = "false";
		java.util.List dimensions = graphFrameItem.getChildren("dimension");
		Iterator iterator = dimensions.iterator();
		while (iterator.hasNext()) {
			com.qualara.vis.engine.converter.parser.ChartItem dimItem = (com.qualara.vis.engine.converter.parser.ChartItem) iterator.next();
			// The role is resolved only for dimensions that carry sameRatio, so a dimension
			// without it never reaches the role check.
			if (dimItem.getAttribute("sameRatio") != null) {
				int dimNumber = getDimensionRoleIndex(dimItem);
				if (dimNumber == 0) {
					// If several x dimensions carry sameRatio, the last one visited sets the
					// value.
					valueX = dimItem.getAttribute("sameRatio");
				} else if (dimNumber == 1) {
					valueY = dimItem.getAttribute("sameRatio");
				} else {
					Log.warning("PositionConverter", "augmentWithSameRatio", "Ignoring same ration not on X or Y");
				}
			}
		}
		// startsWith accepts both "true" and "trueCentered", e.g. x="true" with y="trueCentered"
		// turns it on and centres it; the match is case-sensitive, so "True" leaves it off.
		if (valueX.startsWith("true") && valueY.startsWith("true") && !isDotPlot(graphSpec)) {
		    
    		// Index 0 needs a coordinates specification to exist, which convertCoordinateTransform
    		// creates; on an empty array this throws ArrayIndexOutOfBoundsException.
    		com.qualara.vis.specification.coordinate.CoordinatesSpecification coordSpec = graphSpec.getCoordinatesSpecifications()[0];
    	    com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification sameRatio = 
                                new com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification();
            if (valueX.equals("trueCentered") || valueY.equals("trueCentered")) {
                sameRatio.setCentered(Boolean.TRUE);
            }
            // Placed first so the same-ratio transform comes before every converted transform.
            insertFirst(coordSpec, sameRatio);
		}
	}

	/**
	 * Check if there is a dot plot to drop the same ratio for
	 * @param graph The graph so far 
	 * @return True if there is a dot plot
	 */
	private static boolean isDotPlot(GraphSpecification graph) {
		// Searches all descendants of the graph, so a DOT bin statistic anywhere in it turns off
		// same ratio.
		Specification[] bins = 
			graph.findDescendantsOfType(com.qualara.vis.specification.statistic.BinStatisticSpecification.class);
		for (int i = 0; i < bins.length; i++) {
			com.qualara.vis.specification.statistic.BinStatisticSpecification bin = (com.qualara.vis.specification.statistic.BinStatisticSpecification) bins[i];
			if (bin.getGridType() == com.qualara.vis.specification.statistic.GridType.DOT) {
				return true;
			}
		}

		return false;
	}

    /**
     * Insert the given transform as first coord transform. 
     * @param coordSpec coordinates specification.
     * @param sameRatio transform to insert. 
     */
    private static void insertFirst(com.qualara.vis.specification.coordinate.CoordinatesSpecification coordSpec, 
                            com.qualara.vis.specification.coordinate.CoordinateTransformSpecification sameRatio) {
        
        
        // The array is read before removal, and the loops use only that array, so the existing
        // transforms keep their order.
        com.qualara.vis.specification.coordinate.CoordinateTransformSpecification[] transforms = coordSpec.getCoordinateTransformSpecifications();
        for (int i = 0; i < transforms.length; i++) {
			coordSpec.remove(transforms[i]);
        }
        // Removing everything, appending the new transform and then re-appending the rest turns
        // [A, B] into [new, A, B].
        coordSpec.addCoordinateTransform(sameRatio);
        for (int i = 0; i < transforms.length; i++) {
			coordSpec.addCoordinateTransform(transforms[i]);
        }

    

    }
    
    /**
     * Add polar transform as required
     * @param graphSpec The graph so far
     * @param graphFrameItem frame item
     */
    public static void augmentWithPolar(GraphSpecification graphSpec, 
            com.qualara.vis.engine.converter.parser.ChartItem graphFrameItem) {
        
		// Only element children are checked, and an element with either a theta or an r child
		// makes the graph polar.
		boolean isPolar = false;
		java.util.List elements = graphFrameItem.getChildren("element");
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()) {
		    com.qualara.vis.engine.converter.parser.ChartItem elementItem = (com.qualara.vis.engine.converter.parser.ChartItem) iterator.next();
			if (elementItem.getChild("theta") != null) {
				isPolar = true;
			}

			if (elementItem.getChild("r") != null) {
				isPolar = true;
			}
		}
		
		if (isPolar) {
		    
    		com.qualara.vis.specification.coordinate.CoordinatesSpecification coordSpec = graphSpec.getCoordinatesSpecifications()[0];
    		//a polar transform may already be present
                           
    		com.qualara.vis.specification.coordinate.CoordinateTransformSpecification[] transforms = coordSpec.getCoordinateTransformSpecifications();
    		// An existing polar transform anywhere in the list stops the insertion, so a polar
    		// transform from convertCoordinateTransform keeps its parameters and is not doubled.
    		for (int i = 0; i < transforms.length; i++) {
    			if (transforms[i] instanceof com.qualara.vis.specification.coordinate.PolarTransformSpecification) {
    				return; //already there so we are done
    			}
    		}
            // The added polar transform is default-constructed, with no start angle, direction or
            // cycles set.
            insertFirst(coordSpec, new com.qualara.vis.specification.coordinate.PolarTransformSpecification());

		}
        
    }   
    
    /**
     * Reduce 3D polar pie chart dimensionality if no element has Y or Z.
     * @param graphSpec The graph specification
     */
    public static void applyFixFor3DPolarPie (GraphSpecification graphSpec) {
        
        com.qualara.vis.specification.coordinate.CoordinatesSpecification[] cSpecs = graphSpec.getCoordinatesSpecifications();
        // Only graphs with exactly one coordinates specification are changed.
        if (cSpecs.length != 1) {
            return;
        }

        com.qualara.vis.specification.coordinate.CoordinatesSpecification coordSpec = cSpecs[0];           
        // Only coordinates with exactly three dimensions are changed.
        if (coordSpec.getDimensionSpecifications().length != 3) {
            return;
        }

        com.qualara.vis.specification.element.ElementSpecification[] eSpecs = graphSpec.getElementSpecifications();
        // Any element with a Y or a Z leaves the dimensions unchanged; with no elements at all the
        // loop finishes and both dimensions are removed.
        for (int i = 0; i < eSpecs.length; i++) {
            com.qualara.vis.specification.element.ElementSpecification eSpec = eSpecs[i];
            if (eSpec.getY() != null) {
                return;
            }
            if (eSpec.getZ() != null) {
                return;
            }
             
        }

        // Index 2 is removed before index 1, so when the array is read again index 1 still names
        // the original second dimension; three dimensions become one.
        coordSpec.remove(coordSpec.getDimensionSpecifications()[2]);
        coordSpec.remove(coordSpec.getDimensionSpecifications()[1]);
    }   
}

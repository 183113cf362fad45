/*
 * Fixed set of symbol shape values, each a SymbolType constant built once through the private
 * constructor, so these constants are the only instances. Each constant passes its name string to
 * EnumeratedType. get and contains look names up through EnumeratedType, scoped to
 * SymbolType.class.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Defines the symbol shapes which can be used to draw items.
 */
public class SymbolType extends EnumeratedType
{
	private SymbolType(String s)
	{
		super(s);
	}

    /**
     * Each name string is its field name in lower camel case: HOLLOW_ROUND_RECTANGLE becomes
     * hollowRoundRectangle, ELBOW_ARROW becomes elbowArrow.
     */
    public static final SymbolType IBEAM =
        new SymbolType("ibeam");
    
    public static final SymbolType BOWTIE =
        new SymbolType("bowtie");

    /**
     * Hollow variants pair by name with a filled shape of the same base, such as bowtie and
     * hollowBowtie, though not every shape has one.
     */
    public static final SymbolType HOLLOW_BOWTIE =
        new SymbolType("hollowBowtie");
    
    public static final SymbolType FLOWER =
        new SymbolType("flower");
    
    public static final SymbolType PLUS =
        new SymbolType("plus");
    
    public static final SymbolType POLYGON =
        new SymbolType("polygon");
    
    public static final SymbolType HOLLOW_POLYGON =
        new SymbolType("hollowPolygon");
    
    public static final SymbolType CROSS =
        new SymbolType("cross");
    
    public static final SymbolType CIRCLE =
        new SymbolType("circle");
    
    public static final SymbolType HOLLOW_CIRCLE =
        new SymbolType("hollowCircle");
    
    public static final SymbolType STAR =
        new SymbolType("star");
    
    public static final SymbolType HOLLOW_STAR =
        new SymbolType("hollowStar");
    
    public static final SymbolType SQUARE =
        new SymbolType("square");
    
    public static final SymbolType HOLLOW_SQUARE =
        new SymbolType("hollowSquare");
    
    public static final SymbolType ARROW =
        new SymbolType("arrow");
    
    public static final SymbolType LINE =
        new SymbolType("line");
    
    public static final SymbolType MALE =
        new SymbolType("male");
    
    public static final SymbolType FEMALE =
        new SymbolType("female");

    /**
     * Numbered star variants run from star3 to star10. A matching hollow set, hollowStar3 to
     * hollowStar10, follows.
     */
    public static final SymbolType STAR3 =
        new SymbolType("star3");
    
    public static final SymbolType STAR4 =
        new SymbolType("star4");
    
    public static final SymbolType STAR5 =
        new SymbolType("star5");
    
    public static final SymbolType STAR6 =
        new SymbolType("star6");

    public static final SymbolType STAR7 =
        new SymbolType("star7");
    
    public static final SymbolType STAR8 =
        new SymbolType("star8");
    
    public static final SymbolType STAR9 =
        new SymbolType("star9");
    
    public static final SymbolType STAR10 =
        new SymbolType("star10");
  
    public static final SymbolType HOLLOW_STAR3 =
        new SymbolType("hollowStar3");
    
    public static final SymbolType HOLLOW_STAR4 =
        new SymbolType("hollowStar4");
    
    public static final SymbolType HOLLOW_STAR5 =
        new SymbolType("hollowStar5");
    
    public static final SymbolType HOLLOW_STAR6 =
        new SymbolType("hollowStar6");

    public static final SymbolType HOLLOW_STAR7 =
    	new SymbolType("hollowStar7");

    public static final SymbolType HOLLOW_STAR8 =
    	new SymbolType("hollowStar8");

    public static final SymbolType HOLLOW_STAR9 =
       	new SymbolType("hollowStar9");
    
    public static final SymbolType HOLLOW_STAR10 =
       	new SymbolType("hollowStar10");
    
    /**
     * Flower variants run from flower3 to flower10 and have no hollow counterparts, unlike the
     * numbered stars.
     */
    public static final SymbolType FLOWER3 =
       	new SymbolType("flower3");
    
    public static final SymbolType FLOWER4 =
       	new SymbolType("flower4");
    
    public static final SymbolType FLOWER5 =
       	new SymbolType("flower5");
    
    public static final SymbolType FLOWER6 =
       	new SymbolType("flower6");
    
    public static final SymbolType FLOWER7 =
       	new SymbolType("flower7");
    
    public static final SymbolType FLOWER8 =
      	new SymbolType("flower8");
   
    public static final SymbolType FLOWER9 =
      	new SymbolType("flower9");
   
    public static final SymbolType FLOWER10 =
      	new SymbolType("flower10");
    
    /**
     * Named polygons run from triangle to decagon. A hollow form of each follows in the same
     * order.
     */
    public static final SymbolType TRIANGLE =
      	new SymbolType("triangle");
    
    public static final SymbolType PENTAGON =
      	new SymbolType("pentagon");
    
    public static final SymbolType HEXAGON =
      	new SymbolType("hexagon");
    
    public static final SymbolType HEPTAGON =
      	new SymbolType("heptagon");

    public static final SymbolType OCTAGON =
      	new SymbolType("octagon");

    public static final SymbolType NONAGON =
      	new SymbolType("nonagon");

    public static final SymbolType DECAGON =
      	new SymbolType("decagon");

    public static final SymbolType HOLLOW_TRIANGLE =
      	new SymbolType("hollowTriangle");
    
    public static final SymbolType HOLLOW_PENTAGON =
      	new SymbolType("hollowPentagon");
    
    public static final SymbolType HOLLOW_HEXAGON =
      	new SymbolType("hollowHexagon");
    
    public static final SymbolType HOLLOW_HEPTAGON =
      	new SymbolType("hollowHeptagon");

    public static final SymbolType HOLLOW_OCTAGON =
      	new SymbolType("hollowOctagon");

    public static final SymbolType HOLLOW_NONAGON =
      	new SymbolType("hollowNonagon");

    public static final SymbolType HOLLOW_DECAGON =
      	new SymbolType("hollowDecagon");
    
    /**
     * Here the hollow rounded rectangle is declared before its filled form, the reverse of the
     * order used elsewhere.
     */
    public static final SymbolType HOLLOW_ROUND_RECTANGLE =
    	new SymbolType("hollowRoundRectangle");
    
    public static final SymbolType ELBOW =
    	new SymbolType("elbow");
    
    public static final SymbolType ELBOW_ARROW =
    	new SymbolType("elbowArrow");

    public static final SymbolType ROUND_RECTANGLE =
    	new SymbolType("roundRectangle");

    /**
     * none is an ordinary constant, so it is looked up by name like any shape.
     */
    public static final SymbolType NONE =
    	new SymbolType("none");

	/**
	 * Returns the constant for value by delegating to EnumeratedType.get with this class. Whatever
	 * EnumeratedType gives for an unknown or null name is returned unchanged.
	 */
	public static SymbolType get(String value) {
		return EnumeratedType.get(value,SymbolType.class);
	}
	
	/**
	 * Answers true if the symbol type is available.
	 */
	public static boolean contains(String name) {
		// Lets callers test a name before calling get. Note that here the class argument comes
		// before the name, the reverse of get.
		return EnumeratedType.contains(SymbolType.class, name);
	}

}

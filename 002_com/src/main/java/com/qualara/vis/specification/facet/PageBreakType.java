package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumeration of possible pagination approaches
 * 
 */
public class PageBreakType extends EnumeratedType {
    
    /** Break below */
    public static final PageBreakType BELOW = new PageBreakType( "below" );
    /** Break to the right */
    public static final PageBreakType RIGHT = new PageBreakType( "right" );
    /** Keep content at the top together */
    public static final PageBreakType KEEP_TOGETHER_TOP = new PageBreakType( "keepTogetherTop" );
    /** Keep content at the left together */
    public static final PageBreakType KEEP_TOGETHER_LEFT = new PageBreakType( "keepTogetherLeft" );
    
    /**
     * The constructor is private, so only the four constants above can exist.
     */
    private PageBreakType(String value) {
        super( value );
    }
    
    /**
     * Return the page break type with the given name
     * 
     * @param type Type name
     * @return The enumerated object associated
     */
    public static PageBreakType get( String type ) {
        // Looks the name up among the values declared on this class.
        return get( type, PageBreakType.class );
    }
}

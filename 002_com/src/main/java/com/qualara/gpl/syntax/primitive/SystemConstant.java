/*
 * Holds a dotted identifier and, at construction, splits it with StringHierarchy into a category,
 * an optional subcategory and a name. A single-level identifier is rejected with
 * IllegalArgumentException.
 */
package com.qualara.gpl.syntax.primitive;

import com.qualara.gpl.syntax.StringHierarchy;

public class SystemConstant extends Primitive {
    private final String identifier;

    private String category;
    private String subcategory;
    private String name;

    public SystemConstant( String identifier ) {
        if ( identifier == null )
            throw new NullPointerException( "Identifier is null" );
        this.identifier = identifier;
        this.split( identifier );
    }

    /**
     * The first part becomes the category and the last becomes the name; any middle parts are
     * rejoined with dots as the subcategory. For example, parts a, b, c, d give category a,
     * subcategory "b.c" and name d, while two parts leave the subcategory null.
     */
    private void split( String identifier ) {
        String[] splits = null;
        try {
            // A split failure is rethrown with a message that names the whole identifier.
            splits = StringHierarchy.split( identifier, true );
        } catch ( IllegalArgumentException e ) {
            throw new IllegalArgumentException( "Not a valid name: " + identifier );
        }
        if ( splits.length == 1 )
            throw new IllegalArgumentException( "SystemConstants must be at least a 2 level string hiearchy." );
        else {
            if ( splits.length == 2 ) {
                category = splits[ 0 ];
                name = splits[ 1 ];
            } else if ( splits.length > 2 ) {
                category = splits[ 0 ];
                name = splits[ splits.length - 1 ];
                StringBuilder sb = new StringBuilder();

                for ( int i = 1; i < splits.length - 2; i++ ) {
                    sb.append( splits[ i ] ).append( '.' );
                }
                sb.append( splits[ splits.length - 2 ] );
                subcategory = sb.toString();
            }

        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String toString() {
        return identifier;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getName() {
        return name;
    }

}

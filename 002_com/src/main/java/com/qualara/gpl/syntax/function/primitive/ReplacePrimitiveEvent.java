/*
 * Event that PrimitiveArgument fires through its owning FunctionCall after replacing its
 * primitives, carrying the values before and after the change; listeners read the public arrays
 * directly.
 */
package com.qualara.gpl.syntax.function.primitive;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;
import com.qualara.gpl.syntax.primitive.Primitive;

public class ReplacePrimitiveEvent extends FunctionCallEvent {
    public final Primitive[] oldPrims;

    public final Primitive[] newPrims;

    public ReplacePrimitiveEvent( FunctionCall source, Primitive[] oldPrimitive, Primitive[] newPrimitive ) {
        super( source );
        this.oldPrims = oldPrimitive;
        this.newPrims = newPrimitive;

    }

    public String toString() {
        return "ReplaceChildEvent(" + source.toString() + "," + formatArg( oldPrims ) + "," + formatArg( newPrims )
                + ")";
    }

    /**
     * Null and empty arrays both print as "[]". Otherwise elements are joined by commas without
     * spaces, so the integers 1 and 2 give "[1,2]". The last element is appended after the loop,
     * so no trailing comma appears.
     */
    private String formatArg( Primitive[] prims ) {
        if ( ( prims == null ) || ( prims.length == 0 ) )
            return "[]"; //$NON-NLS-1$
        StringBuilder b = new StringBuilder( prims.length * 5 );
        b.append( '[' );
        for ( int i = 0; i < prims.length - 1; i++ ) {
            b.append( prims[ i ] );
            b.append( ',' );
        }
        b.append( prims[ prims.length - 1 ] );
        b.append( ']' );
        return b.toString();
    }

}

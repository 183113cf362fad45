package com.qualara.gpl.syntax.function.primitive;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * An argument consists of a list of Primitive objects.
 */
public class PrimitiveArgument extends Argument {

    /**
     * Most arguments hold only a few values, so the list starts small and is trimmed after each
     * add.
     */
    private final ArrayList<Primitive> args = new ArrayList<Primitive>( 3 );

    /**
     * Creates a new, empty object
     */
    public PrimitiveArgument() {
    }

    public PrimitiveArgument( Primitive primitive ) {
        addArgumentValue( primitive );
    }

    /**
     * A null array throws NullPointerException here; a null element is stored as is.
     */
    public PrimitiveArgument( Primitive[] primitives ) {
        for ( int i = 0; i < primitives.length; i++ ) {
            addArgumentValue( primitives[ i ] );
        }
    }

    public PrimitiveArgument( String value ) {
        this( new StringPrimitive( value ) );
    }

    public PrimitiveArgument( String[] value ) {
        for ( int i = 0; i < value.length; i++ ) {
            addArgumentValue( new StringPrimitive( value[ i ] ) );
        }
    }

    public PrimitiveArgument( long value ) {
        this( new IntegerPrimitive( value ) );
    }

    public PrimitiveArgument( int[] value ) {
        for ( int i = 0; i < value.length; i++ ) {
            addArgumentValue( new IntegerPrimitive( value[ i ] ) );
        }
    }

    public PrimitiveArgument( double value ) {
        this( new RealPrimitive( value ) );
    }

    /**
     * Adds another value to this argument
     */
    protected void addArgumentValue( Primitive value ) {
        args.add( value );
        // Trimming after every add keeps memory at the exact size at the cost of a copy per add.
        args.trimToSize();
    }

    /**
     * Replaces this with the given Primitive, this argument will then contain only this primitive, and any
     * old Primitive values will be detached
     */
    public void replaceValue( Primitive argument ) {
        // A null primitive means "no values" rather than a list holding one null.
        if ( argument == null )
            replaceValueEmpty();
        else
            replaceValue( new Primitive[] { argument } );
    }

    /**
     * Replaces this with the given Primitive, this argument will then contain only the new primitives, and any
     * old Primitive values will be detached
     */
    public void replaceValue( Primitive[] argument ) {
        if ( argument == null )
            replaceValueEmpty();
        else {
            // Validation runs before anything changes, so a rejected value leaves the old
            // primitives and fires no event.
            checkValidity( argument );
            // The old values are copied out before the list is cleared; the event needs them after
            // the clear.
            Primitive[] oldPrims = getPrmitiveArray();
            args.clear();
            for ( int i = 0; i < argument.length; i++ ) {
                addArgumentValue( argument[ i ] );
            }
            // The event carries the caller's array itself, so later changes to that array show
            // through the event.
            fireEvent( oldPrims, argument );
        }

    }

    /**
     * returns a list of Primitive objects which this argument contains
     * 
     * @return A list containing Primitive objects
     */
    public List<Primitive> getPrimitives() {
        // The live backing list is returned, so adding to it skips validation and fires no event.
        return args;
    }

    /**
     * Returns a string describing this argument, this returns the primitive objects on one single line
     */
    public String toString() {
        return args.size() == 1 ? String.valueOf( args.get( 0 ) ) : String.valueOf( args );
    }

    public int hashCode() {
        return args.hashCode() + 13;
    }

    public boolean equals( Object object ) {

        // An empty primitive argument counts as equal to a named argument with no parameters,
        // matching validateArgument, which accepts such a named argument as an empty primitive
        // list.
        if ( ( object instanceof NamedArgument ) && args.isEmpty() )
            return ( ( NamedArgument ) object ).getParameterCount() == 0;
        else if ( !( object instanceof PrimitiveArgument ) )
            return false;

        PrimitiveArgument argument = ( PrimitiveArgument ) object;
        return args.equals( argument.args );
    }

    /**
     * Clearing goes through the same validate, snapshot, clear and notify order as a normal
     * replace, so a definition with min above 0 rejects it.
     */
    private void replaceValueEmpty() {
        // events
        checkValidity( new Primitive[ 0 ] );
        Primitive[] oldPrims = getPrmitiveArray();
        args.clear();
        fireEvent( oldPrims, new Primitive[ 0 ] );
    }

    private Primitive[] getPrmitiveArray() {
        final List<Primitive> primitiveList = this.getPrimitives();
        Primitive[] primitives = new Primitive[ primitiveList.size() ];
        primitiveList.toArray( primitives );
        return primitives;
    }

    private void fireEvent( Primitive[] oldPrim, Primitive[] newPrim ) {
        FunctionCall fc = getOwner();
        if ( fc != null ) {
            FunctionCallEvent event = new ReplacePrimitiveEvent( fc, oldPrim, newPrim );
            fc.fireFunctionCallEvent( event );
        }
    }

    /**
     * An argument not yet attached to a function call has no definition, so any value is accepted.
     */
    private void checkValidity( Primitive[] argument ) {

        FunctionCall fc = getOwner();
        if ( fc == null )
            return;

        // validity check
        PrimitiveArgument arg;
        if ( argument == null )
            arg = new PrimitiveArgument();
        else
            arg = new PrimitiveArgument( argument );
        ArgumentDefinition definition = fc.getArgumentDefinition();
        try {
            definition.validateArgument( arg );
        } catch ( ArgumentException e ) {
            // The checked ArgumentException becomes an unchecked IllegalArgumentException, keeping
            // only its message.
            throw new IllegalArgumentException( e.getMessage() );
        }
    }

}

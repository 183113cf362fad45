package com.qualara.gpl.syntax.function.primitive;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.UnsupportedArgumentException;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.PositionPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;

import java.util.List;

/**
 * The definition dictating that this argument should be parsed into a single or series
 * of primitive objects. Commonly implemented.
 */
public final class PrimitiveArgumentDefinition extends ArgumentDefinition {

    /**
     * Every primitive must be an instance of this class, except when it is PositionPrimitive,
     * which accepts any type.
     */
    private final Class primitiveClass;
    private final int min, max;
    boolean wildcardAllowed = false;

    /**
     * Creates an argument definition for the given class and count of parameters.
     * 
     * @param primitiveClass
     *        class of primitive
     * @param count
     *        of parameters
     */
    public PrimitiveArgumentDefinition( Class primitiveClass, int count ) {
        // A single count means exactly that many values, e.g. count 2 gives min 2 and max 2.
        this( primitiveClass, count, count, false );
    }

    /**
     * Creates an argument definition for the given class, min, max parameters and wildcard permission.
     * 
     * @param primitiveClass
     *        class of primitive
     * @param min
     *        of parameters
     * @param max
     *        of parameters
     * @param isWildcardAllowed
     *        whether the wildcard is allowed
     */
    public PrimitiveArgumentDefinition( Class primitiveClass, int min, int max, boolean isWildcardAllowed ) {
        this.primitiveClass = primitiveClass;
        this.min = min;
        this.max = max;
        this.wildcardAllowed = isWildcardAllowed;
    }

    /**
     * Creates an argument definition for the given class and min, max parameters.
     * 
     * @param primitiveClass
     *        class of primitive
     * @param min
     *        of parameters
     * @param max
     *        of parameters
     */
    public PrimitiveArgumentDefinition( Class primitiveClass, int min, int max ) {
        this( primitiveClass, min, max, false );

    }

    /**
     * Returns the minimum count of arguments allowed in this definition.
     * 
     */
    public int getMin() {
        return min;
    }

    /**
     * Returns the maximum count of arguments allowed in this definition.
     * 
     */
    public int getMax() {
        return max;
    }

    public boolean isWildcardAllowed() {
        return wildcardAllowed;
    }

    /**
     * @see com.qualara.gpl.syntax.function.ArgumentDefinition#validateArgument(com.qualara.gpl.syntax.function.Argument)
     */

    public void validateArgument( Argument target ) throws ArgumentException {

        // Only primitive arguments are checked; an empty named argument is treated as an empty
        // primitive list.
        PrimitiveArgument arg;

        // Check objects
        if ( target instanceof NamedArgument ) {
            // can cast to empty NamedArgument
            if ( ( ( NamedArgument ) target ).getParameterCount() == 0 )
                arg = new PrimitiveArgument();
            else
                throw new UnsupportedArgumentException( this, target );
        } else if ( target instanceof PrimitiveArgument )
            arg = ( PrimitiveArgument ) target;
        else
            throw new UnsupportedArgumentException( this, target );

        // Check count
        List primitives = arg.getPrimitives();

        // The count is checked before the types, so too many values of the wrong type report a
        // count error.
        int size = primitives.size();
        if ( size < min ) {
            throw new ArgumentCountException( min, max, size, this, arg );

        } else if ( size > max )
            throw new ArgumentCountException( min, max, size, this, arg );

        // Check types
        for ( int i = 0, size1 = primitives.size(); i < size1; i++ ) {
            Primitive primitive = ( Primitive ) primitives.get( i );
            // A PositionPrimitive definition accepts any primitive type, because positions may
            // parse to integers, reals or strings.
            if ( primitiveClass == PositionPrimitive.class )
                continue;
            if ( !primitiveClass.isInstance( primitive ) )
                throw new PrimitiveTypeException( primitiveClass, i, primitive, this, arg );
        }
    }

    public String toString() {
        // Shows the class and count range, e.g. "...StringPrimitive[1,3]".
        return primitiveClass.getName() + "[" + min + "," + max + "]";
    }

    public Class getPrimitiveClass() {
        return primitiveClass;
    }

}

package com.qualara.gpl.syntax.function.primitive;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.util.NeverShouldHappenException;

/**
 * Error thrown when the number of arguments is inconsistent with the definition
 */
public final class ArgumentCountException extends ArgumentException {
    /**
     * The bounds and the actual count are kept so callers can report or recover from the error
     * without parsing the message text.
     */
    private final int min, max, found;

    public ArgumentCountException( int min, int max, int found, ArgumentDefinition source, PrimitiveArgument target ) {
        super( createMessage( min, max, found ), source, target );
        this.min = min;
        this.max = max;
        this.found = found;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getFound() {
        return found;
    }

    /**
     * Only called once the count has been found out of range, so a count inside min..max means the
     * caller broke that precondition.
     */
    private static String createMessage( int min, int max, int found ) {

         /*
          * Logic:
          * If found<min, error because expecting at least 'min'
          * If found>max, error because expecting at most 'max'.
          */

        if ( found < min )
            return "Required at least " + min + " parameters, found " + found;
        else if ( found > max ) {
            // Picks the singular noun for a limit of one, e.g. "Maximum 1 parameter, found 3".
            if ( max == 1 ) {
                return "Maximum " + max + " parameter, found " + found;
            } else {
                return "Maximum " + max + " parameters, found " + found;
            }
        } else
            throw new NeverShouldHappenException( "Bad count exception" );
    }
}

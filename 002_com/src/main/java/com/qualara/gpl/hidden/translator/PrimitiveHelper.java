package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;

import java.util.List;

/**
 * Static helpers that read the first value of a given kind from a primitive argument.
 */
public final class PrimitiveHelper
    {
	/**
	 * Returns Double object cast from the given PrimitiveArgument, or null if it can't be found.
	 *
	 * @param primArg
	 * @return the first double found, or null if no double was found.
	 */
	public static Double getFirstDoubleFromPrimitiveArg(PrimitiveArgument primArg)
	    {
	    List primitives = primArg.getPrimitives();

	    // Primitives of other kinds before the first real value are skipped.
	    for (int i = 0; i < primitives.size(); i++)
	        {
	        Object p = primitives.get(i);
	        if (p instanceof RealPrimitive)
	        	return new Double(((RealPrimitive)p).getReal());
	        }

	    return null;
	    }

	/**
	 * Get the String value from the first primitive in the given primitive arg that is
	 * either a string constant or a system constant.
	 *
	 * @param primArg
	 * @return the String or null if one cannot be found
	 */
	public static String getFirstStringFromPrimitiveArg(PrimitiveArgument primArg)
	    {
		 List primitives = primArg.getPrimitives();

		 for (int i = 0; i < primitives.size(); i++)
		        {
			 	Object p = primitives.get(i);

		        // A string constant and a system constant are equal candidates; whichever comes
		        // first wins, and a system constant yields its name.
		        if (p instanceof StringPrimitive)
		          return ((StringPrimitive)p).getString();
		        else if (p instanceof SystemConstant)
		          return ((SystemConstant)p).getName();
		        }
	    return null;
	    }
    }

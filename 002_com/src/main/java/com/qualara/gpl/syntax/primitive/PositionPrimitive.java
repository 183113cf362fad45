package com.qualara.gpl.syntax.primitive;

import com.qualara.gpl.parser.QuoteHider;
import com.qualara.vis.util.StringUtilities;

public final class PositionPrimitive  extends Primitive{
	protected PositionPrimitive(){}
	
	/*
	 * String could look like:
	 * 
	 * \'string\'
	 * \"string\"
	 * "string"
	 * 'string'
	 * 12.34
	 * 12.222*
	 * variable1*22
	 * variable1*12345
	 * 
	 * doesn't matter it is wildcard, variable name, double or string
	 * it's returned as the primitive type
	 */
	
	public static Primitive getPrimitive(String string, final boolean acceptWildcard, QuoteHider hider){
		// A bare "*" becomes the integer wildcard, or is rejected when wildcards are not allowed.
		if(string.equals( "*" )){
			if(acceptWildcard){
				return IntegerPrimitive.wildcardInstance();
			}else{
				throw new IllegalArgumentException("wildcard isn't allowed!");
			}
		}else{
			try{
				// Values are tried as int, then double, then string; an integer beyond the int
				// range falls through to a real.
				return new IntegerPrimitive(Integer.parseInt( string ));
			}catch(NumberFormatException e){
				//if its not an int, its a double, if its not that either it is a string
				try{
					double doubleValue = StringUtilities.parseDouble(string);
					return new RealPrimitive(doubleValue);
				}catch(NumberFormatException fe){
					// Only string results get their hidden quotes restored.
					return new StringPrimitive(hider.restore(string));
				}
			}
		}
	}
}

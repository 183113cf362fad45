/*
 * Converts a single GPL system constant into the concrete value a visualization specification
 * needs: a Color, SymbolType, Length, dash array, pattern index, percentage double or Boolean.
 * Most converters first check the constant's category, plain or qualified depending on the method,
 * and throw InvalidSystemConstantException on a mismatch. They then resolve the trimmed name
 * either through a lookup for predefined constants or by parsing user-written text. Library lookup
 * failures are rewrapped as InvalidSystemConstantException, except in makeColor, which reports an
 * unknown color as UnrecognizedIdentifierException.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.PatternTranslator;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;

/**
 * Be aware.  It is assumed that the identifiers and names of the system constants
 * passed to methods in this class match the associated category.
 * 
 * Constants handled so far:
 * size
 * shape
 * color
 * transparency
 * texture.pattern2d
 * texture.pattern
 * color.hue
 * color.saturation
 * color.brightness
 * visible
 * 
 */

public final class SystemConstantValueConverter {/*--------------------------*/
	
	
	/**
	 * Predefined constants are looked up by name. Any other constant is treated as a hex value by
	 * prefixing #, so a trimmed name ff8000 is looked up as #ff8000. A null from NamedColor in
	 * either branch raises UnrecognizedIdentifierException carrying the constant's text.
	 */
	public static Color makeColor( SystemConstant sc ) throws InvalidSystemConstantException, UnrecognizedIdentifierException {

		final String real = com.qualara.gpl.syntax.primitive.SystemConstants.getTrimmedName( sc );
		final boolean predefined = SystemConstants.isPredefined( sc );
		final String category = SystemConstants.getQualifiedCategory( sc );
		
		if( ! category.equalsIgnoreCase( "color" ) ) { throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for conversion to a Color" ); }
		
		Color colorSpec = null; 
		
		if( predefined ) {
			colorSpec = NamedColor.getColor( real );
		}
		else {
			colorSpec = NamedColor.getColor( "#" + real );
		}
		
		if( colorSpec != null ) {
			return colorSpec;
		}
		else
			throw new UnrecognizedIdentifierException( sc.toString() );
	}//end makeColor()
	
	
	
	/**
	 * Resolves the trimmed name through SymbolType.get and rewraps its SpecificationException,
	 * keeping it as the cause.
	 */
	public static SymbolType makeSymbolType( SystemConstant sc ) throws InvalidSystemConstantException {
		
		final String category = sc.getCategory();
		final String real = SystemConstants.getTrimmedName( sc );

		if( ! category.equalsIgnoreCase( "shape" ) ) { throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for converion to a SymbolType" ); }
		
		SymbolType symbolSpec = null;
		
		try {
			symbolSpec = SymbolType.get( real );
		}
		catch( SpecificationException se ) {
			throw new InvalidSystemConstantException( "Invalid shape constant for conversion to a SymbolType: " + real, se );
		}
		return symbolSpec;
		
	}//end makeSymbolType()



	public static Length makeLength( SystemConstant sc ) throws InvalidSystemConstantException {

		final String category = sc.getCategory();
		final String value = SystemConstants.getTrimmedName( sc );
		final boolean predefined = SystemConstants.isPredefined( sc );
		
		if( ! category.equalsIgnoreCase( "size" ) ) { throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for conversion to a Length" ); }

		Length specValue = null;
		
		//If it was a predefined length, look it up.
		if( predefined ) {
			// Predefined sizes come from the DefinedLengths table; a name missing from it is
			// rejected rather than parsed.
			specValue = (Length)DefinedLengths.get( value );
			if( specValue == null ) {throw new InvalidSystemConstantException( "Unrecognized size system constant: " + sc );}
		}
		
		//If it was defined by the user, parse the value.
		else {
			try {
				// User-written sizes are parsed by the Length constructor; a NumberFormatException
				// from it becomes InvalidSystemConstantException naming the category.
				specValue = new Length( value );
			}
			catch( NumberFormatException nfe ) {
				throw new InvalidSystemConstantException( "Invalid value " + value + " for type " + category, nfe );
			}
		}
		return specValue;
		
	}//end makeLength()


	public static Length[] makeDashArray( SystemConstant sc ) throws InvalidSystemConstantException {
		
		final String category = sc.getCategory();
		final String value = SystemConstants.getTrimmedName( sc );

		if( ! category.equalsIgnoreCase( "shape" ) ) { throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for converion to a dash array." ); }
		
		Length[] line = null;
		
		try {
				 line = DashType.get( value ).getDashArray();
		}
		catch( SpecificationException se ) {
			throw new InvalidSystemConstantException( "Shape constant not appropriate for conversion to a dash array.", se );
		}
		
		return line;
		
	}//end makeDashArray()
	
	
	
	public static Integer makeTrinityPatternIndex( SystemConstant sc ) throws InvalidSystemConstantException {
		
		final String qCategory = SystemConstants.getQualifiedCategory( sc );
		final String trinityHandle = SystemConstants.getTrimmedName( sc );
		
		
		if( ! ( qCategory.equalsIgnoreCase( "texture.pattern2d" ) || qCategory.equalsIgnoreCase( "texture.pattern" ) ) ) { throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for conversion to a engine pattern index." ); }
		
		// A null index from PatternTranslator means the handle is unknown and is turned into an
		// exception, so callers never receive null.
		Integer patternIndex = PatternTranslator.getTrinityPatternIndex( trinityHandle );
		
		if( patternIndex == null ) throw new InvalidSystemConstantException( "SystemConstant " + sc + " cannot be converted to a pattern index." );
		else
			return patternIndex;
		
	}//end makeTrinityPatternIndex()
	
	
	/**
	 * Shared by transparency and the three color components. Predefined constants are rejected,
	 * the trimmed name is parsed with Double.valueOf, and the result must lie between 0 and 1
	 * inclusive. For example, 0.5 is returned as is, 1.5 or -0.1 throw, and text such as half
	 * fails parsing.
	 */
	public static double makePercentageDouble( SystemConstant sc ) throws InvalidSystemConstantException {
		
		final String qCategory = SystemConstants.getQualifiedCategory( sc );
		final String trinityRealValue = SystemConstants.getTrimmedName( sc );
		final boolean predefined = SystemConstants.isPredefined( sc );
		
		if( qCategory.equalsIgnoreCase( "transparency" ) || qCategory.equalsIgnoreCase( "color.hue" ) || qCategory.equalsIgnoreCase( "color.saturation" ) || qCategory.equalsIgnoreCase( "color.brightness" ) ) {
			
			double value = 0.0;
			
			if( predefined ) throw new InvalidSystemConstantException( "No predefined system constants exist for double percentages." );
			
			try {
				value = Double.valueOf( trinityRealValue ).doubleValue();
			}
			catch( NumberFormatException nfe ) {
				throw new InvalidSystemConstantException( "Invalid value " + trinityRealValue + " for type " + qCategory, nfe );			
			}
			
			if( value > 1.0 || value < 0.0 ) throw new InvalidSystemConstantException( "Invalid value " + trinityRealValue + " for type " + qCategory + ". Value not between 0 and 1" );
			
			return value;
			
		}
		else
			throw new InvalidSystemConstantException( "SystemConstant " + sc + " is not appropriate for conversion to a percentage double" );
		
	}//end makePercentageDouble()
	
	/**
	 * Reports whether SymbolType.get accepts the constant's getName() value, treating the
	 * exception as the negative answer. Unlike makeSymbolType, it reads the name rather than the
	 * trimmed name and checks no category.
	 */
	public static boolean isSymbol( SystemConstant sc ) {
		
			try {
				SymbolType.get( sc.getName() );
			}
			catch( SpecificationException se ) {
				return false;
			}
			
			return true;
	}

	public static Boolean makeBoolean( SystemConstant sc ) throws InvalidSystemConstantException {
		
		// Compares the full identifier exactly and case-sensitively, so only visible.true and
		// visible.false convert; any other identifier throws.
		if( sc.getIdentifier().equals( "visible.true" ) ) return Boolean.TRUE;
		else if( sc.getIdentifier().equals( "visible.false" ) ) return Boolean.FALSE;
		else
			throw new InvalidSystemConstantException( "InvalidValue " + sc + " for Boolean conversion" );
	}
		
		
}//end class SystemConstantValueConverter

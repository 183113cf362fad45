/*
 * Turns GPL system constants into aesthetic mapping entries and adds them to a specification that
 * the caller has already created. There are two entry routes. The package-level addMapping
 * overloads pull every system constant out of an Expression and key each mapping by the constant's
 * own string form. The addMappedAesthetics overloads walk a PrimitiveArgument of
 * SystemConstantPair items and key each mapping by the pair's category. Both routes end in a
 * private per-specification addMapping that checks the constant's category, throws
 * InvalidSystemConstantException on a mismatch and asks SystemConstantValueConverter for the
 * target value; nothing is kept between calls.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.aesthetic.BooleanMappingSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorMappingSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashMappingSpecification;
import com.qualara.vis.specification.aesthetic.DoubleMappingSpecification;
import com.qualara.vis.specification.aesthetic.IntegerMappingSpecification;
import com.qualara.vis.specification.aesthetic.LengthMappingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SymbolMappingSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

/**
 * This class builds specifications from system constants that you can determine
 * at coding time.  It builds simple, non data dependent specifications.
 * Mappings that cannot be built from a single system constant are excluded.
 * 
 * Classes that are data dependent are not included since these mappings must be constructed from
 * other means.
 * 
 */

final class SystemConstantAestheticBuilder {/*--------------------------------------------*/
	
	/**
	 * Private and never called here, so the class is only used through its static methods.
	 */
	private SystemConstantAestheticBuilder() {
	}
	
	
	
	/**
	 * Maps one shape constant to a symbol: the data value realName becomes the from side, and the
	 * SymbolType that the converter resolves from the constant becomes the target.
	 */
	private static void addMapping( ShapeAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {

		
		// Checks the unqualified category. The color, pattern, color component and visibility
		// overloads check the qualified category instead. A non-shape constant is rejected here
		// before the converter is reached.
		if( ! constant.getCategory().equalsIgnoreCase( "shape" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + "is not appropriate for ShapeAestheticSpecification" );
		
		SymbolMappingSpecification aesMapping = new SymbolMappingSpecification();
		aesMapping.setFrom( new DataValue( realName ) );
		// makeSymbolType wraps an unknown shape name's SpecificationException in
		// InvalidSystemConstantException, which propagates out unchanged, so aesSpec gets no entry
		// for that constant.
		aesMapping.setToAesthetic( SystemConstantValueConverter.makeSymbolType( constant ) );

		// The mapping is added only after both the check and the conversion succeed, so a failing
		// constant adds nothing. Mappings from earlier constants in the same loop stay in aesSpec.
		aesSpec.addAestheticMapping( aesMapping );
		
	}//end addMapping()



		/**
		 * Expression route for shapes: every system constant found in expr yields one symbol
		 * mapping, in list order, keyed by the constant's toString(). An exception on one constant
		 * stops the loop, so constants before it are already mapped and those after it are not.
		 */
		static void addMapping( ShapeAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
			
			/*grab system constant expressions*/
			List sConstants = Expressions.getSystemConstants( expr );
			Iterator iter = sConstants.iterator();
			
			/*for each constant, add the mapping*/
			while( iter.hasNext() ) {
				
				// The cast assumes getSystemConstants returns only
				// SystemConstantExpressionComponent items; any other element type raises
				// ClassCastException.
				SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
				SystemConstant constant = component.getSystemConstantPrimitive();
				// Passing the constant's own string as realName makes the data value and the
				// constant's text the same on this route.
				addMapping( aesSpec, constant, constant.toString() );
				
			}//while(more system constants)
			
		}//end addMapping( Expression )
		
	
	
	/**
	 * Only a qualified category equal to color, ignoring case, passes. A constant whose qualified
	 * category is color.hue, for example, fails here even though it sits under color.
	 */
	private static void addMapping( ColorAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException, UnrecognizedIdentifierException {
		
		String category = SystemConstants.getQualifiedCategory( constant );
		
		if( ! category.equalsIgnoreCase( "color" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + " is not appropriate for ColorAestheticSpecification" );
		
		
		//handle a generic color, specified by a name or hex value.
			
			ColorMappingSpecification aesMapping = new ColorMappingSpecification();
			aesMapping.setFrom( new DataValue( realName ) );
			// makeColor throws UnrecognizedIdentifierException when neither the name nor the hex
			// lookup finds a color. That is why this overload and its callers declare that
			// exception as well as InvalidSystemConstantException.
			Color color = SystemConstantValueConverter.makeColor( constant );
			aesMapping.setToAesthetic( color );
					
			aesSpec.addAestheticMapping( aesMapping );
		
	}//end addMapping()
	
	
	
	/**
	 * Same loop as the shape overload: each color constant in expr becomes one
	 * ColorMappingSpecification keyed by its toString().
	 */
	static void addMapping( ColorAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException, UnrecognizedIdentifierException {

		/*grab system constant expressions*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();

		/*for each constant, add the mapping*/
		while( iter.hasNext() ) {
			
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
			
		}//while(more system constants)
		
	}//end addMapping( Expression )
	
	
	
	/**
	 * Each size constant in expr becomes one length mapping; the first failing constant aborts the
	 * rest.
	 */
	static void addMapping( SizeAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
		
		/*grab system constant expressions*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();
		
		/*for each constant, add the mapping*/
		while( iter.hasNext() ) {
		
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
		}//while(more system constants)

	}//end addMapping( Expression )
	

	/**
	 * The converter either looks a predefined size up in its table or parses a user-written value
	 * into a Length. Both kinds of failure surface as InvalidSystemConstantException.
	 */
	private static void addMapping( SizeAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {
	
		String category = constant.getCategory();
		
		if( ! category.equalsIgnoreCase( "size" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + "is not appropriate for SizeAestheticSpecification" );
		
		// The constructor takes the from and to values directly, whereas the shape, color and dash
		// mappings are built empty and filled through setters.
		LengthMappingSpecification aesMapping = new LengthMappingSpecification( new DataValue( realName ), SystemConstantValueConverter.makeLength( constant ) );
		
		aesSpec.addAestheticMapping( aesMapping );

	}//end addMapping()
	
	
	
	
	
	/**
	 * Each constant in expr becomes one dash mapping keyed by its toString().
	 */
	static void addMapping( DashAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
		
		/*grab system constant expressions*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();
		
		/*for each constant, add the mapping*/
		while( iter.hasNext() ) {
			
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
		}//while(more system constants)
		
	}//end addMapping( Expression )
	
	
	
	/**
	 * Dash constants pass the same unqualified shape category check as symbol constants. Whether a
	 * symbol or a dash results depends on which specification overload is chosen, not on the
	 * constant.
	 */
	private static void addMapping( DashAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {
		
		
		String category = constant.getCategory();
		
		if( ! category.equalsIgnoreCase( "shape" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + "is not appropriate for DashAestheticSpecification" );
		
		DashMappingSpecification aesMapping = new DashMappingSpecification();
		aesMapping.setFrom( new DataValue( realName ) );
		// makeDashArray resolves the trimmed name through DashType and returns its array of Length
		// segments; an unknown name becomes InvalidSystemConstantException.
		aesMapping.setToAesthetic( SystemConstantValueConverter.makeDashArray( constant ) );

		aesSpec.addAestheticMapping( aesMapping );
		
		
	}//end addMapping()	
	
	
	
	/**
	 * Each pattern constant in expr becomes one integer mapping keyed by its toString().
	 */
	static void addMapping( PatternAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
		
		/*grab system constant expressions*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();
		
		/*for each constant, add the mapping*/
		while( iter.hasNext() ) {
			
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
		}//while(more system constants)
		
	}//end addMapping( Expression )
	

	
	private static void addMapping( PatternAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {
		
		String qCategory = SystemConstants.getQualifiedCategory( constant );
		
		// Two qualified categories are accepted, texture.pattern2d and texture.pattern, compared
		// ignoring case; the converter repeats this same check.
		if( ! ( qCategory.equalsIgnoreCase( "texture.pattern2d" ) || qCategory.equalsIgnoreCase( "texture.pattern" ) ) )  throw new InvalidSystemConstantException( "SystemConstant " + constant + " is not appropriate for PatternAestheticSpecification" );
		
		// The target is the pattern index that PatternTranslator returns for the trimmed name. A
		// name with no index throws before any mapping is created.
		IntegerMappingSpecification aesMapping = new IntegerMappingSpecification( new DataValue( realName ), SystemConstantValueConverter.makeTrinityPatternIndex( constant ) );
		
		aesSpec.addAestheticMapping( aesMapping );
		
	}//end addMapping()
	

	/**
	 * Each transparency constant in expr becomes one double mapping keyed by its toString().
	 */
	static void addMapping( TransparencyAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
		
		/*grab system constants*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();
		
		/*add the mapping*/
		while( iter.hasNext() ) {
		
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
		}//while(more system constants)

	}//end addMapping( TransparencyAestheticSpecification )
	
	
	
	private static void addMapping( TransparencyAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {
	
		String category = constant.getCategory();
		
		if( ! category.equalsIgnoreCase( "transparency" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + "is not appropriate for TransparencyAestheticSpecification" );
		// makePercentageDouble accepts only user-written values from 0 to 1 inclusive and rejects
		// predefined constants.
		double value = SystemConstantValueConverter.makePercentageDouble( constant );
		
		// The stored value is inverted as 1.0 - value, so the mapping holds opacity rather than
		// transparency. A constant written as 0.25 is stored as 0.75, and 0 becomes 1.0.
		DoubleMappingSpecification aesMapping = new DoubleMappingSpecification( new DataValue( realName ), new Double( 1.0 - value  ) );
			
		aesSpec.addAestheticMapping( aesMapping );
		
	}//end addMapping()	
	
	
	/**
	 * Each hue, saturation or brightness constant in expr becomes one double mapping keyed by its
	 * toString().
	 */
	static void addMapping( ColorComponentAestheticSpecification aesSpec, Expression expr ) throws InvalidSystemConstantException {
		
		/*grab system constant expressions*/
		List sConstants = Expressions.getSystemConstants( expr );
		Iterator iter = sConstants.iterator();
		
		/*for each constant, add the mapping*/
		while( iter.hasNext() ) {
			
			SystemConstantExpressionComponent component = (SystemConstantExpressionComponent)iter.next();
			SystemConstant constant = component.getSystemConstantPrimitive();
			addMapping( aesSpec, constant, constant.toString() );
			
		}//while(more system constants)
		
	}//end addMapping()
	
	
	
	private static void addMapping( ColorComponentAestheticSpecification aesSpec, SystemConstant constant, String realName ) throws InvalidSystemConstantException {
		
		String qCategory = SystemConstants.getQualifiedCategory( constant );
		
		// Accepts any of the three qualified color component categories; which component the
		// specification drives is not decided here.
		if( ! ( qCategory.equalsIgnoreCase( "color.hue" ) || qCategory.equalsIgnoreCase( "color.saturation" ) || qCategory.equalsIgnoreCase( "color.brightness" ) ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + "is not appropriate for ColorComponentAestheticSpecification" );
		
		// Unlike the transparency overload, the percentage is stored as parsed, so 0.25 stays
		// 0.25.
		DoubleMappingSpecification aesMapping = new DoubleMappingSpecification( new DataValue( realName ), new Double( SystemConstantValueConverter.makePercentageDouble( constant ) ) );
		
		aesSpec.addAestheticMapping( aesMapping );
		
	}//end addMapping()	
	

	/**
	 * Reachable only through addMappedAesthetics, since this class has no Expression overload for
	 * visibility. The from value is the handle string, and the target is the Boolean that
	 * makeBoolean derives from the constant's identifier.
	 */
	private static void addMapping( VisibilityAestheticSpecification aesSpec, SystemConstant constant, String handle ) throws InvalidSystemConstantException {
		
		String qCategory = SystemConstants.getQualifiedCategory( constant );
		
		// The qualified category must be exactly visible, ignoring case.
		if( ! qCategory.equalsIgnoreCase( "visible" ) ) throw new InvalidSystemConstantException( "SystemConstant " + constant + " is not appropriate for VisibilityAestheticSpecification" );
		
		BooleanMappingSpecification aesMapping = new BooleanMappingSpecification( new DataValue( handle ), SystemConstantValueConverter.makeBoolean( constant ) );
		
		aesSpec.addAestheticMapping( aesMapping );
	}
	
	
	/*===========================================================================*
	 * 
	 *  GPL Argument translating commands  
	 * 
	 *===========================================================================*/


	static void addMappedAesthetics( ColorAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException, UnrecognizedIdentifierException  {
		
		// A null argument means no mappings were given and leaves aesSpec untouched; an empty pair
		// list has the same effect through the loop.
		if( sConstantPairs == null ) return;
		
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
		
		for( int i = 0; i < size; i++ ) {
				
				// Each element is cast to SystemConstantPair. The pair's category, not the
				// constant's name, becomes the data value the mapping matches.
				SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
				// Calls the same private overload as the Expression route, so category checks and
				// converter errors are identical. The first failing pair stops the loop, with
				// earlier pairs already added.
				SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
					
		}	
			
	}//end addMappedAesthetics()
	

	
	/**
	 * Size variant of the pair route: each pair becomes one length mapping keyed by its category.
	 */
	static void addMappedAesthetics( SizeAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
			
		if( sConstantPairs == null ) return;
			
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
			
		for( int i = 0; i < size; i++ ) {
					
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
					
		}	
		
	}//end addMappedAesthetics()
	
	
	
	/**
	 * Shape variant of the pair route: each pair becomes one symbol mapping keyed by its category.
	 */
	static void addMappedAesthetics( ShapeAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
				
		if( sConstantPairs == null ) return;
				
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
				
		for( int i = 0; i < size; i++ ) {
						
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
						
		}	
				
	}//end addMappedAesthetics()
	
	

	/**
	 * Transparency variant of the pair route; the inversion to 1.0 - value applies to pairs too.
	 */
	static void addMappedAesthetics( TransparencyAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
					
		if( sConstantPairs == null ) return;
					
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
					
		for( int i = 0; i < size; i++ ) {
							
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
							
		}	
					
	}//end addMappedAesthetics()
			

	
	/**
	 * Color component variant of the pair route; values are stored without inversion.
	 */
	static void addMappedAesthetics( ColorComponentAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
						
		if( sConstantPairs == null ) return;
						
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
						
		for( int i = 0; i < size; i++ ) {
								
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
								
		}	
						
	}//end addMappedAesthetics()
	
	
	
	/**
	 * Pattern variant of the pair route: each pair becomes one pattern index mapping keyed by its
	 * category.
	 */
	static void addMappedAesthetics( PatternAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
		
		if( sConstantPairs == null ) return;
		
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
		
		for( int i = 0; i < size; i++ ) {
					
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
				
		}	
			
	}//end addMappedAesthetics()
	
	
	
	/**
	 * Dash variant of the pair route: each pair becomes one dash array mapping keyed by its
	 * category.
	 */
	static void addMappedAesthetics( DashAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException  {
		
		if( sConstantPairs == null ) return;
		
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
		
		for( int i = 0; i < size; i++ ) {
					
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
				
		}	
		
	}//end addMappedAesthetics()
	
	
	
	/**
	 * The only entry point for visibility mappings: each pair's category is passed as the handle
	 * that the Boolean mapping matches.
	 */
	static void addMappedAesthetics( VisibilityAestheticSpecification aesSpec, PrimitiveArgument sConstantPairs ) throws InvalidSystemConstantException {
		
		if( sConstantPairs == null ) return;
		
		List SystemConstantPairs = sConstantPairs.getPrimitives();
		int size = SystemConstantPairs.size();
		
		for( int i = 0; i < size; i++ ) {
					
			SystemConstantPair pair = (SystemConstantPair)SystemConstantPairs.get( i );
			SystemConstantAestheticBuilder.addMapping( aesSpec, pair.getSystemConstant(), pair.getCategory() );
				
		}	
		
	}//end addMappedAesthetics()
	
	
	/*===========================================================================*
	 * 
	 *   Static Inner Classes 
	 * 
	 *===========================================================================*/
	
	final static class StaticDebugger {
	
		/**
		 * The nested class can reach the private overloads, so these package-visible wrappers let
		 * other code map a single pattern constant with a chosen data value instead of going
		 * through an Expression or pair list.
		 */
		static void addMapping( PatternAestheticSpecification pSpec, SystemConstant constant, String value ) throws InvalidSystemConstantException {
			SystemConstantAestheticBuilder.addMapping( pSpec, constant, value );
		}
		
		
		
		/**
		 * Forwards to the private color overload and passes both of its exceptions through
		 * unchanged.
		 */
		static void addMapping( ColorAestheticSpecification cSpec, SystemConstant constant, String value ) throws UnrecognizedIdentifierException, InvalidSystemConstantException {
			SystemConstantAestheticBuilder.addMapping( cSpec, constant, value );
		}
		
	
	}//end class StaticDebugger
	
}//end class SystemConstantAestheticBuilder

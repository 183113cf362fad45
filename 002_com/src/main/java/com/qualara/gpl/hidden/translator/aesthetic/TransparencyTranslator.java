/*
 * Translates GPL transparency aesthetics into specifications whose numbers are opacities, turning
 * each transparency t into 1.0 - t. buildAestheticSpec fills a TransparencyAestheticSpecification
 * from pair mappings and expression constants, sets inverted low and high bounds, and chooses
 * exterior or interior from the aesthetic. addStyle writes one fixed constant as an opacity on a
 * style.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/*--------------------------------------------*/
public final class TransparencyTranslator extends AestheticTranslator { 
	
	/*their values in specifications are reversed from their GPL counterpart*/
	private SystemConstant exteriorConstant = lib.getConstant( "aesthetic.transparency.exterior" );

	/**
	 * The field initializer above runs only after super(aPool) returns, so lib must already be
	 * usable at that point; addStyle compares against the constant it produces.
	 */
	public TransparencyTranslator( Pool aPool ) {
		super( aPool );
	}
	
	
	
	protected AestheticSpecification buildAestheticSpec( Aesthetic aes, Expression aggregator, ElementSpecification unusedESpec, ProgramStatement statement, FunctionCall gplFunct ) throws InvalidSystemConstantException {

		TransparencyAestheticSpecification aesSpec = new TransparencyAestheticSpecification();
		
		//handle the transparency mapping
		SystemConstantAestheticBuilder.addMappedAesthetics( aesSpec, getAestheticMapping( aes ) );
		SystemConstantAestheticBuilder.addMapping( aesSpec, aggregator ); 

		//set the minimum \ maximum for transparency
		Double min = ColorComponentTranslator.getDoubleParameter( statement, aestheticMinimum );
		// Bounds are inverted like the values: a minimum of 0.2 becomes a low of 0.8, and a
		// maximum of 0.9 becomes a high of 0.1.
		Double xMin = ( min == null )? null : new Double( 1.0 - min.doubleValue() );
		
		Double max = ColorComponentTranslator.getDoubleParameter( statement, aestheticMaximum );
		Double xMax = ( max == null )? null : new Double( 1.0 - max.doubleValue() );
		
		//if no min\max are specified, default to low = 1.0, high = 0.0
		if( xMin == null && xMax == null ) {
			// Defaults apply only when both bounds are absent; if just one is given, the other
			// stays null.
			xMin = new Double( 1.0 );
			xMax = new Double( 0.0 );
		}
		
		//assign the min\max for the transparencySpecification
		aesSpec.setHigh( xMax );
		aesSpec.setLow( xMin );
		
		//set the affect
		if( aes.equals( lib.getConstant( "aesthetic.transparency.exterior" ) ) ) {
			// Chosen only when aes equals the exterior transparency constant; every other
			// aesthetic falls through to INTERIOR.
			aesSpec.setAffect( EXTERIOR );
		}
		else
			aesSpec.setAffect( INTERIOR );		
		
		return aesSpec;
	
	}//end buildAestheticSpec()


	protected void addStyle( StyleSpecification styleSpec, Aesthetic aes, SystemConstant value, ElementSpecification elementSpec   ) throws InvalidSystemConstantException {

		// A stated value of 0.3 becomes an opacity of 0.7 as a Float. The exterior aesthetic sets
		// the secondary color opacity, and any other aesthetic sets the main opacity.
		double val = SystemConstantValueConverter.makePercentageDouble( value );
		
		if( aes.equals( exteriorConstant ) ) {
			styleSpec.setSecondaryColorOpacity( new Float( 1.0 - val ) );
		}
		else 
			styleSpec.setOpacity( new Float( 1.0 - val ) );
			
	}//end addStyle()
	
	
	
}//end class TransparencyTranslator

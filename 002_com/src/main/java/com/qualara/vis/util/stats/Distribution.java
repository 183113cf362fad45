/*
 * Evaluates cumulative distribution, density and inverse-CDF values for a fixed set of named
 * distributions. It builds a text expression such as "result=normalcdf(1.5,0.0,1.0)" and runs it
 * through the parser package's Parser and Executer. Each instance holds the function-name prefix,
 * whether it takes one or two parameters, and default parameter values. The boxed-argument
 * overloads fill nulls from those defaults and delegate to the primitive overloads, which choose
 * the one- or two-parameter call form. Instances are created only inside this class and are looked
 * up by DistributionType through a static map.
 */
package com.qualara.vis.util.stats;

import com.qualara.parser.ExecException;
import com.qualara.parser.Executer;
import com.qualara.parser.ParseTree;
import com.qualara.parser.Parser;
import com.qualara.parser.Syntax;
import com.qualara.parser.SyntaxDefault;
import com.qualara.parser.SyntaxException;
import com.qualara.vis.specification.statistic.DistributionType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Distribution {
	/**
	 * NORMAL, BETA, T and F are also registered in the type map below, so forType returns these
	 * same objects for their types.
	 */
	public static final Distribution NORMAL = new Distribution( "normal", 0, 1 );
	public static final Distribution BETA = new Distribution( "beta", 0, 1 );
	public static final Distribution T = new Distribution( "t", 0.1 );
	public static final Distribution F = new Distribution( "f", 0, 1 );
	
	/*
	 * Maps the type of a Distribution to a single instance of that Distribution.
	 */
	private static final Map distributionMap;
	static {
		distributionMap = new HashMap( 16 );
		distributionMap.put( DistributionType.UNIFORM, new Distribution( "uniform", 0, 1 ) );
		distributionMap.put( DistributionType.NORMAL, NORMAL );
		distributionMap.put( DistributionType.T, T );
		distributionMap.put( DistributionType.F, F );
		distributionMap.put( DistributionType.CHISQUARE, new Distribution( "chisquare", 0 ) );
		distributionMap.put( DistributionType.GAMMA, new Distribution( "gamma", 0 ) );
		distributionMap.put( DistributionType.BETA, BETA );
		distributionMap.put( DistributionType.EXPONENTIAL, new Distribution( "expo", 0, 1 ) );
		distributionMap.put( DistributionType.LOGISTIC, new Distribution( "logistic", 0, 1 ) );
		distributionMap.put( DistributionType.STUDENTIZEDRANGE, new Distribution( "srange", 0, 1 ) );
		distributionMap.put( DistributionType.WEIBULL, new Distribution( "weibull", 0, 1 ) );
		distributionMap.put( DistributionType.POISSON, new Distribution( "poisson", 0 ) );
	}
	
	private final String name;
	/**
	 * Either 1 or 2, depending on the constructor used; it decides whether q is written into
	 * generated expressions.
	 */
	private final int numParameters;
	
	private final double defaultP;
	/**
	 * Used only by two-parameter instances; the one-parameter constructor sets it to 0, and the
	 * expressions built for those instances never include q.
	 */
	private final double defaultQ;
	
	private Distribution( final String name, final double defaultP ) {
		this.name = name;
		this.numParameters = 1;
		
		this.defaultP = defaultP;
		this.defaultQ = 0;
	}
	
	private Distribution( final String name, final double defaultP, final double defaultQ ) {
		this.name = name;
		this.numParameters = 2;
		
		this.defaultP = defaultP;
		this.defaultQ = defaultQ;
	}
	
	/**
	 * CDF of the receiver distribution.
	 */
	public final double cdf( final double x, final double p, final double q ) {
		// For a one-parameter distribution q is dropped, so a chisquare call cdf(3.0, 2.0, 5.0)
		// becomes "result=chisquarecdf(3.0,2.0)".
		if( numParameters == 1 ) {
			return Distribution.calculate( "result=" + name + "cdf(" + x + "," + p + ")" );
		} else {
			return Distribution.calculate( "result=" + name + "cdf(" + x + "," + p + "," + q + ")" );
		}
	}
	
	/**
	 * PDF of the receiver distribution.
	 */
	public final double pdf( final double x, final double p, final double q ) {
		if( numParameters == 1 ) {
			return Distribution.calculate( "result=" + name + "density(" + x + "," + p + ")" );
		} else {
			return Distribution.calculate( "result=" + name + "density(" + x + "," + p + "," + q + ")" );
		}
	}
	
	/**
	 * CDF of the receiver distribution.
	 * Null parameters will have the distribution default used instead.
	 */
	public double cdf( final double value, final Double p, final Double q ) {
		// Example: NORMAL.cdf(1.5, null, 2.0) takes p = 0.0 from the default and q = 2.0, then
		// resolves to the primitive overload because p1 and q1 are unboxed doubles.
		double p1 = defaultP;
		double q1 = defaultQ;
		if( p != null ) p1 = p.doubleValue();
		if( q != null ) q1 = q.doubleValue();
		
		return cdf( value, p1, q1 );
	}
	
	/**
	 * PDF of the receiver distribution.
	 * Null parameters will have the distribution default used instead.
	 */
	public double pdf( final double value, final Double p, final Double q ) {
		double p1 = defaultP;
		double q1 = defaultQ;
		if( p != null ) p1 = p.doubleValue();
		if( q != null ) q1 = q.doubleValue();
		
		return pdf( value, p1, q1 );
	}
	
	/**
	 * CDFINV of the receiver distribution.
	 */
	public final double cdfinv( final double alpha, final double p, final double q ) {
		if( numParameters == 1 ) {
			return Distribution.calculate( "result=" + name + "cdfinv(" + alpha + "," + p + ")" );
		} else {
			return Distribution.calculate( "result=" + name + "cdfinv(" + alpha + "," + p + "," + q + ")" );
		}
	}
	
	/**
	 * CDFINV of the receiver distribution.
	 * Null parameters will have the distribution default used instead.
	 */
	public double cdfinv( final double value, final Double p, final Double q ) {
		double p1 = defaultP;
		double q1 = defaultQ;
		if( p != null ) p1 = p.doubleValue();
		if( q != null ) q1 = q.doubleValue();
		
		return cdfinv( value, p1, q1 );
	}
	
	/**
	 * LOGGAMMA of the argument.
	 */
	public static double logGamma( final double value ) {
		// Calls the parser's lgamma function directly and does not depend on any instance.
		return Distribution.calculate("result=lgamma("+value+")");
	}
	
	private static double calculate( String s ) {
		Syntax syn = new SyntaxDefault();
		// Numbers are concatenated with Java's Double.toString, which uses '.' as the decimal
		// separator and may use exponent form such as 1.0E-5; the syntax locale is fixed to US
		// whatever the JVM default is.
		syn.setLocale(Locale.US);
	    Parser parser = Parser.getInstance( syn );
	    ParseTree compiled;
	    try {
		    // A malformed expression is rethrown unchecked, while an evaluation failure below
		    // yields NaN, so callers receive NaN only for execution errors.
		    compiled = parser.run(s);
	    }
	    catch( final SyntaxException e ) {
		    throw new RuntimeException( e );
	    }
	    Executer exe = new Executer(compiled, syn);
	    try {
	        Double value = (Double)exe.run();
	        return value.doubleValue();
	    }
	    catch(ExecException e) {
	        return Double.NaN;
	    }
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Returns the single-instance of a Distribution that matches the type passed in,
	 * or null if there is no Distribution that matches.
	 */
	public static Distribution forType( final DistributionType distribution ) {
		// A null type, or any type not registered in the static block, yields null.
		return (Distribution) distributionMap.get( distribution );
	}
}

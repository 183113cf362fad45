package com.qualara.gpl.syntax.primitive;

/**
 * A Dimension is a primitive type for the coordinate axes ("dim") used in a position element
 */
public class DimensionPrimitive extends Primitive implements Comparable
{
	// string
	private final String string;
	// dimensions
	private int[] dims;

	/**
	 * Used for tokens that are not integers, e.g. "1..1" yields an empty token.
	 */
	private static final String ILLEGAL_USAGE = "The required dim() parameter of reflect() takes integers seperated by periods (ex: \"1.1.1\")";
	private static final String ILLEGAL_DIMENSION = "The required dim() parameter must be a positive integer,  starting at 1";

	/**
	 * Not a total order: any other type always compares as smaller, and two dimensions with the
	 * same first value and the same length compare equal even if their later values differ.
	 */
	public int compareTo(Object o) 
	{
		if (!(o instanceof DimensionPrimitive))
		{
			return -1;
		}
		
		DimensionPrimitive q = (DimensionPrimitive) o;
		
		// With the same first value, longer wins, so "1.2" sorts before "1".
		if (dims[0] == q.dims[00])
		{
			// with equal first dimensions, longer dimensions are sorted before shorter ones
			return q.dims.length - dims.length;
		}
		
		// this makes comparison by first index work as expected
		return dims[0] - q.dims[0];
	}

	/**
	 * Creates a new dimension primitive with the specified string
	 * 
	 *  
	 * @param dimString should be an integer seperated by dots to include subdimensions
	 * @throws IllegalArgumentException
	 * 
	 * valid examples are:
	 * "1"
	 * "01"
	 * "1.1"
	 * "1.1.12"
	 * 
	 * invalid examples are:
	 * "1..1"
	 * "dim1"
	 * "dim 1"
	 * "\"2\""
	 * "\'2\'"
	 * "2 cyl"
	 * "1 col"
	 */
	public DimensionPrimitive(String dimString ) {
		// A NumberFormatException is rethrown unchanged; parse errors themselves become
		// IllegalArgumentException.
		try {
			if(!splitStringToDims(dimString) ){
				throw new IllegalArgumentException(ILLEGAL_DIMENSION);
			}
			string = dimString;
		} catch (NumberFormatException e) {
			throw e;
		}
	}
	
	public boolean isFacetSubdimension(){
		return dims.length > 1; 
	}

	/**
	 * The string is split on literal dots, e.g. "1.1.12" gives {1,1,12}; returns false on a zero
	 * or negative part.
	 */
	private boolean splitStringToDims( String dimString ) {
		String delims = "\\.";
		// String.split drops trailing empty tokens, so "1." parses as "1".
		String[] tokens = dimString.split( delims );
		dims = new int[tokens.length];
		int curDim;
		for ( int i = 0; i < tokens.length; i++ ) {
			try {
				curDim = Integer.parseInt( tokens[ i ] );
				if(curDim>0){
					dims[i] = curDim;
					}else{
					return false;
				}
			} catch ( NumberFormatException e ) {
				throw new IllegalArgumentException (ILLEGAL_USAGE);
			}
		}
				
		return true;
	}

	/**
	 * Creates a new dimension primitive object with integer representation
	 */

	public DimensionPrimitive( long dimInt ) throws NumberFormatException{
		this( String.valueOf( dimInt ) );
	}

	/**
	 * Returns the specified string
	 */
	public String toString() {
		return string;
	}

	public Integer getFirstDim() {
		if ( dims != null && dims.length > 0 )
			return new Integer( dims[ 0 ] );
		else
			return null;
	}

	public int hashCode() {
		return string.hashCode() + 3;
	}

	/**
	 * Equality uses the original string, so "01" and "1" differ here; use isSameDimension for
	 * numeric equality.
	 */
	public boolean equals( Object object ) {
		if ( !( object instanceof DimensionPrimitive ) )
			return false;
		DimensionPrimitive primitive = ( DimensionPrimitive ) object;
		return string.equals( primitive.string );
	}

	/**
	 * Returns true if the two nested dimensions are numerically the same They are not necessarily the same primitive
	 * objects, i.e. the dimension strings may be different, eg. "01" == "1"
	 */
	public boolean isSameDimension( DimensionPrimitive dp ) {
		if ( dp == null )
			return false;

		if ( dims.length != dp.dims.length )
			return false;

		for ( int i = 0; i < dims.length; i++ )
			if ( dims[ i ] != dp.dims[ i ] )
				return false;

		return true;
	}

	/**
	 * "1" gives 0 and "1.2" gives 1.
	 */
	public int getNestingLevel() {
		return dims.length - 1;
	}

	public boolean equals( long l )
	{
		// Compares text, so the value 1 does not equal "01".
		return String.valueOf( l ).equals( string );
	}
}

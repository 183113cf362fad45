package com.qualara.parser;

/**
 * Holds a single, shared missing-value setting for doubles, NaN by default.
 */
abstract class MV 
{
    private static final double defaultMissing = Double.NaN;
    private static double fMissingValue = defaultMissing;


	// a NaN missing value matches any NaN, otherwise exact equality is required
	static final boolean IsMissing (double d) 
	{
	  // A NaN setting cannot be tested with ==, since NaN never equals itself.
	  return ((Double.isNaN (fMissingValue)) ? 
		  		Double.isNaN (d) : 
					(d == fMissingValue));
	}
	
	
	
	static final double Missing() 
	{
	  return (fMissingValue);
	}
	
	
	
	static final void SetToDefault()
	{
	  fMissingValue = Double.NaN;
	}
	
	
	
	static final void SetMissing(double d)
	{
		fMissingValue = d;
	}
}

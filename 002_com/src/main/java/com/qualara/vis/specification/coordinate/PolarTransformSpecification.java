/*
 * Stores a polar transform's settings in the inherited attribute store: the direction as a
 * Boolean, and the start angle and number of cycles as doubles. Each constant is the key shared by
 * a getter and its matching setter, so changing one constant changes what both of them use.
 */
package com.qualara.vis.specification.coordinate;

public class PolarTransformSpecification extends CoordinateTransformSpecification
{
    private static final String COUNTER_CLOCKWISE = "counterClockwise";
	private static final String START_ANGLE = "startAngle";
	private static final String CYCLES = "cycles";
	
	public Boolean getCounterClockwise()
	{
		return getAttributeAsBoolean( COUNTER_CLOCKWISE );
	}
	
	public Double getCycles()
	{
		return getAttributeAsDouble( CYCLES);
	}

	public Double getStartAngle()
	{
		return getAttributeAsDouble( START_ANGLE );
	}
	
	public void setCounterClockwise( Boolean counterClockwise )
	{
		 setAttribute(COUNTER_CLOCKWISE, counterClockwise );
	}
	
	public void setCycles( Double cycles )
	{
		 setAttribute(CYCLES, cycles );
	}
	
	public void setStartAngle( Double startAngle )
	{
		 setAttribute(START_ANGLE, startAngle );
	}

	
}

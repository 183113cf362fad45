/*
 * Holds the settings of a region statistic as named attributes: enumerated choices for region
 * type, distribution and location, numeric parameters and flags, and cutpoints kept as a string.
 * Setters that have a range check it before storing and accept null; the others store whatever
 * they receive. Getters read each attribute back through the typed helpers of the superclass.
 */
package com.qualara.vis.specification.statistic;

public class RegionStatisticSpecification extends StatisticSpecification {

	private static final String REGION_TYPE = "regionType";
	/**
	 * This key is "distribution" and holds a DistributionType; the region model itself is kept
	 * under REGION_TYPE.
	 */
	private static final String MODEL = "distribution";
	private static final String LOCATION = "location";
	private static final String DEGREE = "degree";
	private static final String ALPHA = "alpha";
	private static final String SEGMENTS = "segments";
	private static final String DF1 = "df1";
	private static final String DF2 = "df2";
	private static final String CONDITIONALS = "numberConditionals";
	private static final String PREDICT_INDIVIDUALS = "predictIndividuals";
	private static final String CUTPOINTS = "cutPoints";
	private static final String BOUNDED = "bounded";
	private static final String INTERCEPT = "intercept";

	/**
	 * Allows 0 to 10 inclusive, so 8 is stored while 11 or -1 throws; null skips the check and is
	 * stored.
	 */
	public void setDegree( Integer degree ){
		if( degree != null && 
				(degree.intValue() < 0 || degree.intValue() > 10) ){
			throw new IllegalArgumentException( "The value for degree is " + degree + ", but is must be between 0 and" + "10 inclusive");
		}
		setAttribute( DEGREE, degree );
}

	public void setAlpha( Double alpha ){
		// Written as a negated open range, so NaN (for which every comparison is false) is
		// rejected along with 0, 1 and anything outside; 0.5 passes.
		if( alpha != null && !(alpha > 0 && alpha < 1) ){
			throw new IllegalArgumentException( "The value for alpha is " + alpha + ", but it must be between 0 and 1" );
		}
		setAttribute( ALPHA, alpha );
	}

	public void setSegments( Integer segments ){
		if( segments != null && segments.intValue() <= 0 ){
			throw new IllegalArgumentException( "The value for segments is " + segments + ", but it must be greater" + "than 0");
		}
		setAttribute( SEGMENTS, segments );
	}

	public Double getAlpha() {
		return getAttributeAsDouble(ALPHA);
	}
	public Boolean getBounded() {
		return getAttributeAsBoolean(BOUNDED);
	}

	public Integer getNumberConditionals() {
		return getAttributeAsInt(CONDITIONALS);
	}

	public double[] getCutpoints() {
		return parseStringToDoubleArray(getAttributeAsString(CUTPOINTS));
	}

	public Integer getDegree() {
		return getAttributeAsInt(DEGREE);
	}

	public Double getDf1() {
		return getAttributeAsDouble(DF1);
	}

	public Double getDf2() {
		return getAttributeAsDouble(DF2);
	}

	public DistributionType getDistribution() {
		return getAttributeAsEnumerated(MODEL, DistributionType.class);
	}

	public RegionLocationType getLocation() {
		return getAttributeAsEnumerated(LOCATION, RegionLocationType.class);
	}

	public Boolean getPredictIndividuals() {
		return getAttributeAsBoolean(PREDICT_INDIVIDUALS);
	}

	public RegionModelType getRegionType() {
		return getAttributeAsEnumerated(REGION_TYPE, RegionModelType.class);
	}

	public Integer getSegments() {
		return getAttributeAsInt(SEGMENTS);
	}

	public void setBounded( Boolean bounded ) {
		setAttribute( BOUNDED, bounded);
	}

	/**
	 * Allows 0, 1 or 2 conditionals; null is stored without a check.
	 */
	public void setNumberConditionals( Integer conditionals) {
		if(conditionals != null &&
				(conditionals.intValue() < 0 || conditionals.intValue() > 2)){
			throw new IllegalArgumentException("The value for conditionals was " + conditionals + ", but it should" 
					+ "have been between 0 and 2 inclusive");
		}
		setAttribute(CONDITIONALS, conditionals);
	}

	/**
	 * The array is stored as one string, and getCutpoints parses it back, so the values pass
	 * through that text form.
	 */
	public void setCutpoints(double[] cutpoints) {
		setAttribute(CUTPOINTS, parseDoubleArrayToString(cutpoints));
	}

	public void setDf1(Double df1) {
		// As with alpha, the form !(df1 > 0) rejects zero, negatives and NaN.
		if(df1 != null&& !(df1 > 0)){
			throw new IllegalArgumentException("The value for df1 was " + df1 + ", but it must be greater then 0");
		}
		setAttribute(DF1, df1);
	}

	public void setDf2(Double df2) {
		if(df2 != null && !(df2 > 0)){
			throw new IllegalArgumentException("The value for df2 was " + df2 + ", but it must be greater then 0");
		}
		setAttribute(DF2, df2);
	}

	public void setDistribution( DistributionType model) {
		setAttribute(MODEL, model);
	}

	public void setLocation(RegionLocationType location) {
		setAttribute(LOCATION, location);
	}

	public void setPredictIndividuals(Boolean predict) {
		setAttribute(PREDICT_INDIVIDUALS, predict);
	}

	/**
	 * The argument is a RegionModelType and goes under the regionType key, which getRegionType
	 * reads back.
	 */
	public void setRegionType(RegionModelType distribution) {
		setAttribute(REGION_TYPE, distribution);
        }

	/**
	 * The intercept is stored without any range check.
	 */
	public void setIntercept(Double intercept) {
		setAttribute(INTERCEPT, intercept);
	}

	public Double getIntercept() {
		return getAttributeAsDouble(INTERCEPT);
		}
}

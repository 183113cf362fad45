/*
 * Holds the settings of a smoothing statistic as named attributes in the inherited attribute
 * store, with a typed getter and setter for each key. The method attribute controls degree.
 * setMethod stores degree 3 for POLYNOMIAL and drops it for any other method, and setDegree checks
 * a new degree against the current method, so set the method before any explicit degree. The
 * numeric setters throw IllegalArgumentException on out-of-range values before storing them, and
 * null skips those checks.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.exception.SpecificationException;

/**
 * This class contains the specification data for a smooth statistic.
 * 
 */
public class SmoothStatisticSpecification extends StatisticSpecification {

	private static final String SPIKES = "spikes"; //$NON-NLS-1$
	private static final String METHOD = "method"; //$NON-NLS-1$
	private static final String KERNEL = "kernel"; //$NON-NLS-1$
	private static final String WINDOW = "window"; //$NON-NLS-1$
	private static final String DEGREE = "degree"; //$NON-NLS-1$
	private static final String NEIGHBORS = "neighbors"; //$NON-NLS-1$
	private static final String ROBUST = "robust"; //$NON-NLS-1$
  private static final String SEGMENTS = "segments" ; //$NON-NLS-1$
  private static final String PROPORTION = "proportion" ; //$NON-NLS-1$
  private static final String BANDWIDTH = "bandwidth" ; //$NON-NLS-1$
  private static final String BOUNDED = "bounded" ; //$NON-NLS-1$
  private static final String MARRON = "marron" ; //$NON-NLS-1$
  private static final String FIRSTSTEP = "firstStep" ; //$NON-NLS-1$
  private static final String GRIDDED = "gridded" ; //$NON-NLS-1$
  private static final String CUTPOINTS = "cutpoints" ; //$NON-NLS-1$
  private static final String INTERCEPT = "intercept" ; //$NON-NLS-1$
  
  /**
	 * Create a new SmoothStatisticSpecification instance for the LINEAR method.
	 */
	public SmoothStatisticSpecification() {
		// The default goes through the model constructor, so a new instance starts with method
		// LINEAR and no degree.
		this(SmoothMethodType.LINEAR);
	}

	/**
	 * Create a new SmoothStatisticSpecification instance for the supplied smooth model.
	 * 
	 * @param model
	 */
	public SmoothStatisticSpecification(SmoothMethodType model) {
		// The next line dereferences model, so this constructor needs a non-null model, unlike a
		// later call to setMethod.
		setMethod(model);
		if (model.equals(SmoothMethodType.POLYNOMIAL))
			setDegree(new Integer(3));
	}

	/**
	 * Stores the method and then resets degree to match it: POLYNOMIAL gets 3, and any other
	 * value, null included, removes the degree. A degree set earlier therefore never survives a
	 * method change.
	 */
	public final void setMethod(SmoothMethodType model) {
		setAttribute(METHOD, model);
		if (model != null && model.equals(SmoothMethodType.POLYNOMIAL))
			setDegree(new Integer(3));
		else
			removeAttribute(DEGREE);
	}

	/**
	 * Null removes the degree. Otherwise the value must lie in 0..10 inclusive, and it is then
	 * checked against the method: LINEAR needs 1, QUADRATIC 2 and CUBIC 3, while any other method
	 * or a null method accepts any in-range value. For example, under LINEAR the value 2 passes
	 * the range test but throws SpecificationException.
	 */
	public final void setDegree(Integer degree) {

		if (degree == null) {
			removeAttribute(DEGREE);
		} else {
			if (degree.intValue() < 0 || degree.intValue() > 10)
				throw new IllegalArgumentException("The value for degree is "
						+ degree + ", but is must be between " + "0 and"
						+ "10 inclusive");
			setAttribute(DEGREE, degree);
			if (getMethod() == SmoothMethodType.LINEAR
					&& degree.intValue() != 1)
				throw new SpecificationException(
						"Linear model inconsistent with degree = " + degree);
			if (getMethod() == SmoothMethodType.QUADRATIC
					&& degree.intValue() != 2)
				throw new SpecificationException(
						"Quadratic model inconsistent with degree = " + degree);
			if (getMethod() == SmoothMethodType.CUBIC
					&& degree.intValue() != 3)
				throw new SpecificationException(
						"Cubic model inconsistent with degree = " + degree);
		}
	}

  /**
   * Each getter converts the stored attribute to its wrapper or enum type, and the tests expect an
   * unset attribute to read back as null.
   */
  public Double getBandwidth() {
    return getAttributeAsDouble(BANDWIDTH) ;
  }


  public Boolean getBounded() {
    return getAttributeAsBoolean(BOUNDED) ;
  }


  /**
   * Cutpoints live as the single string made by parseDoubleArrayToString, and this getter parses
   * that string back into an array.
   */
  public double[] getCutpoints() {
    return parseStringToDoubleArray( getAttributeAsString(CUTPOINTS)) ;
  }


  public Integer getDegree() {
    return getAttributeAsInt(DEGREE) ;
  }


  public Boolean getFirstStep() {
    return getAttributeAsBoolean(FIRSTSTEP) ;
  }


  public Boolean getGridded() {
    return getAttributeAsBoolean(GRIDDED) ;
  }


  public KernelType getKernel() {
  	return this.getAttributeAsEnumerated(KERNEL, KernelType.class);
  }
  

  public Boolean getMarron() {
    return getAttributeAsBoolean(MARRON) ;
  }


  public SmoothMethodType getMethod() {
  	return getAttributeAsEnumerated(METHOD, SmoothMethodType.class);
  }


  public Integer getNeighbors() {
    return getAttributeAsInt(NEIGHBORS) ;
  }


  public Double getProportion() {
    return getAttributeAsDouble(PROPORTION) ;
  }


  public RobustType getRobust() {
  	return getAttributeAsEnumerated(ROBUST, RobustType.class);
  }


  public Integer getSegments() {
    return getAttributeAsInt(SEGMENTS) ;
  }


  public Boolean getSpikes() {
    return getAttributeAsBoolean(SPIKES) ;
  }


  public WindowType getWindowType() {
  	return getAttributeAsEnumerated(WINDOW, WindowType.class);
  }


  /**
   * The negated test !(x > 0.0) rejects zero, negatives and NaN, because every comparison with NaN
   * is false. So -2.0 fails and 22.0 passes.
   */
  public void setBandwidth(Double bandwidth) {
		if (bandwidth != null && !(bandwidth.doubleValue() > 0.0))
			throw new IllegalArgumentException("The value for bandwidth is "
					+ bandwidth + ", but it must be greater" + "than 0");
    setAttribute(BANDWIDTH, bandwidth) ;
  }


  public void setBounded(Boolean bounded) {
    setAttribute(BOUNDED, bounded) ;
  }


  public void setCutpoints(double [] cutpoints) {
    setAttribute(CUTPOINTS, parseDoubleArrayToString(cutpoints));
  }



  public void setFirstStep(Boolean firstStep) {
    setAttribute(FIRSTSTEP, firstStep) ;
  }


  public void setGridded(Boolean gridded) {
    setAttribute(GRIDDED, gridded) ;
  }


  public void setKernel(KernelType kernel) {
  	setAttribute(KERNEL, kernel);
  }



  public void setMarron(Boolean marron) {
    setAttribute(MARRON, marron) ;
  }


  /**
   * Zero and negative counts throw, any positive count is stored, and null skips the check.
   */
  public void setNeighbors(Integer neighbors) {
		if (neighbors != null && neighbors.intValue() <= 0)
			throw new IllegalArgumentException("The value for neighbors is "
					+ neighbors + ", but it must be between " + "0 and 1");
    setAttribute(NEIGHBORS, neighbors) ;
  }


  /**
   * The inclusive 0..1 range is written as a negated test, so NaN is rejected too. So 0.46 passes
   * and 22.5 fails.
   */
  public void setProportion(Double proportion) {
		if (proportion != null
				&& !(proportion.doubleValue() >= 0.0 && proportion.doubleValue() <= 1.0))
			throw new IllegalArgumentException("The value for proportion is "
					+ proportion + ", but it must be between "
					+ "0 and 1 inclusive");   
    setAttribute(PROPORTION, proportion) ;
  }


  public void setRobust(RobustType robustType) {
		setAttribute(ROBUST, robustType);
  }


  /**
   * Same rule as neighbors: only positive values are accepted, and null skips the check.
   */
  public void setSegments(Integer segments) {
		if (segments != null && segments.intValue() <= 0)
			throw new IllegalArgumentException("The value for segments is "
					+ segments + ", but it must be greater" + "than 0");   
    setAttribute(SEGMENTS, segments) ;
  }


  public void setSpikes(Boolean spikes) {
    setAttribute(SPIKES, spikes) ;
  }


  public void setWindowType(WindowType windowType) {
  	setAttribute(WINDOW, windowType);
  }

  /**
   * Intercept has no range check, so any Double is stored.
   */
  public void setIntercept(Double intercept) {
    setAttribute(INTERCEPT, intercept) ;
  }  
  
  public Double getIntercept() {
    return getAttributeAsDouble(INTERCEPT) ;
  }  

}

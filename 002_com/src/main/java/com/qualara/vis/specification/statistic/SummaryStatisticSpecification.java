/*
 * Holds the settings of a summary statistic as named attributes, each read and written through a
 * typed getter and setter that share one key. None of the setters checks its value, so each
 * argument goes straight to setAttribute. A new instance starts with method MEAN unless a method
 * is passed in.
 */
package com.qualara.vis.specification.statistic;

/**
 * This summary statistic can be used to request that summary values
 * be computed for graphed data objects.  
 *
 */
public class SummaryStatisticSpecification extends StatisticSpecification {

  private static final String METHOD = "method" ;
  private static final String PERCENT = "percent" ;
  /**
   * The key differs from the constant's name: getBase and setBase read and write "summaryBase".
   */
  private static final String PERCENTAGE_BASE = "summaryBase" ;
  private static final String SUMMARY_ACROSS_PANELS = "summaryAcrossPanels" ;
  private static final String CONVERT_INTERVAL_TO_SINGLE_VALUE = "convertIntervalToSingleValue";
  private static final String SUMMARY_INDEX = "summaryIndex";
  private static final String AUGMENT = "augment" ;
  private static final String MULTIPLE = "multiple" ;

	
	public SummaryStatisticSpecification() {
		this(SummaryType.MEAN);
	}
	
  public SummaryStatisticSpecification(SummaryType method) {
    setMethod(method);
  }


  public SummaryBaseType getBase() {
    return getAttributeAsEnumerated(PERCENTAGE_BASE, SummaryBaseType.class);
  }



  public void setBase(SummaryBaseType summaryBase) {
    setAttribute(PERCENTAGE_BASE, summaryBase);
  }


  public Boolean getConvertIntervalToSingleValue() {
    return getAttributeAsBoolean(CONVERT_INTERVAL_TO_SINGLE_VALUE) ;
  }



  public void setConvertIntervalToSingleValue(Boolean convertInterval) {
    setAttribute(CONVERT_INTERVAL_TO_SINGLE_VALUE, convertInterval) ;
  }


  public SummaryType getMethod() {
  	return getAttributeAsEnumerated(METHOD, SummaryType.class);
  }
  
  public void setMethod(SummaryType method) {
  	setAttribute(METHOD, method);
  }



  public Double getPercent() {
    return getAttributeAsDouble(PERCENT) ;
  }


  /**
   * Unlike the smooth statistic's numeric setters, this accepts any Double, negatives included.
   */
  public void setPercent(Double percent) {
    setAttribute(PERCENT, percent) ;
  }


  public Boolean getSummarizeAcrossPanels() {
    return getAttributeAsBoolean(SUMMARY_ACROSS_PANELS) ;
  }



  public void setSummarizeAcrossPanels(Boolean acrossPanels) {
    setAttribute(SUMMARY_ACROSS_PANELS, acrossPanels) ;
  }



  /**
   * Despite the method names, this value is kept under its own summaryIndex key and is independent
   * of the base attribute.
   */
  public Integer getSummaryBaseIndex() {
    return getAttributeAsInt(SUMMARY_INDEX) ;
  }
  

  public void setSummaryBaseIndex(Integer index) {
    setAttribute(SUMMARY_INDEX, index) ;
  }

  public void setAugment(AugmentType augment) {
    setAttribute(AUGMENT, augment) ;
  }
  
  public AugmentType getAugment() {
    return getAttributeAsEnumerated(AUGMENT, AugmentType.class) ;
  }
 
  public Double getMultiple() {
    return getAttributeAsDouble(MULTIPLE);
  }
  
  public void setMultiple(Double multiple) {
    setAttribute(MULTIPLE, multiple);
  }
  
  
}

package com.qualara.vis.specification.statistic;

/**
  *
  *  This statistic is used to place cases in bins, which can later be used
  *  to render a histogram.
  */


public class HistogramStatisticSpecification extends StatisticSpecification {

   private static final String START = "start";
   private static final String BINWIDTH = "binWidth";
   private static final String BINCOUNT = "binCount";
   private static final String FACETS_SHARE = "facetsShare";

   /**
    * Indicates the width of each bin. The default is determined by the type of data.
    *
    * @return the width of bins in the underlying dataset.
    */
   public Double getBinWidth() {
      return getAttributeAsDouble(BINWIDTH);
   }

   /**
    * Indicates whether all facets/panels that use this statistic share the same bin width.
    *
    * @return 'true' or 'false' for indicating whether all facets/panels share same bin width.
    */
   public Boolean getFacetsShare() {  /*this property only has an impact with facets*/
      return getAttributeAsBoolean(FACETS_SHARE);
   }

   /**
    * Indicates the value where a bin begins. The default is determined by the type of data.
    *
    * @return data value of bin starting location in the underlying dataset; default bin starting location .
    */
   public String getStart() {
      return getAttributeAsString(START);
   }

   /**
    * Sets the width of each bin.
    *
    * @param binWidth Defines the binwidth for this statistic
    */
   public void setBinWidth(Double binWidth) {
      setAttribute(BINWIDTH, binWidth);
      removeAttribute(BINCOUNT);
      if ((binWidth != null) && (binWidth <= 0.0)) {
          throw new IllegalArgumentException("binWidth is " + binWidth+", 'binwidth' must be greater than 0.");
      }
   }

   /**
    * Sets whether all facets/panels share the same bin width.
    *
    * @param share Indicates whether all facets/panels that use this statistic share the same bin width.
    */
   public void setFacetsShare(Boolean share) { /* this property only has an impact with facets */
      setAttribute(FACETS_SHARE, share);
   }

   /**
    * Modifies the number of bins.
    *
    * @param numberBins Defines the number of bins for the given data.
    */
   public void setBinCount(Integer numberBins) {
      setAttribute(BINCOUNT, numberBins);
      removeAttribute(BINWIDTH);
      if ((numberBins != null) && numberBins <= 0.0) {
         throw new IllegalArgumentException("binCount is " + numberBins+", 'bins' must be greater than 0.");
      }
   }

   /**
    * Gets the number of bins for the data. The default is determined by the type of data.
    *
    * @return Number of bins for this histogram.
    */
   public Integer getBinCount() {
      return getAttributeAsInt(BINCOUNT);
   }

   /**
    * Sets the starting bin value for the histogram based on a DataValue as a string.
    *
    * @param value starting bin value as a string
    */
   public void setBinStart(String value) {
      setAttribute(START, value);
   }
}

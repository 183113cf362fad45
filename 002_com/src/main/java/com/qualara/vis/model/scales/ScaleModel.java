package com.qualara.vis.model.scales;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.StackedDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.statistics.AttachStatistic;
import com.qualara.vis.model.statistics.FunctionalIdentity;
import com.qualara.vis.model.statistics.GraphLayoutStatistic;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.MapPositionStatistic;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.summary.CountTrue;
import com.qualara.vis.model.statistics.summary.FractionTrue;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class contains the specifications needed to create a Scale.
 */
public class ScaleModel {
   
   /**
    * A one-category linear scale with zero margins, exact bounds and the special flag set. It is
    * not clustered and not inverted.
    */
   public static Scale makeSingleton(String xlabel, Locale locale) throws VisualizationException {
      return new Scale(ScaleMethodFactory.makeLinear(), DataAccess.makeCategoricalScaleDataAccess(Collections.singleton(xlabel), new Format(locale)), 0,0, null, NiceRange.EXACT, NiceRange.EXACT, true, false, false);
   }
    
   private static boolean isIdentity(PositionStatistic positionStatistic) {
      return (positionStatistic instanceof Identity || positionStatistic instanceof FunctionalIdentity);
   }
   
   private List owners = new LinkedList();
   
   private Double base; // For Logarithmic method
   private boolean clustered;
   private List<String> categories = null;
   private DistributionType distribution;
   private Double distributionParameter;
   private Double distributionParameter2;
   private boolean facetsShare = false;
   private boolean inverted = false;
   private Length lowerMargin = Length.ZERO;
   private NiceRange.MappingMethod lowerMapping = null;
   private ScaleMethodType method;
   private String origin = null;
   private Format outputFormat;
   private Range range = null;
   private Format rangeDateFormat;
   private float size100percent = 400;
   private boolean sameRatio = false;
   private boolean unionDomain = false;
   private Length upperMargin = Length.ZERO;
   private NiceRange.MappingMethod upperMapping = null;
   
   
   public List getOwners() {
      return owners;
   }
   public void addOwner(ScaleSystemManager owner) {
      owners.add(owner);
   }
    
   /**
    * Appears in the Base property of log methods
    */
   public void setBase(Double base) {
      this.base = base;
   }
    
   /**
    * Tells the system that the scale must consist of the given categories.
    * Cannot be specified in conjunction with a range.
    */
   public void setCategories(List categories) {
      // Categories and a range are mutually exclusive. This is checked only when assertions are
      // enabled.
      assert(range == null);
      this.categories = categories;
   }

   /**
    * Specify whether the graphic is treated as a cluster graph.
    * 
    * @param clustered true if cluster graph, false otherwise
    */
   public void setClustered(boolean clustered) {
      this.clustered = clustered;
   }
    
   /**
    * What sort of distribution to use along the scale
    */
   public void setDistribution(DistributionType distribution) {
      this.distribution = distribution;
   }
    
   public void setDistributionParameter(Double distributionParameter) {
      this.distributionParameter = distributionParameter;
   }
    
   public void setDistributionParameter2(Double distributionParameter2) {
      this.distributionParameter2 = distributionParameter2;
   }
    
   /**
    * Specify whether this scale should go from 0 at the minimum to 1 at the maximum ("normal")
    * or vice versa
    */
   public void setInverted(boolean invert) {
      this.inverted = invert;
   }
    
   public void setLabelFormat(Format format) {
      outputFormat = format;
   }
    
   /**
    * Specify how the lower bound should be adjusted to be "nice"
    */
    
   public void setLowerMapping(NiceRange.MappingMethod lowerMapping) {
      this.lowerMapping = lowerMapping;
   }
    
   public void setLowerMargin(Length margin) {
      this.lowerMargin = margin;
   }
    
   /**
    * Specifies the scale method for this scale.  e.g. linear, logarithmic
    */
   public void setMethod(ScaleMethodType method) {
      this.method = method;
   }
    
   /**
    * Specify the value where lines from the axis should cross.
    * e.g., with Bar Charts (so that they go to 0, even if 0 is
    * not one of the range bounds)
    */
   public void setOrigin(String origin) {
      this.origin = origin;
   }
    
   /**
    * Specify the minimum and maximum values of the scale.
    * Cannot be specified in conjunction with a category list.
    */
   public void setRange(Range range) {
      assert(categories == null); // can only specify one range or category list
      this.range = range;
   }

   public void setRangeForDateSpec(Range range, Format format) {
      // The range is stored in this format's double encoding and is converted later through
      // getRangeForDateFormat.
      assert format != null;  // can't create date range without format
      rangeDateFormat = format;
      setRange(range);  
   }
   
   /**
    * Converts the stored range through Date values, from the rangeDateFormat encoding into the
    * given format's encoding. It reads both range and rangeDateFormat, so it is only reached after
    * setRangeForDateSpec.
    */
   private Range getRangeForDateFormat(Format format) {
      Date lowerDate = rangeDateFormat.doubleToDate(range.getMin());
      Date upperDate = rangeDateFormat.doubleToDate(range.getMax());
      return new Range(format.dateToDouble(lowerDate), format.dateToDouble(upperDate));
   }

   /**
    * Specify whether this scale is shared between multiple facets.
    */
    
   public void setSharedScale(boolean facetsShareSameScale) {
      this.facetsShare = facetsShareSameScale;
   }
    
   public void setSize100percent(float f) {
       size100percent = f;
   }
    
   /**
    * True if the ranges derived from the data and statistics should be included in 
    * the range of the final scale.
    */
    
   public void setUnionDomain(boolean unionDomain) {
      this.unionDomain = unionDomain;
   }
    
   /**
    * Specify how the upper bound should be adjusted to be "nice"
    */
   public void setUpperMapping(NiceRange.MappingMethod upperMapping) {
      this.upperMapping = upperMapping;
   }
    
   public void setUpperMargin(Length margin) {
      this.upperMargin = margin;
   }

   /**
    * Create a scale for a statistic.
    * 
    * @param varset data of the statistic results
    * @param scaleDimension dimension that the scale contains
    * @param positionStatistic statistic creating the scale data
    * @return a scale for the facet
    */
   public Scale createPositionScaleForStatistic(VarSet varset, int scaleDimension, PositionStatistic positionStatistic) throws VisualizationException {
      Format formatSpecification = getFormatSpecification(varset, scaleDimension, positionStatistic);
      ScaleMethod scaleMethod = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);
      DataAccess dataAccess = createDataAccess(varset, scaleDimension, formatSpecification, positionStatistic);
      // The default mapping is used only when no explicit mapping has been set.
      NiceRange.MappingMethod lowerMapping = getLowerMapping(NiceRange.NICE);
      NiceRange.MappingMethod upperMapping = getUpperMapping(NiceRange.NICE);
      boolean special = isSpecial(varset, scaleDimension, positionStatistic);
      return new Scale(scaleMethod, dataAccess, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerMapping, upperMapping, special, clustered, inverted);
   }

   /**
    * Create a scale for a graphic renderer.
    * 
    * @param varset data specifying the scale
    * @param scaleDimension dimension that the scale contains
    * @param resultDomain results of the renderer specification
    * @param formatSpecification format of the data within the scale
    * @param forceNumeric treat the data as numeric even if it would be a category scale
    * @return a scale for the facet
    */
   public Scale createRendererScale(VarSet varset, int scaleDimension, ResultDomain resultDomain, Format formatSpecification, boolean forceNumeric) throws VisualizationException {
      ScaleMethod scaleMethod = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);
      DataAccess dataAccess = createDataAccess(varset, scaleDimension, formatSpecification, resultDomain, forceNumeric);
      
      NiceRange.MappingMethod lowerMapping;
      NiceRange.MappingMethod upperMapping;
      // Categorical axes keep exact bounds by default, and numeric axes are rounded to nice
      // values. An explicit mapping set on the model overrides either.
      if (varset.isCategorical(scaleDimension)) {
         lowerMapping = getLowerMapping(NiceRange.EXACT);
         upperMapping = getUpperMapping(NiceRange.EXACT);
      } else {
         lowerMapping = getLowerMapping(NiceRange.NICE);
         upperMapping = getUpperMapping(NiceRange.NICE);
      }
      
      // special if the varset data is special
      VarSetInfo info = varset.getInfo();
      boolean special = info.getDimensionData(scaleDimension).isSpecial();
      return new Scale(scaleMethod, dataAccess, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerMapping, upperMapping, special, clustered, inverted);
   }

   /**
    * Creates the specified scale for the facet using the ranges and categories provided by a renderer.
    * 
    * @param varset data of the scale
    * @param scaleDimension dimension that the scale contains
    * @param positionStatistic statistic creating the scale data
    * @param isStacked whether the plot is stacked or not
    * @param ranges results of the renderer containing the ranges
    * @return a scale for the facet
    */
   public Scale createScaleFromRanges(VarSet varset, int scaleDimension, PositionStatistic positionStatistic, boolean isStacked, ResultDomain [] ranges) throws VisualizationException {
      Format formatSpecification = getFormatSpecification(varset, scaleDimension, positionStatistic);
      // Stacked date axes are rejected before any scale work is done.
      if (isStacked && formatSpecification.getDateTimeType() != null) {
         throw new StackedDateException();
      }
      ScaleMethod scaleMethod = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);
      DataAccess dataAccess = createDataAccess(varset, scaleDimension, formatSpecification, ranges, !isNumeric(varset, scaleDimension, positionStatistic), positionStatistic);
      // A stacked scale keeps its lower bound exact by default, so stacks start at the true base.
      // The upper bound is still rounded to a nice value. An explicit lower mapping overrides
      // this.
      NiceRange.MappingMethod lowerMapping = getLowerMapping(isStacked ? NiceRange.EXACT : NiceRange.NICE);
      NiceRange.MappingMethod upperMapping = getUpperMapping(NiceRange.NICE);
      boolean special = isSpecial(varset, scaleDimension, positionStatistic);
      return new Scale(scaleMethod, dataAccess, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerMapping, upperMapping, special, clustered, inverted);
   }
    
   public boolean doFacetsShareScale() {
      return facetsShare;
   }

   /**
    * Determine the format specification for the scale labels.
    * 
    * @param varset data for the scale
    * @param dim index of the scale axis
    * @param positionStatistic calculated scale data
    * @return format for scale labels
    */
   public Format getFormatSpecification(VarSet varset, int dim, PositionStatistic positionStatistic) throws VisualizationException {
      Format varsetFormatSpecification = varset.getFormat(dim);
      if (outputFormat == null) {
         // A category variable shown on a numeric axis gets a plain locale format, so labels are
         // not formatted as categories.
         if (isNumeric(varset, dim, positionStatistic) && varset.isCategorical(dim)) {
            // numeric scale of a category variable, so the scale is created in numeric space
            return new Format(varsetFormatSpecification.getLocale());
         }
         return varsetFormatSpecification;
      } else {
         // A date output format is synchronised with the varset format before it is returned, so
         // both share the same date encoding.
         if (outputFormat.getDateTimeType() != null) {
            outputFormat.ensureDatesSynched(varsetFormatSpecification);
         }
         return outputFormat;
      }
   }

   /**
    * Generate text describing the scale model.
    *
    * @return string describing the scale model
    */
   @Override
   public String toString() {
      return "ScaleSpecification{" +
              "lowerMapping=" + lowerMapping +
              ", upperMapping=" + upperMapping +
              ", range=" + range +
              ", rangeDateFormat=" + rangeDateFormat +
              ", categories=" + categories +
              ", lowerMargin=" + lowerMargin +
              ", upperMargin=" + upperMargin +
              ", outputFormat=" + outputFormat +
              ", sameRatio=" + sameRatio +
              ", inverted=" + inverted +
              ", origin='" + origin + '\'' +
              ", facetsShare=" + facetsShare +
              ", unionDomain=" + unionDomain +
              ", method=" + method +
              ", base=" + base +
              ", distribution=" + distribution +
              ", distributionParameter=" + distributionParameter +
              ", distributionParameter2=" + distributionParameter2 +
              '}';
   }

   /**
    * Create a DataAccess for the scale given the information specified by a position statistic.
    * <p>
    * A position statistic creates positions for the axis. 
    * 
    */
   private DataAccess createDataAccess(VarSet varset, int scaleDimension, Format formatSpecification, PositionStatistic positionStatistic) throws IncompatibleDomainException {
      boolean numericData = isNumeric(varset, scaleDimension, positionStatistic);
      boolean special = isSpecial(varset, scaleDimension, positionStatistic);
      // Special dimensions skip both compatibility checks, so they may carry explicit categories
      // on a numeric axis, or a range on a categorical one.
      if (!special && numericData && categories != null) {
         String varsetName = varset.getInfo().getDimensionData(scaleDimension).getName();
         throw new IncompatibleDomainException(varsetName, null, false, true);
      } else if (!special && !numericData && range != null && range.getRange() > 0) {
         String varsetName = varset.getInfo().getDimensionData(scaleDimension).getName();
         throw new IncompatibleDomainException(varsetName, null, true, false);
      }
      
      if (numericData) {
         // An empty varset gives an empty data range instead of querying its bounds.
         Range rawRange = varset.isEmpty() ? Range.EMPTY : varset.getBounds(scaleDimension);
         Range range = getScaleRange(rawRange, formatSpecification, positionStatistic);
         // Both branches build the same accessors, so a map position statistic is handled like any
         // other here.
         if (positionStatistic != null && positionStatistic instanceof MapPositionStatistic) {
            if (formatSpecification.getDateTimeType() != null) {
               return DataAccess.makeDateScaleDataAccess(range, rawRange, formatSpecification);
            } else {
               return DataAccess.makeNumericScaleDataAccess(range, rawRange, formatSpecification);
            }
         } else {
            if (formatSpecification.getDateTimeType() != null) {
               return DataAccess.makeDateScaleDataAccess(range, rawRange, formatSpecification);
            } else {
               return DataAccess.makeNumericScaleDataAccess(range, rawRange, formatSpecification);
            }
         }
      } else {  // categorical data
         return DataAccess.makeCategoricalScaleDataAccess(getCategories(varset, scaleDimension), formatSpecification);
      }
   }

   /**
    * Picks the range the scale spans. Without an explicit range, the data bounds are used as they
    * are. The one exception is a graph layout whose initial child is of type DATA, which always
    * spans 0 to 1.
    */
   private Range getScaleRange(Range dataRange, Format formatSpecification, PositionStatistic positionStatistic) {
      Range result;
      if (range == null) {
         if (positionStatistic instanceof GraphLayoutStatistic) {
            GraphLayoutStatistic graphLayoutStatistic = (GraphLayoutStatistic) positionStatistic;
            if (graphLayoutStatistic.getSpecification().getInitialLayoutChild().getType() == GraphLayoutType.DATA) {
               result = new Range(0.0, 1.0);
            } else {
               result = dataRange;
            }
         } else {
            result = dataRange;
         }
      } else {
         // A date range is stored as doubles in the encoding of rangeDateFormat, so it is
         // converted into the encoding of the label format before it is compared with data bounds.
         Range definedRange = rangeDateFormat != null ? getRangeForDateFormat(formatSpecification) : range;
         // The union is taken before the NaN bounds are filled, so the data range takes part in
         // the union as well.
         if (unionDomain) {
            definedRange = definedRange.union(dataRange);
         }
         // A NaN bound in a specified range means that end is left open and is taken from the
         // data. For example, a specified range (NaN, 100) with data 5..80 gives 5..100.
         if (Double.isNaN(definedRange.getMin())) {
            definedRange = new Range(dataRange.getMin(), definedRange.getMax());
         }
         if (Double.isNaN(definedRange.getMax())) {
            definedRange = new Range(definedRange.getMin(), dataRange.getMax());
         }
         result = definedRange;
      }
      return result;
   }

   /**
    * Create a scale data access that uses a renderer statistic as the primary source of the ranges and categories.
    * 
    * @param varset data used to render the scale
    * @param varsetIndex index of the varset dimension to use the scale
    * @param format for the scale
    * @param ranges values for each of the dimensions of the varset
    * @param isNumeric if true, then categories are used, otherwise data is treated as numeric
    * @param positionStatistic position statistic from which the scale was created
    * @return scale with information from the position statistic in the ranges
    */
   private DataAccess createDataAccess(VarSet varset, int varsetIndex, Format format, ResultDomain[] ranges,
                                       boolean isNumeric, PositionStatistic positionStatistic) {
      // The ranges array is indexed by the coordinate position of the dimension, not by the varset
      // dimension index.
      int dim = varset.getInfo().getPurposeDimension(Purpose.COORDINATE, varsetIndex);
      
      // With no explicit range, the scale becomes categorical if categories were set or the caller
      // flags the axis as categorical. An explicit range always leads to the numeric or date
      // branch below.
      if (range == null && (categories != null || isNumeric)) {
         List<String> categories = getCategories(varset, varsetIndex);
         Set<Double> allCategories = null;
         // A result domain's category set is used only when no categories were set explicitly, so
         // explicit categories always win.
         if (ranges[dim] != null) {
            allCategories = ranges[dim].getCategories();
            // If categories were specified explicitly, do NOT ask the model for a category set in the result domain
            if (allCategories != null && this.categories == null) {
                return DataAccess.makeCategoricalScaleDataAccess(categories, format, allCategories);
            }
         }
         return DataAccess.makeCategoricalScaleDataAccess(categories, format);
      }
      
      Range rawRange;
      // If the renderer gave no range for this coordinate, the raw range falls back to the varset
      // bounds.
      if (ranges[dim] == null) {
         rawRange = varset.getBounds(varsetIndex);
      } else {
         rawRange = ranges[dim].getRange();
      }

      Range scaleRange = getScaleRange(rawRange, format, positionStatistic);
      if (format.getDateTimeType() != null) {
         return DataAccess.makeDateScaleDataAccess(scaleRange, rawRange, format);
      } else {
         return DataAccess.makeNumericScaleDataAccess(scaleRange, rawRange, format);
      }
   }


   /**
    * Create a data access for a scale while taking into account renderer statistic results.
    * 
    * @param varset data for the scale and other renderer variables
    * @param scaleDimension dimension in the varset that applies to the scale
    * @param formatSpecification format to load the values into doubles
    * @param resultDomain values of the scale from the renderer statistic 
    * @param forceNumeric treat the data as numeric even if the dimension is categorical
    * @return scale containing the renderer information
    * 
    */
   private DataAccess createDataAccess(VarSet varset, int scaleDimension, Format formatSpecification, ResultDomain resultDomain, boolean forceNumeric) {
      // Numeric treatment applies when forced or when the dimension is not categorical. The
      // renderer range may be null, in which case only the explicit range and data bounds are
      // used.
      if (forceNumeric || !varset.isCategorical(scaleDimension)) {
         Range r = resultDomain == null ? null : resultDomain.getRange();
         return getRangeBasedDataAccess(r, varset.getBounds(scaleDimension), formatSpecification);
      }
      List<String> c = getCategories(varset, scaleDimension);
      // The category set from the result domain may be null, in which case only the plain
      // categories are used.
      Set<Double> allCategories = resultDomain == null ? null : resultDomain.getCategories(); // May be null
      // If categories were specified explicitly, do NOT ask the model for a category set in the result domain
      if (allCategories != null && this.categories == null) {
         return DataAccess.makeCategoricalScaleDataAccess(c, formatSpecification, allCategories);
      }
      return DataAccess.makeCategoricalScaleDataAccess(c, formatSpecification);
   }

   private Range getBaseRange(Range range, Range dataRange, Format formatSpecification) {
      Range result;
      if (range == null) {
         result = dataRange;
      } else {
         result = range;
         result = convertRange(result, formatSpecification, outputFormat);
         if (Double.isNaN(result.getMin())) {
            result = new Range(dataRange.getMin(), result.getMax());
         }
         if (Double.isNaN(result.getMax())) {
            result = new Range(result.getMin(), dataRange.getMax());
         }
      }
      return result;
   }

   private Range convertRange(Range result, Format originalSpec, Format format) {
      // Conversion happens only when the source format holds dates and an output format exists.
      // Otherwise the range is returned unchanged.
      if (originalSpec.getDateTimeType() == null || format == null) {
         // no parsing needed
      } else {
         // NaN ends are kept as NaN rather than converted, so getBaseRange can still fill them
         // from the data afterwards.
         double min = Double.isNaN(result.getMin()) ? Double.NaN : format.dateToDouble(originalSpec.doubleToDate(result.getMin()));
         double max = Double.isNaN(result.getMax()) ? Double.NaN : format.dateToDouble(originalSpec.doubleToDate(result.getMax()));
         result = new Range(min, max);
      }
      return result;
   }

   private List<String> getCategories(VarSet varset, int dim) {
      if (categories != null) {
         // Under unionDomain the result lists the data categories first, then the explicit
         // categories not already present, with no duplicates. Without unionDomain the explicit
         // list replaces the data categories entirely.
         if (unionDomain) {
            List<String> c = varset.getCategories(dim);
            for (String category : categories) {
               if (!c.contains(category)) {
                  c.add(category);
               }
            }
            return c;
         } else {
            return categories;
         }
      } else {
         return varset.getCategories(dim);
      }
   }

   private NiceRange.MappingMethod getLowerMapping(NiceRange.MappingMethod defaultMethod) {
      if (lowerMapping == null) {
         return defaultMethod;
      } else {
         return lowerMapping;
      }
   }

   private DataAccess getRangeBasedDataAccess(Range r, Range dataRange, Format format) {
      // The explicit range, when there is one, is brought into the label format's encoding before
      // it is combined with the renderer's range r.
      Range scaleSpec = range != null && rangeDateFormat != null ? getRangeForDateFormat(format) : range;
      
      // Under unionDomain an explicit range is widened by the renderer range. If the renderer gave
      // none, the explicit range is used alone.
      if (unionDomain && range != null) {
         if (r == null) {
            r = scaleSpec;
         } else {
            r = scaleSpec.union(r);
         }
      } else {
         r = Range.makeFromOrderedPair(scaleSpec, r);
      }
      // Any NaN end left after combining is filled from the data bounds in getBaseRange.
      Range range = getBaseRange(r, dataRange, format);
      if (format.getDateTimeType() != null) {
         return DataAccess.makeDateScaleDataAccess(range, dataRange, format);
      } else {
         return DataAccess.makeNumericScaleDataAccess(range, dataRange, format);
      }
   }

   private NiceRange.MappingMethod getUpperMapping(NiceRange.MappingMethod defaultMethod) {
      if (upperMapping == null) {
         return defaultMethod;
      } else {
         return upperMapping;
      }
   }

   /**
    * If true, then the coordinate axis should be treated as numeric.
    * <p>
    * Numeric axis might be categories to be placed into numeric space.
    * 
    * @param varset data for the axis
    * @param scaleDimension dimension index to examine
    * @param positionStatistic position statistic creating the scale
    * @return true if coordinate should be treated as numeric, false otherwise
    */
   private boolean isNumeric(VarSet varset, int scaleDimension, PositionStatistic positionStatistic) {
      
      // The order of these checks matters. An attach statistic is always numeric, and categorical
      // output allowed on categorical data is then always categorical. Both are decided before the
      // summary and special-dimension rules.
      if (positionStatistic instanceof AttachStatistic) {
         // position statistic generates the position so treat as numeric
         return true;
      }

      VarSetInfo info = varset.getInfo();
      
      boolean baseDataIsCategorical = varset.isCategorical(scaleDimension);
      
      if (positionStatistic != null) {
         if (baseDataIsCategorical && positionStatistic.allowsCategoricalOutput()) {
            return false;
         }
         
         if (positionStatistic instanceof SummaryPositionStatistic) {
            // a true-count or true-fraction summary on the y coordinate is numeric
            SummaryPositionStatistic sum = (SummaryPositionStatistic) positionStatistic;
            // Only the coordinate that the statistic reports as its Y dimension is forced numeric.
            // Other axes fall through to the later rules.
            if ((sum.getSummary() instanceof FractionTrue  || sum.getSummary() instanceof CountTrue)
                    && scaleDimension == info.getDimension(positionStatistic.getYDim(), Purpose.COORDINATE)) {
               return true;
            }
         }
         
         if (!isIdentity(positionStatistic)) {
            // a non-identity statistic on a special dimension is treated as numeric
            if (info.getDimensionData(scaleDimension).isSpecial()) {
               return true;
            }
         }
      }
      
      // With no statistic, or when no rule above applied, the axis follows the categorical flag of
      // the base data.
      return !baseDataIsCategorical;
   }

   /**
    * Determines whether the scale dimension is special.
    * 
    * @param varset data for which the scale is being used (e.g., x data)
    * @param scaleDimension dimension in the data that corresponds to the scale
    * @param positionStatistic position statistic used to generate the scale
    * @return true if the dimension is special and the statistic does not add dimensions over it
    */
   private boolean isSpecial(VarSet varset, int scaleDimension, PositionStatistic positionStatistic) {

      // Returns true only if the dimension is special and the statistic has not added dimensions
      // over it.
      VarSetInfo info = varset.getInfo();
      boolean special = info.getDimensionData(scaleDimension).isSpecial();
      
      // positionStatistic is dereferenced here, so callers must pass a non-null statistic.
      int added = positionStatistic.getAddedDimensionCount();

      // dimensions added by the statistic make the coordinate no longer special
      int dim = varset.getInfo().getPurposeDimension(Purpose.COORDINATE, scaleDimension);
      // On coordinate 1 any added dimension clears the flag. On coordinate 0 it takes more than
      // one added dimension to clear it.
      if (dim == 1 && added > 0) {  
         special = false;
      }
      
      if (dim == 0 && added > 1) {
         special = false;
      }
      
      return special;
   }

   /**
    * Margins are resolved against size100percent, which defaults to 400. For example, a margin of
    * 10% gives 40 / 400 = 0.1, assuming the percentage is taken of 400.
    */
   private double toFraction(Length length) {
      return length.getValueAsFraction(size100percent);
   }
   
}

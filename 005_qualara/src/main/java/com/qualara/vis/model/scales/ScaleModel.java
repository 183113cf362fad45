package com.qualara.vis.model.scales;

import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.StackedDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.domain.DimensionDomain;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.statistics.AttachStatistic;
import com.qualara.vis.model.statistics.FunctionalIdentity;
import com.qualara.vis.model.statistics.GraphLayoutStatistic;
import com.qualara.vis.model.statistics.Identity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Specifies aspects that user can configure for a scale
 */
public class ScaleModel {

	private EndpointMethod lowerEndpoint = null;
	private EndpointMethod upperEndpoint = null;
	
	private List<String> categories = null;
	private Length lowerMargin = Length.ZERO;
	private Length upperMargin = Length.ZERO;	
	private Format outputFormat;
	private boolean sameRatio = false;
	private boolean inverted = false;
	private String origin = null;
    private boolean unionDomain = false;
    private ScaleMethodType method;
	private Double base;
    private boolean clustered;
    private List owners = new LinkedList();
    private DistributionType distribution;
    private Double distributionParameter;
    private Double distributionParameter2;
    
    /**
     * Reference length for percentage margins: a 10% margin becomes a fraction of 400.
     */
    private float size100percent = 400;

	private final Boolean facetsShareScaleUserValue; 
	private boolean grammaticalfacetsShare = true;

    private Range range = null;
    private Format rangeDateFormat; // must be supplied when range endpoints are actual dates
	
    
    /**
     * @param facetsShareScale  TRUE, if the grammatical instruction was present and set
     * the facets of the visualization to share scales, FALSE if facets are separated,
     * and NULL if grammar does not specify either way.
     */
    public ScaleModel(Boolean facetsShareScale) {
    	this.facetsShareScaleUserValue = facetsShareScale;
    }
    
    public ScaleModel() {
    	this(null); // apply default, or take user scale spec as instructed
    }

    
	public static Scale makeSingleton(String displayFor0Plus1, Locale locale) 
	throws VisualizationException 
	{
		// A linear scale with one category, zero margins, exact endpoints and the special flag
		// set.
		return new Scale(ScaleMethodFactory.makeLinear(), DataAccess
				.makeCategoricalScaleDataAccess(Collections.singleton(displayFor0Plus1), new Format(locale, null)),
				0, 0, null,
				EndpointMethod.EXACT, EndpointMethod.EXACT, true, false, false);
	}
	
    private static boolean isIdentity(PositionStatistic stat) {
        return stat instanceof Identity || stat instanceof FunctionalIdentity;
    }
    
    
    public List getOwners() {
		return owners;
	}

    public void addOwner(ScaleSystemManager owner) {
		owners.add(owner);
	}

    public void setBase(Double base) {
        this.base = base;
    }

    public void setCategories(List categories) {
    	// A scale takes either categories or a range, never both; this is checked only when
    	// assertions are enabled.
    	assert range==null;
    	this.categories = categories;
    }

    

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    public boolean isClustered() {
        return clustered;
    }

    public void setDistribution(DistributionType distribution) {
        this.distribution = distribution;
    }

    public void setDistributionParameter(Double distributionParameter) {
        this.distributionParameter = distributionParameter;
    }

    public void setDistributionParameter2(Double distributionParameter2) {
        this.distributionParameter2 = distributionParameter2;
    }
    
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
    
	public void setLabelFormat(Format outputFormat) {
		this.outputFormat = outputFormat;
	}

    public void setLowerMapping(EndpointMethod lowerMapping) {
        this.lowerEndpoint = lowerMapping;
    }


    public void setLowerMargin(Length lowerMargin) {
        this.lowerMargin = lowerMargin;
    }

    public void setMethod(ScaleMethodType method) {
        this.method = method;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }


    public void setRange(Range range) {
    	assert categories==null;
		this.range = range;
	}
    
    /**
     * When range contains endpoints in the form of dates, their interpretation
     * MUST be indicated through the provision of
     * their Format containing a DateTimeFormatter, etc.
     * @param range
     * @param rangeDateFormat
     */
    public void setRangeForDateSpec(Range range, Format rangeDateFormat) {
    	// The date format must be set before setRange so the range is read in its encoding.
    	assert rangeDateFormat!=null;
    	this.rangeDateFormat = rangeDateFormat;
    	setRange(range);
    }
    
    private Range getRangeForDateFormat(Format intoFormat) {
    	Date lowerDate = rangeDateFormat.doubleToDate(range.getMin());
    	Date upperDate = rangeDateFormat.doubleToDate(range.getMax());
    	return new Range(intoFormat.dateToDouble(lowerDate), intoFormat.dateToDouble(upperDate));
    }
    
    public void setGrammaticalSharedScale(boolean facetsShareScale) {
    	this.grammaticalfacetsShare = facetsShareScale;
    }
    
    public void setSize100percent(float size100percent) {
    	this.size100percent = size100percent;
    }
        
	public void setUnionDomain(boolean unionDomain) {
        this.unionDomain = unionDomain;
    }
    
    public void setUpperMapping(EndpointMethod upperMapping) {
        this.upperEndpoint = upperMapping;
    }

    public void setUpperMargin(Length upperMargin) {
        this.upperMargin = upperMargin;
    }
    
    /**
     * Create a scale for mapping the position statistic to a coordinate value.
     * The position statistic provides derived positions in function of
     * their corresponding data coordinates of the dimension.
     */
    public Scale createPositionScaleForStatistic(DimensionData data, DimensionDomain domain, PositionStatistic stat, int numCategories)
    throws VisualizationException {
        
        Format format = getFormat(data, stat);

        ScaleMethod sm = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);

        DataAccess da = createDataAccess(data, domain, stat, format, numCategories);

        // An endpoint set on the model overrides the NICE default.
        EndpointMethod lowerToUse = getLowerMapping(EndpointMethod.NICE);
        EndpointMethod upperToUse = getUpperMapping(EndpointMethod.NICE);
        
        boolean isSpecial = isSpecial(data, stat, numCategories);

        return new Scale(sm, da, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerToUse, upperToUse, isSpecial, clustered, inverted);
    }
    
	/**
	 * Creates a scale to suit the Renderer's usage, using the ResultDomain
	 * to supply the Renderer's deduced domain, if it is not being overridden by the scale
	 * model. The DimensionDomain is used to supply a possibly actual domain and
	 * desired categories.
	 */
    public Scale createRendererScale(DimensionData data, DimensionDomain domain, ResultDomain rendDomain, Format format, boolean stacked)
    throws VisualizationException {

        ScaleMethod scaleMethod = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);

        DataAccess da = createDataAccess(domain, rendDomain, format, stacked);
        
		EndpointMethod lowerEndpointToUse;
		EndpointMethod upperEndpointToUse;

		// Categorical domains default to exact endpoints so no padding is added past the first and
		// last categories.
		if (domain.isCategorical()) {
			lowerEndpointToUse = getLowerMapping(EndpointMethod.EXACT);
			upperEndpointToUse = getUpperMapping(EndpointMethod.EXACT);
		} else {
			lowerEndpointToUse = getLowerMapping(EndpointMethod.NICE);
			upperEndpointToUse = getUpperMapping(EndpointMethod.NICE);
		}
        
		boolean isSpecial = data.isSpecial();
		
        return new Scale(scaleMethod, da, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerEndpointToUse, upperEndpointToUse, isSpecial, clustered, inverted);
    }

    /** Creates a scale in the known domain based on the position statistic and domains of the constituent
     * renderers, including a potentially stack axis.
     */
    public Scale createScaleFromRanges(DimensionData data, DimensionDomain domain, PositionStatistic stat, 
    		ResultDomain [] domains, boolean stacked) 
		throws VisualizationException {
    	
        Format format = getFormat(data, stat);
        
        // Stacking along the statistic's Y dimension is rejected for date/time formats before any
        // scale work starts.
        if (stacked && stat.getYDim() == data.getDimensionAssignment() && format.getDateTimeType()!=null) {
        	throw new StackedDateException();
        }

        ScaleMethod sm = ScaleMethodFactory.make(method, base, distribution, distributionParameter, distributionParameter2);

        DataAccess da = createDataAccess(data, domain, domains, format, stat);

        // A stacked axis defaults to an EXACT lower endpoint so the stack base is not padded to a
        // nice value; the upper end keeps NICE. Explicit endpoint settings still override both.
        EndpointMethod lowerToUse = getLowerMapping(stacked ? EndpointMethod.EXACT : EndpointMethod.NICE);
        EndpointMethod upperToUse = getUpperMapping(EndpointMethod.NICE);
        
        boolean isSpecial = isSpecial(data, stat, domains.length);

        return new Scale(sm, da, toFraction(lowerMargin), toFraction(upperMargin), origin, lowerToUse, upperToUse, isSpecial, clustered, inverted);
    }
    
    public boolean doFacetsShareScale() {
    	// An explicit constructor value overrides the grammatical setting; null defers to it,
    	// which defaults to true.
    	return facetsShareScaleUserValue==null ? grammaticalfacetsShare : facetsShareScaleUserValue;
    }
    
    public Format getFormat(DimensionData data, PositionStatistic stat) throws VisualizationException {
        Format dataFormat = data.getFormat();

        // Without an output format the data format is cloned, or replaced by an unassociated
        // format for categorical or non-variable statistics, so later changes never reach the
        // data's own format object.
        if (outputFormat == null) {
            if (isNumeric(data, stat)) {
                boolean display = true;
                
                if (stat != null && !stat.formatAsVariable(data.getDimensionAssignment(), data.getMeasurementLevel()))
                {                
                    display = false;
                }
                
                if(data.isCategorical() || display == false)
                {
                    // create an unassociated format object
                    dataFormat = new Format(dataFormat.getLocale(), null);
                }
                else
                {
                    dataFormat = (Format) dataFormat.clone();
                }
            }
            
            else 
            {
                dataFormat = (Format) dataFormat.clone();
            }
        }
        else 
        {
            if(outputFormat.getDateTimeType() != null)
            {
            	// A date output format is synchronized with the data format before it is returned.
            	outputFormat.ensureDatesSynched(dataFormat);
            }
            
            dataFormat = outputFormat;
        }

        return dataFormat;
    }

    public String toString() {
        return "ScaleSpecification{" +
                "lowerMapping=" + lowerEndpoint +
                ", upperMapping=" + upperEndpoint +
                ", range=" + range +
                ", rangeDateFormat=" + rangeDateFormat +
                ", categories=" + categories +
                ", lowerMargin=" + lowerMargin +
                ", upperMargin=" + upperMargin +
                ", outputFormat=" + outputFormat +
                ", sameRatio=" + sameRatio +
                ", inverted=" + inverted +
                ", origin='" + origin + '\'' +
                ", grammaticalfacetsShare=" + grammaticalfacetsShare +
                ", unionDomain=" + unionDomain +
                ", method=" + method +
                ", base=" + base +
                ", distribution=" + distribution +
                ", distributionParameter=" + distributionParameter +
                ", distributionParameter2=" + distributionParameter2 +
                '}';
    }
	

	private DataAccess createDataAccess(DimensionData data, DimensionDomain domain,
			PositionStatistic stat, Format format, int numCategories)
			throws IncompatibleDomainException, DataNotNumericException {
		boolean isAggregate = isNumeric(data, stat);
        
        boolean isSpecial = isSpecial(data, stat, numCategories);
        
		// Explicit categories on a numeric axis, or a non-empty explicit range on a categorical
		// axis, are rejected unless the data is special. A zero-width range is allowed on a
		// categorical axis.
		if (!isSpecial && isAggregate && categories != null) { 
			throw new IncompatibleDomainException(data.getName(),null,false,true);
		} else if (!isSpecial && !isAggregate && range!=null && range.getRange()>0) {
			throw new IncompatibleDomainException(data.getName(),null,true,false);
		}
		DataAccess da;
		if (isAggregate) { // numeric
			Range base = domain.getBounds();
			Range rangeUsed = getScaleRange(base, format, stat);
			if (format.isElapsedTime()) {
            	da = DataAccess.makeElapsedTimeScaleDataAccess(rangeUsed, base, format); 
            } else if (format.getDateTimeType()!=null) {
            	da = DataAccess.makeDateScaleDataAccess(rangeUsed, base, format); 
            } else {
            	da = DataAccess.makeNumericScaleDataAccess(rangeUsed, base, format); 
            }
		} else { // categorical
			da = DataAccess.makeCategoricalScaleDataAccess(getCategories(domain), format);
		}
		return da;
	}


	/**
	 * @param scaleCalcBaseRange  Range which scale calculation begins with.
	 * @return The range after applying the logic of userspec, and properties.
	 */
	private Range getScaleRange(Range scaleCalcBaseRange, Format format, PositionStatistic stat) {
		if (range == null) {
			
			// A graph layout whose initial child is DATA always gets a unit range when no explicit
			// range is set, ignoring the data bounds.
			if(stat instanceof GraphLayoutStatistic && ((GraphLayoutStatistic)stat).getSpecification().getInitialLayoutChild().getType() == GraphLayoutType.DATA)
			{
				return new Range(0,1);
			}
			
			// return range of data without adjustment
			return scaleCalcBaseRange;

		}
		// Date ranges are stored in rangeDateFormat's numbering and must be re-expressed in the
		// scale's format before any union or fill; otherwise the numbers would be compared across
		// two date encodings.
		Range rangeUsed = rangeDateFormat != null ? getRangeForDateFormat(format) : range;
		// size max to at least the data so that padding can be applied to make it "just right"
		if (unionDomain) {
			rangeUsed = rangeUsed.union(scaleCalcBaseRange);
		} 
		// fill user specified range whose endpoints are missing values
		if (Double.isNaN(rangeUsed.getMin())) {
			rangeUsed = new Range(scaleCalcBaseRange.getMin(), rangeUsed.getMax());
		}
		if (Double.isNaN(rangeUsed.getMax())) {
			rangeUsed = new Range(rangeUsed.getMin(), scaleCalcBaseRange.getMax());
		}
		return rangeUsed;
	}


	private DataAccess createDataAccess(DimensionData data, DimensionDomain domain,
			ResultDomain [] domains, Format format, PositionStatistic stat) 
			throws DataNotNumericException {
		DataAccess da;
		int dimensionAssignment = data.getDimensionAssignment(); 
		if (range != null || (this.categories == null && isNumeric(data, stat))) {
			// if coordinate represents numbers...

			// get the range of the corresponding renderer
			Range baseRange;
			// A missing renderer domain for this dimension falls back to the dimension's own
			// bounds; the array is indexed by dimension assignment, so it must be at least that
			// long.
			if (domains[dimensionAssignment] == null) {
				// if there is no range (because the percentile is in a numeric
				// coordinate for a categorical dimension)
				baseRange = domain.getBounds();
			} else {
				baseRange = domains[dimensionAssignment].getRange();
			}
	
			// possible add to,or override the rendererRange the scale range to create a scale range
			Range scaleRange = getScaleRange(baseRange, format, stat);
			
			// Only a zero-width result with an explicit, non-union range is widened. Each given
			// endpoint picks a span that reaches zero or doubles away from it, e.g. min 5 gives
			// [5,10] and max -3 gives [-6,-3]. When both are given, the max branch runs last and
			// decides the result.
			if (range!=null && !unionDomain && scaleRange.getRange()==0) {
				// loosen the interval because endpoint(s) are given but there is no range to draw the shrink wrap at
				if (!Double.isNaN(range.getMin())) {
					if (range.getMin()<0) {
						scaleRange = new Range(range.getMin(), 0);
					} else if (range.getMin()>0) {
						scaleRange = new Range(range.getMin(), 2*range.getMin());
					} else {
						scaleRange = Range.UNIT;
					}
				}
				if (!Double.isNaN(range.getMax())) {
					if (range.getMax()<0) {
						scaleRange = new Range(2*range.getMax(), range.getMax());
					} else if (range.getMax()>0) {
						scaleRange = new Range(0, range.getMax());
					} else {
						scaleRange = new Range(-1, 0);
					}
				}
			}

	            if (format.isElapsedTime()) {
	            	da = DataAccess.makeElapsedTimeScaleDataAccess(scaleRange, baseRange, format); 
	            } else if (format.getDateTimeType()!=null) {
	            	da = DataAccess.makeDateScaleDataAccess(scaleRange, baseRange, format); 
	            } else {
	            	da = DataAccess.makeNumericScaleDataAccess(scaleRange, baseRange, format); 
            }
		} else {
			
			List<String> scaleCats = getCategories(domain);
			Set<String> rendererCats = (domains[dimensionAssignment]==null) ? null : domains[dimensionAssignment].getCategories();
			// The renderer's categories are passed on only when the scale has no explicit category
			// list; explicit categories are used as they stand.
			if (rendererCats != null && this.categories == null) {
				// don't use this feature when categories are explicitly listed in scale
				da = DataAccess.makeCategoricalScaleDataAccess(scaleCats, format, rendererCats);
			} else {
				da = DataAccess.makeCategoricalScaleDataAccess(scaleCats, format);
			}
		}
		return da;
	}
	
	private DataAccess createDataAccess(DimensionDomain domain, ResultDomain rDomain, Format format, boolean stacked) {
		DataAccess da;
		if (stacked || !domain.isCategorical()) {
			da = getRangeBasedDataAccess(rDomain==null ? null : rDomain.getRange(), domain.getBounds(), format);
		} else {
			List<String> scaleCats = getCategories(domain);
			if (rDomain!=null && rDomain.getCategories()!=null && this.categories == null) {
				da = DataAccess.makeCategoricalScaleDataAccess(scaleCats, format, rDomain.getCategories());
			} else {
				da = DataAccess.makeCategoricalScaleDataAccess(scaleCats, format);
			}
		}
		return da;
	}

	/**
	 * @param rangeUsed A possible user supplied range to override the base range
	 * @param base The base range to fill in specified gaps in rangeUsed (which may be the actual data range... or another)
	 */
	private Range getBaseRange(Range rangeUsed, Range base, Format outFormat) {
		if (rangeUsed==null) {
			return base;
		} else {
			// The range is converted from the scale format into outputFormat's date numbering
			// before gaps are filled; non-date formats, or a null outputFormat, leave it
			// unchanged.
			rangeUsed = convertRange(rangeUsed, outFormat, outputFormat);
			// override default range with actual specification
			if (Double.isNaN(rangeUsed.getMin())) {
				rangeUsed = new Range(base.getMin(),rangeUsed.getMax());
			}
			if (Double.isNaN(rangeUsed.getMax())) {
				rangeUsed = new Range(rangeUsed.getMin(), base.getMax());
			}
			return rangeUsed;
		}
	}
	
	private Range convertRange(Range rangeExpressedInForm, Format other, Format desired) {
		// NaN endpoints are kept as NaN rather than converted, so the later fill step can still
		// see them as unspecified.
		if (other.getDateTimeType()!=null && desired!=null) {
			// todo: what if their time zones differ?
			double min = Double.isNaN(rangeExpressedInForm.getMin())?Double.NaN:desired.dateToDouble(other.doubleToDate(rangeExpressedInForm.getMin()));
			double max = Double.isNaN(rangeExpressedInForm.getMax())?Double.NaN:desired.dateToDouble(other.doubleToDate(rangeExpressedInForm.getMax()));
			return new Range(min, max);
		} else {
			return rangeExpressedInForm;
		}
	}

	/**
	 * @param domain The categories of the data as from the data model
	 * @return The categories expressed in the scale
	 */
	private List<String> getCategories(DimensionDomain domain) {
		// With union, data categories keep their order first and explicit ones not yet present are
		// appended, e.g. data [a,b] plus explicit [b,c] gives [a,b,c]. Duplicates are checked by a
		// linear contains, so the cost is quadratic.
		if (categories == null) {
			return domain.getCategories();
		} else if (!unionDomain){
			return categories;
		} else {
			List<String> unionedCategories = new ArrayList<String>(domain.getCategories());
			for (String s : categories) {
				if (!unionedCategories.contains(s)) {
					unionedCategories.add(s);
				}
			}
			return unionedCategories;
		}
	}

	private EndpointMethod getLowerMapping(EndpointMethod defaultMethod) {
		if (lowerEndpoint == null) {
			return defaultMethod;
		} else {
			return lowerEndpoint;
		}
	}

	/**
	 * Create a data access based on a range spec and the results stored in domain. 
	 * @param fromResults The results of rendering, providing a fall back range if needs be.
	 * @param beforeFormatting The actual range of the underlying data, as provided by a dimension 
	 * @param format The format that the ranges contain, and the desired unassociated Format internally used for the range
	 */
	private DataAccess getRangeBasedDataAccess(Range fromResults, Range beforeFormatting, Format format) {
		
		// rangeDateFormat is set only with a range, so when it is set, range is non-null.
		Range rangeUsed = rangeDateFormat != null ? getRangeForDateFormat(format) : range;	
		Range scaleTargetRange;
		// With union and an explicit range, renderer results widen the range. Otherwise the given
		// range and the results are combined as an ordered pair by makeFromOrderedPair.
		if (unionDomain && range!=null) {
			scaleTargetRange = fromResults==null ? rangeUsed : rangeUsed.union(fromResults);
        } else {
        	scaleTargetRange = Range.makeFromOrderedPair(rangeUsed, fromResults);
        }
		
		Range baseRange = getBaseRange(scaleTargetRange, beforeFormatting, format);
		if (format.getDateTimeType()!=null) {
			return DataAccess.makeDateScaleDataAccess(baseRange, beforeFormatting, format);
		} else {
			return DataAccess.makeNumericScaleDataAccess(baseRange, beforeFormatting, format);
		}
	}
	   
	private EndpointMethod getUpperMapping(EndpointMethod defaultMethod) {
		if (upperEndpoint == null) {
			return defaultMethod;
		} else {
			return upperEndpoint;
		}
	}
	
    private boolean isNumeric(DimensionData data, PositionStatistic stat)
    throws DataNotNumericException {
    	
    	// Attach statistics are always treated as numeric, before any categorical check.
    	if(stat instanceof AttachStatistic)
    		return true;	// icons 
    	
        boolean originalDim = data.isCategorical();
        // Only the axis the statistic writes to, or any axis when the statistic adds more than one
        // dimension, is judged by the statistic's rules; other axes follow the data's own
        // measurement.
        if(stat != null 
                &&(stat.getYDim()==data.getDimensionAssignment() || stat.getAddedDimensionCount()>1))
        {
            // Categorical, non-special input to a statistic that cannot take categories fails here
            // instead of producing a scale.
            if(originalDim && !data.isSpecial() && !stat.allowsCategoricalInput()) {
                throw new DataNotNumericException(data.getName(), null);
            }

            if(!stat.allowsCategoricalOutput()) {
                return true;
            } else if (originalDim && stat.allowsCategoricalOutput()) {
                return false;
            }

            // Count-true and fraction-true summaries always give numbers, even over categorical
            // data.
            if(stat instanceof SummaryPositionStatistic
            		&& ((((SummaryPositionStatistic) stat).getSummary() instanceof FractionTrue)
            				|| ((SummaryPositionStatistic) stat).getSummary() instanceof CountTrue)
            ) {
                return true;
            }
            
            if(!isIdentity(stat) && data.isSpecial()) {
            	return !originalDim;
            }
            
            return true;

        } else {
            return originalDim ==false;
        }
    }
    
	/**
	 * The data's own special flag is cleared when the statistic has already produced the axis. On
	 * Y this happens with any added dimension, on X only with at least two.
	 */
	private boolean isSpecial(DimensionData data, PositionStatistic stat,
			int numCategories) {
		boolean isSpecial = data.isSpecial();
		int numAxes = stat.getAddedDimensionCount();
        
        switch(data.getDimensionAssignment())
        {
            case 1: // Y/height dim
                // Y is special after binning for histogram/dot plot
                // if a histogram/dotplot with a stat between y to something else
                // do not recreate domain for Y dimension
                if(numAxes > 0)
                    isSpecial = false;
                break;
            case 0: // X/width/item dim
                // X is special after box plot  (DETECT it: at least two axes)
                if(numAxes > 1)
                    isSpecial = false;
                break;
        }
        
        // DOMAIN is shared by the time host calls this, so even if there are multiple Y renderers,
        // we are only dealing with one renderer here. The DOMAIN , however, may encompass more than one.
        if(numCategories == 1 && numAxes > 0)
        {
            isSpecial = false;
        }
		return isSpecial;
	}

	private double toFraction(Length length) {
		return length.getValueAsFraction(size100percent);
	}
	

}

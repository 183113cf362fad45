package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.SourceChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.LocaleUtils;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.format.DateParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts a tree of ChartItem objects
 * into a VisualizationSpecification.
 *
 */
public class Converter {

    private static final DateParser dateParser = new DateParser();

    /**
     * Make a VisualizationSpecification from the root of a tree of ChartItem objects.
     * @param root the root of a tree of ChartItem objects.
     * @return the root of a tree of specifications.
     * @throws VisualizationException if the specifications cannot be made.
     */
    public static VisualizationSpecification makeSpecification(ChartItem root) throws VisualizationException{

        VisualizationSpecification result = new VisualizationSpecification();
        fillVisualizationSpecification(result, root);

        return result;
        
    }

    /**
     * Fill the VisualizationSpecification from the tree of ChartItems.
     * @param visSpec the VisualizationSpecification to fill.
     * @param root	the root of the tree of ChartItem objects that represents
     * 			the Visualization.
     * @throws VisualizationException if the specifications cannot be made.
     */
    public static void fillVisualizationSpecification(VisualizationSpecification visSpec,
    									ChartItem root)
    									throws VisualizationException {

        // Set the locale;
        String locale = root.getAttribute("lang");
        if(locale != null) {visSpec.setLocale(LocaleUtils.getLocale(locale));}
        
        // parse the version number from the schemaLocation
        String schemaLoc = root.getAttribute("xsi:schemaLocation"); 
        // The version is the text between the schema prefix and ".xsd"; for example,
        // "...vizml-3.5.xsd" gives "3.5". If the prefix is missing, indexOf returns -1 and the
        // substring starts partway into the string.
        if (schemaLoc != null) {
        	String PREFIX = "http://xml.qualara.com/visualization/vizml-";
        	int p = schemaLoc.indexOf(PREFIX);
        	String number = schemaLoc.substring(p + PREFIX.length());
        	p = number.indexOf(".xsd");
        	number = number.substring(0, p);
        	SpecificationConverter.setAttribute(visSpec, "version", number);
        }

        List sources = root.getChildren("source");
        // Put the sources in the VisualizationSpecification
        for (Iterator iterator = sources.iterator(); iterator.hasNext();) {
			SourceChartItem item = (SourceChartItem) iterator.next();
			SourceConverter.addSourceSpecification(visSpec, item);

		}
        
        ArrayList variablesWithAggregation = new ArrayList();
        
        // Add the variables to the VisualizationSpecification
        for (Iterator it = root.getChildren("variable").iterator(); it.hasNext();) {
        	ChartItem item = (ChartItem) it.next();
        	ChartItem aggregateItem = item.getChild("aggregateSmall");
        	// Variables with an aggregateSmall child are deferred to a second loop so that the
        	// sumVariable they name is already in visSpec when addAggregationSpecification looks
        	// it up.
        	if (aggregateItem != null) {//Variables with aggregation references should be added after all the variable specifications are added in order to avoid spec not found
        		variablesWithAggregation.add(item);
        		continue;
        	} else {
       			addVariable(visSpec, item);
        	}	
        }

        for (int i = 0; i < variablesWithAggregation.size(); i++) {
        	ChartItem chartItem = (ChartItem) variablesWithAggregation.get(i);
        	addVariable(visSpec, chartItem);
        }
        
        // Second pass to resolve label variables
        for (Iterator it = root.getChildren("variable").iterator(); it.hasNext();) {
        	ChartItem item = (ChartItem) it.next();
        	String labelVariableID = item.getAttribute("labelVariable");
        	if (labelVariableID != null) {
        		VariableSpecification variable = (VariableSpecification)visSpec.getSpecification(item.getId());
        		VariableSpecification labelVariable = (VariableSpecification)visSpec.getSpecification(labelVariableID);
        		variable.setLabelVariable(labelVariable);
        	}
        }
        
        final Map idResolveMap = new HashMap();

        // Add the domains to the VisualizationSpecification
        for (Iterator it = root.getChildren("domain").iterator(); it.hasNext();) {
			ChartItem item = (ChartItem) it.next();
			addDomain(item, visSpec, idResolveMap);
		}
        
        // This must run after all domains are added, since getSpecification needs every referenced
        // id to be present.
        resolveDomainReferences(idResolveMap, visSpec);
        
        //If the embedded source does not contain a column that a variable references, add it
        handleMissingVariablesInEmbeddedSources(visSpec);
        
        // Look for a style in the StyleChartItem tree and copy it 
        // into the VisualizationSpecification
        new StyleConverter().convert(root, visSpec);
        
        // Look through the root ChartItem tree and turn any Coordinate
        // nodes and their children in FrameChartItems into a tree of
        // specifications that are children of Frames in the
        // VisualizationSpecification
        new FrameConverter().convertFrames(root, visSpec);
    }    

    //If the embeded source does not contain a column with the same name as a variable specification
	//then add the column
	private static void handleMissingVariablesInEmbeddedSources(
			VisualizationSpecification visSpec) {
		
		//Find all variable specifications that reference an embedded source
		VariableSpecification[] varSpecs = visSpec.getVariableSpecifications();
		
		for (int i = 0; i < varSpecs.length; i++) {
			VariableSpecification varSpec = varSpecs[i];
			handleMissingVariableInEmbeddedSources(varSpec);
		}
		
		
	}

	private static void handleMissingVariableInEmbeddedSources(VariableSpecification varSpec) {
		DataSpecification dataSpec = varSpec.getSource();
		if(!(dataSpec instanceof EmbeddedSourceSpecification)) {
			return;
		}
		EmbeddedSourceSpecification sourceSpec = (EmbeddedSourceSpecification)dataSpec;
		String[] variables = sourceSpec.getNames();
		
		if(!(varSpec instanceof SourceVariableSpecification)) {
			return;
		}
		
		String varName = ((SourceVariableSpecification)varSpec).getSourceName();
		
		// Column names are compared exactly, so a name that differs only in case still gets a new
		// column.
		for (int i = 0; i < variables.length; i++) {
			if(variables[i].equals(varName)) {
				return;
			}
		}
		//If we get to here the varName is not one of the column names in the embedded source
		
		//Create a column of empty strings
		Object [] data = sourceSpec.getData();
		// A blank column is added only when the first data column is a String array; its length
		// gives the row count. With no data, or with non-string columns, nothing is added.
		if(data != null && data.length > 0 && data[0] instanceof String[]) {
			String[] emptyColumn = new String[((String[])data[0]).length];
			sourceSpec.addColumn(varName, emptyColumn);
		}
		
	}

	//Add a variable from the variable chart item if the variable does not exist in the VisSpec
	private static void addVariable(VisualizationSpecification visSpec, ChartItem item)
			throws VisualizationException {
		// An id that is already registered is skipped. An item with none of value, expression or
		// sourceName adds nothing.
		if (visSpec.getSpecification(item.getId()) == null) {
			if (item.getAttribute("value") != null) {
				addDerivedVariable(item, visSpec);
			} else if (item.getAttribute("expression") != null) {
				addExpressionVariable(item, visSpec);
			} else if (item.getAttribute("sourceName") != null) {
				addSourceVariable(item, visSpec);
			}
		}
	}

    /*
     * This 2 pass method is necessary because the references to domains are
     * often made before the domain is available
     */
	private static void resolveDomainReferences(final Map idResolveMap,
			final VisualizationSpecification result) {
		
		Iterator iterator = idResolveMap.keySet().iterator();
		while (iterator.hasNext()) {
			
			final ReferenceSpecification refSpec = (ReferenceSpecification) iterator.next();
			final String id = (String) idResolveMap.get(refSpec);
			final Specification specification = result.getSpecification(id);
			
			String key = null;
			// If the id matches neither a domain nor a variable, key stays null and the
			// specification passed on is null or of another type.
			if(specification instanceof DomainSpecification) {
				key = "domain";
			}
			else if (specification instanceof VariableSpecification) {
				key = "variable";
			}
			// The key must match the name given when the ReferenceSpecification was built in
			// addDomain.
			SpecificationConverter.setAttribute(refSpec, key, (AbstractSpecification) specification);
		}
		
	}

	/**
     * Parse a ChartItem into a DomainSpecification.
     * 
     * @param item the ChartItem to parse 
     * @param result the VisualizationSpecification to add the
     *               DomainSpecification to.
     * @param idResolveMap the map to put ReferenceSpecifications and
     *               corresponding IDs into for resolution later
     * @throws VisualizationException
     */
    private static void addDomain(ChartItem item, VisualizationSpecification result, Map idResolveMap)
                    throws VisualizationException {
        // The first call to this it creates an empty DomainSpec, but
        // subsequent calls to it may pick up and add to that existing
        // one if it was a domain referenced earlier than the domain
        // that is getting defined now.

        String id = item.getId();

        boolean categorical = item.getAttributeAsBoolean("categorical");

        // If the domain was already created by a variable's setDomain, it is reused here, and
        // categorical is taken from that earlier call rather than from this item.
        DomainSpecification domain = findDomainSpec(id, result, categorical);

        Iterator it = item.childIterator();

        // Becomes false at the first domainReference child. Intervals and lists seen before any
        // reference are added as they are; those seen after it are marked exact (intervals) or
        // remove (lists).
        boolean preReferences = true;

        if(item.getChild("dateTimeFormat") != null) {
        	domain.setDate(Boolean.TRUE);
        }
        
        while (it.hasNext()) {
            ChartItem childItem = (ChartItem) it.next();
            if (childItem.type.equals("domainReference")) {
            	// ID of domain or variable is used to reference
                String referenceID = childItem.getAttribute("domain");
                if(referenceID != null) {
	                // The target is stored only as an id in idResolveMap; resolveDomainReferences
	                // sets it after every domain has been added, because a domain may reference
	                // one defined later in the document.
	                ReferenceSpecification referenceSpecification = new ReferenceSpecification("domain", domain);
	                idResolveMap.put(referenceSpecification, referenceID);
	                
	                SpecificationConverter.add(domain, referenceSpecification);
                }
                else {
                	referenceID = childItem.getAttribute("variable");
	                ReferenceSpecification referenceSpecification = new ReferenceSpecification("variable", domain);
	                idResolveMap.put(referenceSpecification, referenceID);
	                VariableSpecification varSpec = (VariableSpecification) result.getSpecification(referenceID);
	                //say VariableWithAggregation contains a referenceSpecification of aggregateVariable. Then if 
	                //aggregation sub-specification is being created, any fixed categories of  the referenced aggregateVariable domain
	                //should be deleted since aggregated variable must have only the others category
	        		deconflictAggregationAndFixedCategorySpecs(varSpec, domain);
	                
	                SpecificationConverter.add(domain, referenceSpecification);
	                // The return value is not used.
	                result.getSpecification(referenceID);
                }
                preReferences = false;
            } else if (childItem.type.equals("interval")) {
                RangeSpecification spec = new RangeSpecification();

                // An interval that follows a reference is exact rather than added to the
                // referenced range.
                spec.setExact(!preReferences);
                String min = childItem.getAttribute("min");
                if(min != null && !min.equals("")) {
                	
                    DataValue value = getValue(childItem, "min");
                    // The first bound fixes whether the interval domain holds dates; every later
                    // min or max must match, or a SpecificationException is thrown.
                    checkCompatibility(value.getType(), domain.getDate());
                    // A dateTimeFormat child has already set date to true, so a numeric bound in
                    // such a domain fails the check above.
                    domain.setDate(value.getType() == DataValueType.DATE);
                    
                    spec.setMin(value);
                }
                String max = childItem.getAttribute("max");
                if(max != null && !max.equals("")) {
                	
                	DataValue value = getValue(childItem, "max");
                    checkCompatibility(value.getType(), domain.getDate());
                    domain.setDate(value.getType() == DataValueType.DATE);

                    spec.setMax(value);
                }
                
                ((IntervalDomainSpecification) domain).addDomainInterval(spec);

            } else if (childItem.type.equals("list")) {
                // The list content is split on ';'; an empty content gives no categories, so no
                // fixed category is added.
                final String[] categories = StringUtilities.toArray(childItem.getContent(), ';',false);

                if(categories.length > 0) {
	                // Don't add category if variable is aggregated
	                if(!isAggregated((CategoricalDomainSpecification) domain)) {
 	                    FixedCategorySpecification spec = new FixedCategorySpecification();
	                    spec.setCategories(categories);
	                    // A list that follows a reference removes its categories from what the
	                    // reference supplies instead of adding them.
	                    spec.setRemove(!preReferences);
	                    ((CategoricalDomainSpecification) domain).addDomainCategory(spec);
	                 }
                }
            }
        }
        
        // The child type is checked only after the loop has run, and the loop already casts the
        // domain to the other subtype. So an interval in a categorical domain, or a list in a
        // continuous one, fails at that cast before this exception is reached.
        if(categorical && item.getChild("interval") != null) {
			throw new IllegalChildException("interval", "categorical domain");
		}
		else if(!categorical && item.getChild("list") != null) {
			throw new IllegalChildException("list", "continuous domain");
		}

        if (categorical) {
            CategoricalDomainSpecification spec = (CategoricalDomainSpecification) domain;
            
            ChartItem sort = item.getChild("sort");
            if(sort != null) {
            	SortSpecification sortSpec = makeSortSpecification(sort, result);
            	// A DATA sort over a domain with fixed categories is turned into a CUSTOM sort.
            	// The order used is the order the non-removed categories appear in the lists; for
            	// example lists "b;a" and then "c" give the order b, a, c.
            	if(sortSpec instanceof SimpleSortSpecification && SortMethodType.DATA.equals(((SimpleSortSpecification)sortSpec).getSortMethod())) {
            		
            		List fixedCatSpecs = ((CategoricalDomainSpecification)domain).getCategoriesAndReferences();
            		ArrayList categoryOrder = new ArrayList();
            		for (int i = 0; i < fixedCatSpecs.size(); i++) {
						if(fixedCatSpecs.get(i) instanceof FixedCategorySpecification) {
							FixedCategorySpecification fixedCategorySpec = (FixedCategorySpecification) fixedCatSpecs.get(i);
							
							// Add fixed category specs that are not removed to categoryOrder so they can be sorted
							if(!fixedCategorySpec.getRemove()) {
						 		categoryOrder.addAll(Arrays.asList(fixedCategorySpec.getCategories()));
							}
						}
					}
            		
            		// If there are no kept categories, the sort stays DATA.
            		if(categoryOrder.size() > 0) {
            			// If there are categories to sort, then sort method is set to CUSTOM
						String[] cats = new String[categoryOrder.size()];
						categoryOrder.toArray(cats);
						SimpleSortSpecification simpleSortSpec = ((SimpleSortSpecification)sortSpec);
						simpleSortSpec.setCategoryOrder(cats);
						simpleSortSpec.setSortMethod(SortMethodType.CUSTOM);
            		}
            	}
            	
            	spec.setSortChild(sortSpec);
            }
        }
        // This is reached for every domain item, including one created earlier by findDomainSpec
        // for a variable reference.
        result.addDomain(domain);
    }
    
	/*
	 * If Aggregation is in force for a variableSpecification, then we want the aggregation sub-spec to override any user defined subspecifications.
	 * So we delete any user defined subspecifications.
	 */
	private static void deconflictAggregationAndFixedCategorySpecs(
			VariableSpecification varSpec, DomainSpecification domain) {
		if(varSpec == null || domain == null) {
			return;
		}
		if(varSpec.getAggregationChild() != null) {
			List catsAndRefs = ((CategoricalDomainSpecification)domain).getCategoriesAndReferences();
			int size = catsAndRefs.size();
			// The size is read once and the list is indexed after each remove; if
			// getCategoriesAndReferences returns the live list, removing shifts later items and
			// can skip or overrun entries.
			for (int i = 0; i < size; i++) {
				Object object = catsAndRefs.get(i);
				if(object instanceof FixedCategorySpecification) {
					domain.remove((Specification) object);
				}
			}
		}
			
	}

	/**
     * Determine whether a variable is aggregated.
     */
    private static boolean isAggregated(final CategoricalDomainSpecification categoricalDomainSpecification) {
        // A domain with an aggregated variable is aggregated
        final VariableSpecification[] refs = categoricalDomainSpecification.getVariableReferences();
        
        for (int i = 0; i < refs.length; i++) {
			if(refs[i].getAggregationChild() != null) {
				return true;
			}
		}
        return false;
    }

    /**
     * Check that a specified DataValueType is compatible with a domain.
     */
    private static void checkCompatibility(DataValueType type, final Boolean isDate) {
    	
    	// Don't check if isDate hasn't been set yet
    	if(isDate == null) {
    		return;
    	}

        // Check that datatypes are compatible 
    	if(isDate.booleanValue() && type != DataValueType.DATE ) {
            throw new SpecificationException("Mixing dates and non-dates in interval domain");
        }
        if(!isDate.booleanValue() && type == DataValueType.DATE ) {
            throw new SpecificationException("Mixing dates and non-dates in interval domain");
        }
    }

    /**
     * Extract a DataValue from a parameter
     * @throws VisualizationException 
     */
    private static DataValue getValue(ChartItem item, final String attributeName) throws VisualizationException {
        // The attribute is tried as a date first and read as a double only if it does not parse as
        // a date. So "2001-01-01" becomes a DATE value, while "3.5" becomes a number.
        Date date = dateParser.parse(item.getAttribute(attributeName));
        if(date != null) {
        	return new DataValue(date);
        }
        return new DataValue(item.getAttributeAsDouble(attributeName));
    }

    /**
     * Make a SortSpecification from a ChartItem
     * @param sort the sort ChartItem.
     * @param visSpec the VisualizationSpecification.
     * @return the SortSpecification
     * @throws DroppedFeatureException
     */
    private static SortSpecification makeSortSpecification(ChartItem sort, VisualizationSpecification visSpec)
                    throws DroppedFeatureException {
        SortSpecification sortSpec;
        
        ChartItem simpleSort = sort.getChild("simpleSort");
        if (simpleSort != null) {
        	SortMethodType sortMethodType = SortMethodType.get(simpleSort.getAttribute("method"));
        	sortSpec = new SimpleSortSpecification(sortMethodType);
        } else {
        	ChartItem statisticItem = sort.getChild("statisticSort");
        	// If there is no simpleSort, a statisticSort child is assumed to be present.
        	sortSpec = new StatisticSortSpecification();
        	
        	if(statisticItem.getChild("statistic") != null) {
                final SummaryStatisticSpecification summarySpecification = StatisticConverter.convertSummary(statisticItem.getChild("statistic"));
                ((StatisticSortSpecification)sortSpec).setMethod(summarySpecification.getMethod());
                // The result is compared to Boolean.FALSE by identity, so only an explicit false
                // produces the warning.
                if(summarySpecification.getConvertIntervalToSingleValue() == Boolean.FALSE) {
                	Log.warning("Converter", "makeSortSpecification", "Ignoring request for range from sort statistic in domain");
                }
                if(summarySpecification.getPercent() != null) {
                	throw new DroppedFeatureException("Parameters on domain statistic sorts");
                }
        	}
        	
        	VariableSpecification sourceVariable = (VariableSpecification) visSpec.getSpecification(statisticItem.getAttribute("sourceVariable"));
        	((StatisticSortSpecification)sortSpec).setSourceVariable(sourceVariable);
        	VariableSpecification statVariable = (VariableSpecification) visSpec.getSpecification(statisticItem.getAttribute("statVariable"));
        	((StatisticSortSpecification)sortSpec).setStatisticVariable(statVariable);

        }

        
        
        for (Iterator iterator = sort.getChildren("move").iterator(); iterator.hasNext();) {
            ChartItem moveItem = (ChartItem) iterator.next();

            // This is left null when the first attribute is absent, so the move specification
            // applies its own default.
            Boolean first = null;
            // Note containing spec has default if not specified
            if(moveItem.getAttribute("first") != null) {
                first = Boolean.valueOf(moveItem.getAttributeAsBoolean("first"));
            }
            String category = moveItem.getContent();

            SortMoveSpecification move;
            move = new SortMoveSpecification(category, first);
            sortSpec.addDomainSortMove(move);
            
        }
        
        // A missing descending attribute is read as false here, on the assumption that
        // getAttributeAsBoolean returns false when the attribute is absent.
        boolean descending = sort.getAttributeAsBoolean("descending");
        sortSpec.setDescending(descending);
        
        return sortSpec;
    }


    private static void addSourceVariable(ChartItem item, VisualizationSpecification result) throws VisualizationException {
        String sourceID = item.getAttribute("source");
        String sourceName = item.getAttribute("sourceName");
        DataSpecification dataSpec = (DataSpecification) result.getSpecification(sourceID);
        if(dataSpec == null) {
        	throw new BadParameterException("source",sourceID,item.getId());
        }
        
        String id = item.getId();

        boolean categorical = item.getAttributeAsBoolean("categorical");
        
        SourceVariableSpecification variable = new SourceVariableSpecification(sourceName, dataSpec, categorical);
        
        SpecificationConverter.setId(variable, id);
        
        addAggregationSpecification(item, variable, result);
        
        addDisplayFormatSpecification(variable, item);
        
        setWeight(item, variable);
        
        setKey(item, variable);
        
        setLabel(item, variable, id);
        
        setDomain(item, variable, result);
        
        setDateInputFormat(variable);
        
        setCreator(item, variable);
        
        setDescription(item, variable);
        
        result.addVariable(variable);
     }

	private static void setCreator(ChartItem item,
			VariableSpecification variable) {
		ChartItem meta = item.getChild("meta");
        if(meta != null) {
        	variable.setCreator(meta.getAttribute("creator"));
        }
	}
	
	private static void setDescription(ChartItem item,
			VariableSpecification variable) {
		ChartItem meta = item.getChild("meta");
        if(meta != null) {
        	variable.setMetaDescription(meta.getAttribute("description"));
        }
	}

	/**
	 * This must run after addDisplayFormatSpecification, because it reads the display format that
	 * call sets. DATE and TIME formats get their own patterns; every other date-time type gets the
	 * combined date-and-time pattern.
	 */
	private static void setDateInputFormat(SourceVariableSpecification variable) {
		if(variable.getDisplayFormatChild() instanceof DateTimeFormatSpecification) {
			DateTimeFormatSpecification dtSpec = (DateTimeFormatSpecification)variable.getDisplayFormatChild();
			if(dtSpec.getBaseFormat() == DateTimeType.DATE) {
				variable.setInputDateFormatPattern("yyyy-MM-dd");
			}
			else if(dtSpec.getBaseFormat() == DateTimeType.TIME) {
				variable.setInputDateFormatPattern("HH:mm:ss.SSS");
			}
			else {
				variable.setInputDateFormatPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
			}
		}
	}

    private static void addDerivedVariable(ChartItem item, VisualizationSpecification result) throws VisualizationException {
        String sourceID = item.getAttribute("source");
        String value = item.getAttribute("value");
        String id = item.getId();
        boolean categorical = item.getAttributeAsBoolean("categorical");
        
        DerivedVariableSpecification variable = new DerivedVariableSpecification(value, categorical);
        
        // A derived variable may have no source; in that case setSource is never called.
        if(sourceID != null) {
            DataSpecification dataSpec = (DataSpecification) result.getSpecification(sourceID);
            if(dataSpec == null) {
            	throw new BadParameterException("source",sourceID,item.getId());
            }
            
            variable.setSource(dataSpec);
        }
        
        SpecificationConverter.setId(variable, id);
        
        addAggregationSpecification(item, variable, result);
        
        addDisplayFormatSpecification(variable, item);
        
        setWeight(item, variable);  
        
        setKey(item, variable);

        setLabel(item, variable, id);
        
        setDomain(item, variable, result);
        
        setCreator(item, variable);
        
        setDescription(item, variable);
        
        result.addVariable(variable);
     }

    private static void addExpressionVariable(ChartItem item, VisualizationSpecification result) throws VisualizationException {
        String id = item.getId();
        boolean categorical = item.getAttributeAsBoolean("categorical");
        String expression = item.getAttribute("expression");

        // Expression variables take no aggregation, weight or key settings from the item.
        ExpressionVariableSpecification variable = new ExpressionVariableSpecification(expression, Boolean.valueOf(categorical));
        
        SpecificationConverter.setId(variable, id);
        
        addDisplayFormatSpecification(variable, item);

        setLabel(item, variable, id);
        
        setDomain(item, variable, result);
        
        setCreator(item, variable);
        
        setDescription(item, variable);
        
        result.addVariable(variable);
     }

	private static void setLabel(ChartItem item,
			VariableSpecification variable, String id) {
		String shortLabel = item.getAttribute("shortLabel");
        String label = item.getAttribute("label");
        
		// The label falls back to the id only when neither label nor shortLabel is given.
		if(shortLabel != null) {
	        variable.setShortLabel(shortLabel);
		}
        if(label != null) {
        	variable.setLabel(label);
        }
		else if(shortLabel == null) {
			//Use id as label
			variable.setLabel(id);
		}
	}
    
    /**
     * Fill in DisplayFormatSpecifications for a VariableSpecification
     * @param variable the VariableSpecification to update.
     * @param variableItem the variable ChartItem.
     * @throws VisualizationException if the DisplayFormatSpecification cannot be made.
     */
    private static void addDisplayFormatSpecification(final VariableSpecification variable, final ChartItem variableItem) throws VisualizationException{
        final boolean categorical = variableItem.getAttributeAsBoolean("categorical");
        
        final ChartItem metaItem = variableItem.getChild("meta");
        final List relabelItems = variableItem.getChildren("relabel");
        
        FormatSpecification format = FormatConverter.makeSpec(metaItem);

        // Relabel children are used only for categorical variables. If the meta format is not a
        // StringFormatSpecification, the cast here fails.
        if(categorical) {
            for (Iterator it = relabelItems.iterator(); it.hasNext();) {
            	
            	if(format == null) {
            		format = new StringFormatSpecification();
            	}
            	
            	final ChartItem relabelItem = (ChartItem) it.next();
                final String from = relabelItem.getAttribute("from");
                final String to = relabelItem.getAttribute("to");
                ((StringFormatSpecification)format).addRelabeling(new RelabelSpecification(from, to));
            }
        }
        
        if(format != null) {
        	variable.setDisplayFormatChild(format);
        }
    }
    
    /**
     * Set the key attribute of a VariableSpecification from the metaItem in the ChartItem
     */
    private static void setKey(ChartItem item, VariableSpecification variable) {
        ChartItem meta = item.getChild("meta");
        if(meta != null) {
        	// Key and weight are set only when there is a meta child. A meta child without the
        	// attribute still sets the value to false.
        	variable.setKey(new Boolean(meta.getAttributeAsBoolean("key")));
        }
    }

    /**
     * Set the weight attribute of a VariableSpecification from the metaItem in the ChartItem
     */
    private static void setWeight(ChartItem item, VariableSpecification variable) {
        ChartItem meta = item.getChild("meta");
        if(meta != null) {
        	variable.setWeight(new Boolean(meta.getAttributeAsBoolean("weight")));
        }
    }
    
    /**
     * Set the domain attribute of a VariableSpecification to the domain with the specified ID.
     * If the domain does not exist, it will be created.
     */
    private static void setDomain(ChartItem item, VariableSpecification variable,
            VisualizationSpecification spec) {
        String domain = item.getAttribute("domain");

        if(domain != null) {
        	boolean categorical = item.getAttributeAsBoolean("categorical");
        	variable.setDomain(findDomainSpec(domain, spec, categorical));
        }
    }

    /**
     * Find the DomainSpecification with the specified id in the VisualizationSpecification.
     * Create and return a new DomainSpecification if no DomainSpecification can be found.
     * @param id the ID of the DomainSpecification to find.
     * @param spec the VisualizationSpecification.
     * @param categorical true if the new DomainSpecification is to be categorical,
     * 						false if the new DomainSpecification is to be continuous.
     * @return the DomainSpecification.
     */
    private static DomainSpecification findDomainSpec(String id, VisualizationSpecification spec, boolean categorical) {
        // A new domain is returned without being added to spec. It is registered only when
        // addDomain calls result.addDomain; until then, other lookups by this id do not find it.
        DomainSpecification domain = (DomainSpecification) spec.getSpecification(id);
        if (domain == null) {
            domain = categorical
                ? new CategoricalDomainSpecification(id)
                : new IntervalDomainSpecification(id);
        }
        return domain;
    }

    /**
     * Add an AggregationSpecification to a VariableSpecification
     * @param item the ChartItem from which to take the aggregation data.
     * @param variable the VariableSpecification to which to add the aggregation.
     * @param visSpec the VisualizationSpecification.
     */
    private static void addAggregationSpecification(final ChartItem item, final VariableSpecification variable, final VisualizationSpecification visSpec) throws VisualizationException {
        ChartItem aggregateItem = item.getChild("aggregateSmall");
        AggregationSpecification aggregationSpecification = null;
        if(aggregateItem != null) {
	        String sumVarId = aggregateItem.getAttribute("sumVariable");
	        String newCategoryName = aggregateItem.getAttribute("category");
	        double minFraction = aggregateItem.getAttributeAsDouble("minFraction");
	        
	        VariableSpecification sumVar = (VariableSpecification) visSpec.getSpecification(sumVarId);
	        // A variable may name itself as the sum variable. It is not yet in visSpec at this
	        // point, so it is matched by id instead.
	        if(sumVar == null && variable.getId().equals(sumVarId)) {
	        	sumVar = variable;
	        }
	        
	        aggregationSpecification = new AggregationSpecification(sumVar, newCategoryName, minFraction);
        }
        // This is always set, even to null when there is no aggregateSmall child, which clears any
        // earlier aggregation.
        variable.setAggregationChild(aggregationSpecification);
    }
    
    /**
     * Extract the parameter children of a ChartItem into a Map of name to value.
     * @param statisticItem the ChartItem.
     * @return the Map.
     */
    public static Map extractParametersAsMap(final ChartItem statisticItem) {
        Map parameters = new HashMap();
        for (Iterator it = statisticItem.getChildren("parameter").iterator(); it.hasNext();) {
        	ChartItem parameter = (ChartItem) it.next();
        	// If a parameter name repeats, the later value replaces the earlier one.
        	parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
        }
        return parameters;
    }
    
    
    /**
     * Convert a semicolon delimited String representation of an array of doubles into an array of doubles.
     * @param string the String representation of an array of doubles.
     * @return the array of doubles.
     */
    public static double[] stringToDoubleArray(String string) {
        // Each part must parse as a double, or a NumberFormatException is thrown; for example,
        // "1;2.5" gives {1.0, 2.5}.
        String[] strings = StringUtilities.toArray(string, ';', true);
        double[] result = new double[strings.length];

        for(int i= 0;i< result.length;i++) {
            result[i] = Double.parseDouble(strings[i]);
        }
        return result;
    }
}

package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

/**
 * Encapsulates the specification of aggregation: a variable to sum, a minimum fraction, and the name of the category under which categories below that
 * fraction are grouped.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Co.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Co. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Co.\r\n\r\n")
public class AggregationSpecification extends AbstractSpecification {

	private static final String MINFRACTION = "minFraction";
	private static final String NEWCATEGORY = "newCategory";
	private static final String SUMVARIABLE = "sumVariable";

	/**
	 * Only sumVariable is a reference attribute; the category name and the fraction are stored as
	 * plain values.
	 */
	private static final Collection referenceAttributes = java.util.Arrays.asList(new String[] { SUMVARIABLE });

	/**
	 * Constructs a default AggregationSpecification object.
	 */
	public AggregationSpecification() {
		// The cast to the Double constructor resolves overloading; a null minFraction means no
		// aggregation.
		this(null, null, null);
	}

	/**
	 * Constructs AggregationSpecification with the give variable as the sum variable and the given values for minimum fraction and new category name.
	 * 
	 * @param sumVariable
	 *            the variable that will be summed during aggregation
	 * @param newCategoryName
	 *            the name of the category under which the aggregation of categories that have a frequency less than <i>minFraction</i> will appear
	 * @param minFraction
	 *            any categories in the <i>sumVariable</i> that have values less than this fraction of the total frequencies will be grouped under
	 *            <i>newCategoryName</i> (must be between 0 and 1)
	 */
	public AggregationSpecification(VariableSpecification sumVariable, String newCategoryName, double minFraction) {
		// Autoboxing here means this constructor always validates a non-null fraction, so
		// out-of-range values throw.
		this(sumVariable, newCategoryName, new Double(minFraction));
	}

	/**
	 * Constructs AggregationSpecification with the give variable as the sum variable and the given values for minimum fraction and new category name.
	 * 
	 * @param sumVariable
	 *            the variable that will be summed during aggregation
	 * @param newCategoryName
	 *            the name of the category under which the aggregation of categories that have a frequency less than <i>minFraction</i> will appear
	 * @param minFraction
	 *            if this Double is between 0 and 1, any categories in the <i>sumVariable</i> that have values less than this fraction of the total frequencies will
	 *            be grouped under <i>newCategoryName</i>; if this is null, no such aggregation will occur
	 */
	public AggregationSpecification(VariableSpecification sumVariable, String newCategoryName, Double minFraction) {
		// Reference attributes must be registered before the setters run, so sumVariable is stored
		// as a reference.
		super(referenceAttributes);

		setSumVariable(sumVariable);
		setNewCategoryName(newCategoryName);
		setMinFraction(minFraction);
	}

	/**
	 * Sets a reference to the variable that will be summed during aggregation.
	 * 
	 * @param sumVariable
	 *            the variable that will be summed during aggregation
	 */
	public void setSumVariable(VariableSpecification sumVariable) {
		setAttribute(SUMVARIABLE, sumVariable); // stored as a reference attribute
	}

	/**
	 * Sets the name that will be used to group all items that have a frequency less than minFraction.
	 * 
	 * @param newCategoryName
	 *            the name of the category under which the aggregation of categories that have a frequency less than <i>minFraction</i> will appear
	 */
	public void setNewCategoryName(String newCategoryName) {
		setAttribute(NEWCATEGORY, newCategoryName);
	}

	/**
	 * Sets the minimum fraction of elements for an item to remain separate from the new category.
	 * 
	 * @param minFraction
	 *            if this Double is between 0 and 1, any categories in the <i>sumVariable</i> that have values less than this fraction of the total frequencies will
	 *            be grouped under <i>newCategoryName</i>; if this is null, no such aggregation will occur
	 * @throws SpecificationException
	 *             if the fraction is not between 0 and 1
	 */
	public void setMinFraction(Double minFraction) {
		// Both bounds are inclusive: 0 and 1 are accepted, and values such as 1.5 or -0.1 throw.
		// NaN fails both comparisons and is accepted.
		if (minFraction != null && (minFraction > 1 || minFraction < 0)) {
			throw new SpecificationException("fraction must be between 0 and 1.");
		}

		// Storing null is allowed and means no grouping into the new category.
		setAttribute(MINFRACTION, minFraction);
	}

	/**
	 * Returns the minimum fraction of elements for an item to remain separate from new category.
	 * 
	 * @return the minimum fraction of elements
	 */
	public Double getMinFraction() {
		return getAttributeAsDouble(MINFRACTION);
	}

	/**
	 * Returns the new category name that is the tag for the new category that elements belonging to the "other" group will have.
	 * 
	 * @return the tag for the new category that elements belonging to the "other" group will have
	 */
	public String getNewCategoryName() {
		return getAttributeAsString(NEWCATEGORY);
	}

	/**
	 * Returns the reference to the variable that will be summed during aggregation.
	 * 
	 * @return the reference to the variable for summming
	 */
	public VariableSpecification getSumVariable() {
		return (VariableSpecification) getAttributeAsSpecification(SUMVARIABLE);
	}
}

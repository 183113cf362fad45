package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

/**
 * Holds a tag cloud statistic, whose word and size variables are stored as specification
 * references.
 */
@Copyright(
		"\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n"
)
public class TagCloudStatisticSpecification extends StatisticSpecification {
	private static final String WORD = "wordVariable";
	private static final String SIZE = "sizeVariable";
	private static final String ASPECT = "aspect";
	// This list is shared by all instances and has a fixed size. Arrays.asList supports no add or
	// remove.
	private static final Collection referenceAttributes = Arrays.asList ( new String [ ] { WORD, SIZE } );

	/**
	 * Constructor.
	 */
	public TagCloudStatisticSpecification () {
		// Both variables start unset, and so getStatisticVariables then returns an array holding
		// two nulls.
		this ( null, null );
	}

	/**
	 * Constructor.
	 * 
	 * @param wordVariable The word variable
	 * @param sizeVariable The size variable
	 */
	public TagCloudStatisticSpecification ( final VariableSpecification wordVariable,
			final VariableSpecification sizeVariable ) {
		// The reference keys must be registered before the setters below store the variables.
		super ( referenceAttributes );
		this.setWordVariable ( wordVariable );
		this.setSizeVariable ( sizeVariable );
	}

	/**
	 * Set the aspect ratio for the tag cloud plot.
	 * 
	 * @param aspect The aspect ratio for the tag cloud layout
	 */
	public void setAspect ( final Double aspect ) {
		this.setAttribute ( ASPECT, aspect );
	}

	/**
	 * Gets the aspect ratio of the cloud layout.
	 * 
	 * @return The aspect ratio for the tag cloud layout
	 */
	public Double getAspect ( ) {
		return this.getAttributeAsDouble ( ASPECT );
	}

	/**
	 * Sets the word variable.
	 * 
	 * @param spec The word variable
	 */
	public void setWordVariable ( final VariableSpecification spec ) {
		this.setAttribute ( WORD, spec );
	}

	/**
	 * Gets the word variable.
	 * 
	 * @return The word variable spec.
	 */
	public VariableSpecification getWordVariable ( ) {
		return (VariableSpecification) this.getAttributeAsSpecification ( WORD );
	}

	/**
	 * Sets the size variable.
	 * 
	 * @param spec The size variable.
	 */
	public void setSizeVariable ( final VariableSpecification spec ) {
		this.setAttribute ( SIZE, spec );
	}

	/**
	 * Gets the size variable.
	 * 
	 * @return The size variable specification.
	 */
	public VariableSpecification getSizeVariable ( ) {
		return (VariableSpecification) this.getAttributeAsSpecification ( SIZE );
	}

	@Override
	public VariableSpecification [ ] getStatisticVariables ( ) {
		// The order is always word first, then size, and the array is always two entries long,
		// even when either entry is null.
		return new VariableSpecification [ ] { this.getWordVariable ( ), this.getSizeVariable ( ) };
	}

}

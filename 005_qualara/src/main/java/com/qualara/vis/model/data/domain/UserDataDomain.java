package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainReferenceSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.text.ParseException;
import java.util.Date;

/**
 *	This class represents a user specified domain. The domain can be composed of
 *	domain references, variable references, etc. The domain makes the appropriate
 *	validations on the references added, and throws an exception if two references
 *	are incompatible.
 *	This class uses the data pool to resolve all references.
 *	A User domain may be continuous or categorical. isCategorical is determined from
 *	the initial specification object
 *
 */


final class UserDataDomain<T> extends DataDomain<T> {

	private final DomainSpecification domainSpec; //domain specification
	private final CategorySorter mySorter; //the sorter for categorical domains, null otherwise

	UserDataDomain(DomainSpecification spec, FormatBuilder fBuilder, DataPool pool) throws VisualizationException{
		super(spec.getId(), ParameterUtil.get(spec.getCategorical(), false),
				ParameterUtil.get(spec.getDate(), false));

		//initializes the sorter if the domain is categorical
		if(isCategorical()){
			// The cast assumes that any spec flagged categorical is a
			// CategoricalDomainSpecification; a different subclass with categorical set would fail
			// here with a ClassCastException.
			mySorter = CategorySorter.getInstance(((CategoricalDomainSpecification)spec).getSortChild());
		}else{
			mySorter = null;
		}
		this.domainSpec = spec;
		// The format is defined first so an explicit display format wins: setFormat and the date
		// branch of processRanges only fill in a format while none is set.
		defineFormat(fBuilder);
		// References must be resolved before ranges and fixed categories, because processRanges
		// combines with the interval that referenced domains set, and fixed categories add to or
		// remove from categories already imported.
		processAll(pool); // For All domain references and variable references resolve children

		processRanges(fBuilder);
		processFixedCategories();



		// The statistic is resolved last, after every category has reached the sorter, and is
		// resolved against the same pool that resolved the references.
		if(isCategorical()){
			CategorySorter sorter = getSorter();
			if(sorter instanceof StatisticCategorySorter){
				((StatisticCategorySorter) sorter).resolveStatistic(pool);
			}
		}
	}


	@Override
	CategorySorter getSorter() {
		return mySorter;
	}


	/**
	 * If the display format is defined explicitely, we set the current domain format
	 * here.
	 */
	private void defineFormat(FormatBuilder formatBuilder){
		Format f = formatBuilder.buildIfPresent(domainSpec.getDisplayFormatChild());
		if(f != null) setFormatSpecification(f);
	}

	/**
	 * Validations are made to check if the reference is compatible, throws an exception if
	 * the reference is a continuous one and the current domain is categorical, or viceversa
	 * If the reference is compatible, the references values are imported to the current
	 * domain.
	 */
	private void processReference(AbstractSpecification child, DataPool pool) throws VisualizationException{

		if(child instanceof DomainReferenceSpecification){

			DataDomain<?> parentDomain = pool.getDomain(((DomainReferenceSpecification)child).getReference());

			addDomain(parentDomain);

		}else if(child instanceof VariableReferenceSpecification){

			processVariableReference(((VariableReferenceSpecification)child).getReference(), pool);

		}
	}

	/**
	 * Adds all the references to the domain
	 *
	 */
	private void processAll(DataPool pool) throws VisualizationException{
		AbstractSpecification[] refs = getReferences();

		for(AbstractSpecification ref : refs){
			processReference(ref, pool);
		}

	}

	/**
	 * All references could be variable references and/or domain references
	 *
	 */
	private AbstractSpecification[] getReferences(){
		// Every descendant matches AbstractSpecification, so non-reference children are visited as
		// well; processReference ignores anything that is neither a domain reference nor a
		// variable reference.
		return domainSpec.findDescendantsOfType(AbstractSpecification.class);
	}

	/**
	 * Range combining is done here. All range specification under the domain are retrieved
	 * and combined into a unique interval or range of values
	 */
	private void processRanges(FormatBuilder builder){

		RangeSpecification[] rangeRefs = domainSpec.findDescendantsOfType(RangeSpecification.class);

		for(RangeSpecification rangeSpec : rangeRefs){


			boolean exact = ParameterUtil.get(rangeSpec.getExact(), false);
			// Each range overwrites the exact flag, so after the loop the domain keeps the flag of
			// the last range found.
			setExact(exact);

			if(this.isDate()){
				Format f = null;
				// A date format is guessed only when none exists yet; f stays null otherwise, so
				// adjustGuessedFormat then leaves the existing format untouched.
				if(getFormat() == null){
					f = new Format(builder.getDateBaseSynch(), builder.getLocale(), null);
					setFormatSpecification(f);
				}

				Date minDate = ParameterUtil.getDate(rangeSpec.getMin(), null);
				Date maxDate = ParameterUtil.getDate(rangeSpec.getMax(), null);

				// Max is checked after min, so when both parse, the base format comes from the max
				// value.
				adjustGuessedFormat(f, rangeSpec.getMin());
				adjustGuessedFormat(f, rangeSpec.getMax());

				Range range = makeRangeFromDates(minDate, maxDate, getFormat());

				setInterval(Range.combineRanges(getInterval(), range,exact));


			}else{
				// A missing bound becomes NaN; how Range and combineRanges treat a NaN end is left
				// to them.
				double min = ParameterUtil.getDouble(rangeSpec.getMin(), Double.NaN);
				double max = ParameterUtil.getDouble(rangeSpec.getMax(), Double.NaN);

				Range range = new Range(min, max);
				setInterval(Range.combineRanges(getInterval(), range,exact));
			}

		}
	}

	/**
	 * Tries the most specific parser first: a value that parses as date-time becomes DATETIME,
	 * otherwise DATE, otherwise TIME. A value none of them accepts leaves the format unchanged.
	 */
	private void adjustGuessedFormat(Format guessedFormat, DataValue value){

		if(value != null && guessedFormat != null){
			try {
				Format.DATETIME_PARSER.parse(value.toString());
				guessedFormat.setBaseFormat(DateTimeType.DATETIME);
			} catch (ParseException e) {
				try {
					Format.DATE_PARSER.parse(value.toString());
					guessedFormat.setBaseFormat(DateTimeType.DATE);
				} catch (ParseException e1) {
					try {
						Format.TIME_PARSER.parse(value.toString());
						guessedFormat.setBaseFormat(DateTimeType.TIME);
					} catch (ParseException e2) {
						//do nothing
					}
				}
			}
		}
	}

	private void processFixedCategories(){

		FixedCategorySpecification[] fixedCatRefs = domainSpec.findDescendantsOfType(FixedCategorySpecification.class);

		for(FixedCategorySpecification catSpec: fixedCatRefs){

			boolean remove = ParameterUtil.get(catSpec.getRemove(), false);

			String[] values = catSpec.getCategories();

			// Specs are applied in document order, so a later add can restore categories an
			// earlier remove dropped, and the reverse.
			if(remove){
				// getSorter is only non-null for categorical domains, so fixed categories on a
				// continuous domain raise a NullPointerException.
				getSorter().removeList(values);
			}else{
				getSorter().addList(values);
			}
		}
	}

	/**
	 * 	Make ranges from dates
	 */
	private static Range makeRangeFromDates(Date d1, Date d2, Format format){
		double d1Val = format.dateToDouble(d1);
		double d2Val = format.dateToDouble(d2);
		return new Range(d1Val, d2Val);
	}



	/**
	 * 	Adds the referenced variable to the domain. Multiple response variables contribute
	 * their component categories, other variables contribute their column.
	 */
	private void processVariableReference(VariableSpecification var, DataPool pool) throws VisualizationException{

		Variable ref = pool.getVariable(var);

		// Multiple response components are pushed to the sorter as categories even if the domain
		// is continuous, in which case getSorter is null.
		if(ref.getMultipleResponseInfo() != null){
			String[] variableNames = ref.getMultipleResponseInfo().getComponentCategories(pool);
			setFormatSpecification(Format.merge(getFormat(), ref.getFormat()));

			//used to add the multipleResponseComponents as categories, regardless of whether the
			//source is a categorical
			getSorter().addCategories(variableNames, getFormat());
		}else{
			addColumn(ref.getColumn(), var.getId());
		}
	}


	private void addDomain(DataDomain<?> domain) throws IncompatibleDomainException{

		// Compatibility is checked before the casts below, so a categorical domain never reaches
		// the continuous path and the reverse.
		checkCompatible(domain);

		if(isCategorical()){
			addCategoricalDomain((DataDomain)domain);
		}else{
			addContinuousDomain((DataDomain)domain);
		}

		setFormat(domain);

	}

	private void setFormat(DataDomain<?> domain){
		Format f = domain.getFormat();

		// An existing format, whether explicit or from an earlier reference, always takes
		// precedence over a referenced domain's format.
		if(this.getFormat()==null){
			setFormatSpecification(f);
		}

	}

	private void addContinuousDomain(DataDomain<Double> domain){
		if(isDate()){
			setDateFormat(domain.getFormat());
		}
		setInterval(Range.combineRanges(getInterval(), domain.getInterval(),false));
	}

	private void addCategoricalDomain(DataDomain<String> domain){
		//delegates to sorter
		getSorter().addCategoricalDomain(domain);

	}

	private void checkCompatible(DataDomain domain) throws IncompatibleDomainException{
		
		if(this.isCategorical() != domain.isCategorical()){
			throw new IncompatibleDomainException(this.getId(), domain.getId(), this.isCategorical(), domain.isCategorical());
		}

	}

}

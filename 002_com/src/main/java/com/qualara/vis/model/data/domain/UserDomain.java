/*
 * Builds a domain from its specification: it fixes whether the domain is categorical or
 * date-based, picks a display format, then folds in referenced domains and variables, explicit
 * ranges and fixed category lists. Categorical domains pass incoming values to the inherited
 * category sorter, while continuous ones widen a numeric interval. Date ranges are turned into
 * numbers by the domain's format. The constructor runs these steps in a fixed order because later
 * steps read the format, interval and sorter that earlier ones set up.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.text.ParseException;
import java.util.Date;

class UserDomain extends Domain {

/**
 * The specification this domain was built from; every process step reads its descendants, so it
 * must be assigned before they run.
 */
private DomainSpecification m_domainSpec;

/**
 * Create a domain from a domain specification, combining the referenced
 * domains and variables, the explicit ranges and the fixed categories.
 */
UserDomain(DomainSpecification domain, FormatBuilder f, DataPool sourcePool)
	throws VisualizationException 
{
	// Categorical and date flags default to false when the specification leaves them unset.
	super(domain.getId(), 
			ParameterUtil.get(domain.getCategorical(), false),
			ParameterUtil.get(domain.getDate(), false));
		
	if (isCategorical()) {
		// A specification marked categorical is cast to CategoricalDomainSpecification here, so
		// any other type throws ClassCastException.
		SortSpecification sort = 
			((CategoricalDomainSpecification)domain).getSortChild();
		sorter.makeCategorySorter(sort);
	}

	m_domainSpec = domain;

	// The display format is set before references are processed so that an explicit format wins,
	// because addDomain only adopts an incoming domain's format when none is set yet.
	defineFormat(f);
	
	processReferences(sourcePool);
	
	// Ranges run after references so they merge with the interval the referenced domains produced.
	// They also run after defineFormat, so a date range uses the explicit format if there is one.
	processRanges(f);
	processFixedCategories();

	// The category statistic is resolved last, once references and fixed categories have filled
	// the sorter.
	if (isCategorical())
		sorter.resolveStatistic(sourcePool);
}

private void defineFormat(FormatBuilder f) throws VisualizationException 
{
	FormatSpecification displayFormat = 
		m_domainSpec.getDisplayFormatChild();
	
	Format format = f.buildIfPresent(displayFormat);
	if (format != null) 
		setFormatSpecification(format);
}

private void processReferences(DataPool sourcePool) throws VisualizationException
{
	CategorySorter statInfo = getSorter();
	// When the sorter wants data first, every reference is added as data only, and then domain
	// references are visited a second time as full domains. Otherwise each reference is added
	// once, in specification order.
	if (isCategorical() && statInfo.getDataFirst()) {
		processData(sourcePool);
		processDomains(sourcePool);
	} else {
		processAll(sourcePool);
	}

}


private void processData(DataPool pool) throws VisualizationException
{
	ReferenceSpecification[] refs = getReferences();
	for (int r = 0; r < refs.length; r++) {
		processReference(refs[r], true, pool);
	}
}

/**
 * References to anything other than a domain or a variable are ignored.
 */
private void processReference(ReferenceSpecification spec, 
		boolean onlyData, DataPool pool) throws VisualizationException 
{ 
	Specification reference = spec.getReference();
	if (reference instanceof DomainSpecification) {
		Domain d = pool.getDomain((DomainSpecification) reference);
		addDomain(d, onlyData);
	} else if (reference instanceof VariableSpecification) {
		processVariableReference((VariableSpecification) reference, onlyData, pool);
	}	
}

private void processAll(DataPool pool) throws VisualizationException
{
	ReferenceSpecification[] refs = getReferences();
	for (int r = 0; r < refs.length; r++) {
		ReferenceSpecification spec = refs[r];
		processReference(spec, false, pool);
	}
}

private ReferenceSpecification[] getReferences() 
{
	// Collects every reference among all descendants of the domain specification, not just its
	// direct children.
	return m_domainSpec.
		findDescendantsOfType(ReferenceSpecification.class);	
}

private void processDomains(DataPool pool) throws VisualizationException 
{
	ReferenceSpecification[] refs = getReferences();
	
	for (int r = 0; r < refs.length; r++) {
		Specification spec = refs[r].getReference();
		
		if (spec instanceof DomainSpecification) {
			Domain d = pool.getDomain((DomainSpecification) spec);
			addDomain(d, false);
		} 
	} 
}

private void processRanges(FormatBuilder f) 
{
	Specification[] ranges = m_domainSpec.findDescendantsOfType(
			RangeSpecification.class);
	for (int r = 0; r < ranges.length; r++) {
		RangeSpecification rangeSpec = (RangeSpecification) ranges[r];
		// Each range sets the exact flag in turn, so with several ranges the last one's flag is
		// what remains.
		boolean isExact = ParameterUtil.get(rangeSpec.getExact(), false);
		setExact(isExact);
		
		if (isDate()) {
			// without a format yet, guess one that the range values can refine
			Format format = null;
			if (getFormatSpecification() == null) {
				format = new Format(f.getDateBaseSynch(), f.getLocale());
				setFormatSpecification(format);
			}

			// Missing bounds become null dates here, while numeric bounds below default to NaN.
			Date min = ParameterUtil.getDate(rangeSpec.getMin(), null);
			Date max = ParameterUtil.getDate(rangeSpec.getMax(), null);
			
			// The local format is still null when a format already existed, so these calls leave
			// that format alone and refine only the one guessed above.
			adjustGuessedFormat(format, rangeSpec.getMin());
			adjustGuessedFormat(format, rangeSpec.getMax());
			
			Range interval = makeRangeFromDates(
					min, max, getFormatSpecification());
			
			// Each range is merged with the interval built so far, using this range's own exact
			// flag.
			setInterval(Range.combineRanges(
					getInterval(), interval, isExact));
		} else {
			double min = ParameterUtil.getDouble(rangeSpec.getMin(), 
					Double.NaN);
			double max = ParameterUtil.getDouble(rangeSpec.getMax(), 
					Double.NaN);
					
			Range interval = new Range(min, max);
			setInterval(Range.combineRanges(
					getInterval(), interval, isExact));
		}
	}	
}
/**
 * Tries the value as a date-time, then as a date, then as a time, and sets the base format from
 * the first parser that accepts it. If none accepts it, the format is left unchanged. Because this
 * runs for min and then for max, a parseable max overrides what min chose: if min parses as a
 * date-time and max as a date, the result is DATE.
 */
private void adjustGuessedFormat(Format f, DataValue val)
{
	if ((val != null) && (f != null)) {
		try {
			Format.DATETIME_PARSER.parse(val.toString());
			f.setBaseFormat(DateTimeType.DATETIME);
			return;
		} catch (ParseException e1) {
			// try as date
			try {
				Format.DATE_PARSER.parse(val.toString());
				f.setBaseFormat(DateTimeType.DATE);
				return;
			} catch (ParseException e2) {
				// try as time
				try {
					Format.TIME_PARSER.parse(val.toString());
					f.setBaseFormat(DateTimeType.TIME);
					return;
				} catch (ParseException e3) {
					// give up
				}
			}
		}
	} 
}

private void processFixedCategories() 
{
	FixedCategorySpecification[] categories = 
		m_domainSpec.findDescendantsOfType(
			FixedCategorySpecification.class);

	for (int c = 0; c < categories.length; c++) {
		FixedCategorySpecification fixedSpec = categories[c];

		// Lists flagged for removal are taken out of the sorter and all others are added, in the
		// order their specifications appear.
		boolean toRemove = ParameterUtil.get(fixedSpec.getRemove(), false);
		String[] toAdd = fixedSpec.getCategories();
		if (toRemove)
			sorter.removeList(toAdd);
		else 
			sorter.addList(toAdd);
	}
}

/**
 * Both ends go through the same format's date-to-double conversion, so the interval is on that
 * format's numeric scale.
 */
private static Range makeRangeFromDates(Date min, Date max, Format format)
{
	double minD = format.dateToDouble(min);
	double maxD = format.dateToDouble(max);
	
	return new Range(minD, maxD);
}
private void processVariableReference(VariableSpecification varSpec,
		boolean onlyData, DataPool pool) 
throws VisualizationException 
{
	Variable var = pool.getVariable(varSpec);
	// The variable's column is registered under the variable specification's id.
	addColumn(var.getColumn(), varSpec.getId(), onlyData);
}
private void addDomain(Domain domain, boolean fromDataOnly)
throws VisualizationException
{
	checkCompatible(domain);

	if (isCategorical())
		addCategoricalDomain(fromDataOnly, domain);
	else 
		addContinuousDomain(domain);
	
	// The incoming format is adopted only while this domain still has none, so the first
	// referenced domain with a format sets it.
	setFormat(domain);
}
/**
 * Adopt the format of the given incoming domain if this domain has no
 * format yet.
 * 
 * @param domain the incoming domain
 */
private void setFormat (Domain domain) {
	Format domainFormat = domain.getFormatSpecification();
	Format myFormat = getFormatSpecification();
	if (myFormat == null)
		setFormatSpecification(domainFormat);
}
private void addContinuousDomain(Domain domain) 
{
	// For date domains, setDateFormat receives the incoming domain's format on every merge.
	if (isDate()) {
		Format format = domain.getFormatSpecification();
		setDateFormat(format);
	} 

	// Incoming intervals are always merged as not exact, unlike explicit ranges, which use their
	// own flag.
	setInterval(Range.combineRanges(
			getInterval(), domain.getInterval(), false));
}

private void addCategoricalDomain(boolean fromDataOnly, Domain domain) 
{
	sorter.addCategoricalDomain(fromDataOnly, domain);
}
/**
 * Throws when exactly one of the two domains is categorical. The exception carries both ids and
 * both flags.
 */
private void checkCompatible(Domain domain) throws IncompatibleDomainException
{
	if (isCategorical() != domain.isCategorical()) 
		throw new IncompatibleDomainException(getId(), domain.getId(),
				isCategorical(), domain.isCategorical());
}

}

/*
 * Domain whose contents are supplied directly, either as a fixed list of categories or as a
 * continuous range, with no data column.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;

public class CalculatedDomain extends Domain
{
	public CalculatedDomain(String id, boolean isDate, Format formatSpecification, Collection categories)
			throws VisualizationException
	{
		super(id, true, isDate);
		setFormatSpecification(formatSpecification);
		// Categories must be Strings, since a cast to String[] is used. They are added as
		// non-pure-data categories, relabeled through the format.
		String[] cats = (String[]) categories.toArray(new String[categories.size()]);
		sorter.addCategories(cats, false, formatSpecification);
	}

	public CalculatedDomain(String id, boolean isDate, Format formatSpecification, Range range)
	{
		super(id, false, isDate);
		setFormatSpecification(formatSpecification);
		// Continuous case: the given range becomes the domain's interval.
		this.setInterval(range);
	}
}

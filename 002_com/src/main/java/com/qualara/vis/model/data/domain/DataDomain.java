/*
 * Domain built from one variable's data: it records the base variable id and feeds the given
 * column into the domain on creation.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.util.format.Format;

public class DataDomain extends Domain
{
	private final String baseVariableId;

	public DataDomain(String id, boolean categorical, boolean isDate, Format formatSpecification,
					  String baseVariableId, Column c) throws VisualizationException
	{
		super(id, categorical, isDate);
		setFormatSpecification(formatSpecification);
		this.baseVariableId = baseVariableId;
		// The column is added as non-pure data under the base variable id. It can be null when no
		// column exists yet.
		addColumn(c, baseVariableId, false);
	}

	public String getBaseVariableId()
	{
		return baseVariableId;
	}
}

package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.name.FieldName;

public final class Fields
{
	private Fields()
	{
	}

	/**
	 * Build a field from a term and a field name. This method will set the
	 * data's output unit, categorical, the input date format pattern, the
	 * output domain and the label
	 *
	 * @param term  the data that is going to provide an output field
	 * @param field the field name of the new field to generate
	 * @return a Field
	 */
	public static Field buildOutputField(final Data term, final FieldName field)
	{
		final Field.Builder builder = new Field.Builder(field);
		builder.setUnit(term.getUnit());
		builder.setCategorical(term.isCategorical());
		// A term that throws for its date pattern, such as a blend or user constant, makes this
		// method throw too.
		builder.setInputDateFormatPattern(term.getInputDateFormatPattern());
		builder.setDomainName(term.getDomainName());
		builder.setLabel(term.getLabel());
		// The field is built in a fixed order: unit first, so the date pattern does not infer a
		// unit of its own.
		return builder.getInstance();
	}
}

/*
 * Pairs an input data item with an output field that is derived from it once, at construction, so
 * the two can be read together. Identity rests on the input alone: equality, hashing and toString
 * all use the input, and the derived output is expected to match whenever the inputs match.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.data.Fields;
import com.qualara.vis.util.Copyright;

@Copyright(
		"\r\n\r\n" +
				"Licensed Materials - Property of Acme\r\n\r\n" +
				"Acme Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
)
public final class InputOutputField
{
	private final Data input;
	private final Field output;

	// Construction

	InputOutputField(Data input)
	{
        assert input != null;

		this.input = input;
		// The output is built from the input's simple group stem and is never recomputed.
		this.output = buildOutputField(input);

        assert output != null;
	}

	// Public methods

	public Data getInput()
	{
		return input;
	}

	public Field getOutput()
	{
		return output;
	}

	// Object methods

	@Override
	public String toString()
	{
		// The input's string value sufficiently characterizes this
		return input.toString();
	}

	@Override
	public boolean equals(Object rawOther)
	{
		if (this == rawOther)
			return true;

		if (!(rawOther instanceof InputOutputField))
			return false;

		objectIsNotNull:
		{
			final InputOutputField other = (InputOutputField) rawOther;

			if (!input.equals(other.input))
				break objectIsNotNull;
			// Equal inputs give equal outputs, because buildOutputField uses nothing but the
			// input.
			assert output.equals(other.output);

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// The output is derived from the input, so it adds nothing here
		return input.hashCode() + 7;
	}

	// Helper methods

	private static Field buildOutputField(Data input)
	{
		// The stem becomes the suffix passed to Fields.buildOutputField.
		final FieldName suffix = com.qualara.vis.accelerator.Utilities.getSimpleGroupStem(input);

		return Fields.buildOutputField(input, suffix);
	}
}

/*
 * Base for binning a data value, holding the output field it produces; two binnings are equal when
 * their output fields are equal, whatever their subclass.
 */
package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;

import java.util.Collections;

public abstract class DimensionBinning {
	
	protected DimensionBinning(final Data data, final int i) {

		outputField= buildOutputField(data, i);
	}

	public final Field getOutputField() {
		
		return outputField;
	}
	
	@Override
	public int hashCode() {
	
		return outputField.hashCode()+13;
	}

	@Override
	public boolean equals(final Object o) {
	
		if (!(o instanceof DimensionBinning))
			return false;
		final DimensionBinning db= (DimensionBinning)o;
		return outputField.equals(db.outputField);
	}
	
	@Override
	public abstract String toString();

	private static Field buildOutputField(final Data input, final int i) {
		
		assert input != null;

		final FieldName outputFieldName;
		{
			final String inputShaderStem= Utilities.getShaderStem("bin", Collections.singletonList(input));
			final String inputLetters= inputShaderStem;
			// Index 0 or 1 keeps the stem alone; higher indexes append the index and an
			// underscore, so stem "ab" with i = 3 gives "ab3_".
			final String outputLetters= i <= 1 ? inputLetters : inputLetters+i+'_';
			outputFieldName= new FieldName(outputLetters);
		}

		final Field.Builder b= new Field.Builder(outputFieldName);
		final Unit halfUnit= input.getUnit().getHalfUnit();
		
		b.setUnit(halfUnit);
		// A time half-unit also needs a date pattern, which Field.Builder's closing check requires
		// and compares against the unit.
		if (halfUnit.isTime())
			b.setInputDateFormatPattern(halfUnit.getInputDateFormatPattern());
		
		final Field f= b.getInstance();
		assert f != null;
		return f;
	}

	private final Field outputField;
}

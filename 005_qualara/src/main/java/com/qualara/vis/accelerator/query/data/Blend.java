/*
 * Combines several input columns into one Data value whose size is the number of columns;
 * Blend.Builder creates it and hands it to Data.Builder. The domain and unit are worked out on
 * each call by scanning the columns in order and requiring them to agree. A blend with differing
 * units or domains therefore fails only when those getters run.
 */
package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.Utilities;

import java.util.Arrays;
import java.util.List;

public final class Blend extends Data {
	
	/**
	 * Wraps the array as a fixed-size list backed by it, keeping argument order, which equals,
	 * hashCode and toString all depend on.
	 */
	private Blend(final InputColumn... inputColumns) {

		if (inputColumns == null)
			throw new NullPointerException("\"inputColumns\" is null");
		if (inputColumns.length == 0)
			throw new NullPointerException("\"inputColumns\" may not be empty");
		this.inputColumns = Arrays.asList(inputColumns);
	}
	
	public List<InputColumn> getInputColumns() {
		
		return inputColumns;
	}

	@Override
	public String getInputDateFormatPattern() {
		
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public String getInputTimeZone() {
		
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public boolean isCategorical() {

		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public String getLabel() {

		throw new UnsupportedOperationException("Not done yet");
	}

	// All blended columns must share the same domain (or all have none).
	@Override
	public DomainName getDomainName() {

		DomainName dn = null;
		{
			boolean first = true;
			for (InputColumn ic : inputColumns) {
				
				final DomainName idn = ic.getDomainName();
				if (first) {
					
					dn= idn;
					first= false;
					
				} else {
					
					// The reference check lets two nulls or the same object pass; otherwise a null
					// or an unequal domain throws. Example: D then null throws, and null then D
					// throws because D.equals(null) is false.
					if (idn == dn)
						continue;
					if (idn == null)
						throw new UnsupportedOperationException("Cannot blend differing domains");
					if (!idn.equals(dn))
						throw new UnsupportedOperationException("Cannot blend differing domains");
				}
			}
		}
		
		return dn;
	}

	@Override
	public int size() {

		return inputColumns.size();
	}

	@Override 
	public boolean equals(Object o) {
		
		if (!(o instanceof Blend))
			return false;
		final Blend b = (Blend)o;
		return inputColumns.equals(b.inputColumns);
	}

	@Override
	public int hashCode() {

		return inputColumns.hashCode()+41;
	}
	
	@Override
	public String toString() {

		return Utilities.buildDelimitedString(inputColumns, "+");
	}

	@Override
	public Unit getUnit() {

		Unit u = null;
		{
			// The first column's unit is adopted and every later unit must equal it, so REAL, REAL
			// gives REAL while REAL, CATEGORY throws; Data.Builder's closing assertion calls this
			// getter.
			for (InputColumn ic : inputColumns) {
				
				final Unit iu = ic.getUnit();
				assert iu != null;

				if (u == null) {
					
					u = iu;
					
				} else {
					
					if (!u.equals(iu))
						throw new UnsupportedOperationException("Mixed units");
				}
			}
		}
		
		return u;
	}

	@Override
	public FieldName getFieldName() {
		
		throw new UnsupportedOperationException("Not done yet");
	}

	public static final class Builder extends Data.Builder<Blend> {
		
		public Builder(final InputColumn... inputColumns) {
			
			super(new Blend(inputColumns));
		}
	}

	private final List<InputColumn> inputColumns;
}

/*
 * Represents a literal text value used as a column: always categorical with unit CATEGORY and no
 * domain, compared and hashed by its text alone.
 */
package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldName;

public final class UserConstant extends InputColumn {
	
	public UserConstant(final String constant) {

		if (constant == null)
			throw new NullPointerException("\"constant\" is null");
		this.constant= constant;
	}	
	
	public String getConstant() {
		
		return constant;
	}

	@Override
	public DomainName getDomainName() {

		// A null domain lets a constant sit in a Blend only beside columns whose domain is also
		// null.
		return null;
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

		return true;
	}

	@Override
	public String getLabel() {

		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public FieldName getFieldName() {
		
		throw new UnsupportedOperationException("Not done yet");
	}

/** user constants are always categorical */
	@Override
	public Unit getUnit() {

		return Unit.CATEGORY;
	}

	@Override 
	public boolean equals(final Object o) {
		
		if (!(o instanceof UserConstant))
			return false;
		final UserConstant uc= (UserConstant)o;
		return constant.equals(uc.constant);
	}

	@Override
	public int hashCode() {

		// Matches equals, which looks only at the constant text.
		return constant.hashCode()*3+53;
	}
	
	@Override
	public String toString() {

		// Wraps the text in single quotes, so abc prints as 'abc', unlike a Field, which prints
		// its bare id.
		return '\''+constant+'\'';
	}
	
	public static final class Builder extends InputColumn.Builder<UserConstant> {
		
		public Builder(final String constant) {
			
			super(new UserConstant(constant));
		}
	}

	private final String constant;
}

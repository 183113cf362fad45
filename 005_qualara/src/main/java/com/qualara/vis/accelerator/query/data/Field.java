/*
 * Describes one named source column with its unit, optional date format pattern, domain, label and
 * categorical flag. The public constructors build non-time fields directly and derive categorical
 * from whether the unit is CATEGORY. Time fields go through Field.Builder, whose setters fill the
 * mutable fields. Its doClosing then fills defaults and checks that unit, pattern and categorical
 * agree before Data.Builder's own checks run. findUnit ties a date format pattern to SECOND or DAY
 * resolution.
 */
package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldName;

import java.util.regex.Pattern;

public final class Field extends InputColumn {

	private Field(final FieldName fieldName) {

		if (fieldName == null)
			throw new NullPointerException("\"fieldName\" is null");
		this.fieldName= fieldName;
	}
	
	/**
	 * Only for units whose isTime is false, since no date pattern can be given here; categorical
	 * is true exactly when the unit is CATEGORY.
	 */
	private Field(final FieldName fieldName, final Unit unit) { // NOT for time/date fields (must use the builder)

		this(fieldName);
		if (unit == null)
			throw new NullPointerException("\"unit\" is null");
		assert !unit.isTime(): "If you have a date or time field, you must use the Builder";
		this.unit= unit;
		final Boolean isCategory= unit.equals(Unit.CATEGORY);
		categorical= isCategory;
	}
	
	public Field(final String fieldId, final Unit unit) {
		
		this(new FieldName(fieldId), unit);
	}
	
	public Field(final String fieldId) {
		
		this(new FieldName(fieldId), Unit.REAL);
	}

	@Override
	public FieldName getFieldName() {
		
		return fieldName;
	}

/**
	@return null if pattern not set
*/
	@Override
	public String getInputDateFormatPattern() {
		
		return inputDateFormatPattern;
	}
	
	@Override
	public String getInputTimeZone() {
		
		return null;
	}
	
	@Override
	public Unit getUnit() {
		
		return unit;
	}

	@Override
	public boolean isCategorical() {
		
		return categorical;
	}
	
	@Override
	public String getLabel() {
		
		return label;
	}
	
	@Override
	public DomainName getDomainName() {
		
		return domainName;
	}

	@Override 
	public boolean equals(final Object o) {
		
		if (!(o instanceof Field))
			return false;
		final Field field= (Field)o;
		// Label and time zone take no part in equality; nullable members compare through
		// compareNull.
		return fieldName.equals(field.fieldName)
			&& Utilities.compareNull(getUnit(), field.getUnit())
			&& Utilities.compareNull(inputDateFormatPattern, field.inputDateFormatPattern)
			&& Utilities.compareNull(domainName, field.domainName)
			&& categorical == field.categorical
		;
	}

	@Override
	public int hashCode() {

		// Uses only the field name, so fields that are equal under equals always hash alike.
		return fieldName.hashCode()*3+43;
	}
	
	@Override
	public String toString() {

		return fieldName.getId();
	}

	private static final Pattern timeCharacters= Pattern.compile("[sSmhKkHa]");

	/**
	 * Example: "yyyy-MM-dd" has none of the listed letters and gives DAY, while "yyyy-MM-dd HH:mm"
	 * contains H and m and gives SECOND.
	 */
	private static Unit findUnit(final String format) {
		
		assert format != null;
			// any time-of-day letter in the pattern means second resolution, otherwise day
		return timeCharacters.matcher(format).find() ? Unit.SECOND : Unit.DAY;
	}

	public static final class Builder extends InputColumn.Builder<Field> {
		
		public Builder(final FieldName fieldName) {
			
			super(new Field(fieldName));
		}

		public void setUnit(final Unit unit) {
			
			checkNotDone();
			instance.unit= unit;
		}

		public void setCategorical(final boolean categorical) {

			checkNotDone();
			instance.categorical= categorical;
		}

		/**
		 * If no unit has been set yet, the pattern decides it, and a later setUnit overrides that.
		 * A unit set first is kept and is checked against the pattern in doClosing.
		 */
		public void setInputDateFormatPattern(final String inputDateFormatPattern) {
			
			checkNotDone();
			if (instance.unit == null)
				instance.unit= findUnit(inputDateFormatPattern);
			instance.inputDateFormatPattern= inputDateFormatPattern;
		}
		
		public void setDomainName(final DomainName domainName) {
			
			checkNotDone();
			instance.domainName= domainName;
		}

		public void setLabel(final String label) {
			
			checkNotDone();
			instance.label= label;
		}
		
		@Override
		protected void doClosing() {
			
			// Example: unit DAY with pattern "HH:mm" fails below because findUnit gives SECOND; a
			// CATEGORY unit with categorical set to false fails the last check.
			if (instance.unit == null)
				throw new IllegalStateException("Unit has not been set");
			if (instance.categorical == null)
				instance.categorical= instance.unit.equals(Unit.CATEGORY);
			assert instance.categorical != null;
			
			if (instance.unit.isTime()) {
				
				if (instance.inputDateFormatPattern == null)
					throw new IllegalStateException("Unit is "+instance.unit+" but no date format has been set.");
				
				final Unit u= findUnit(instance.inputDateFormatPattern); // check date format is consistent with unit
				if (!instance.unit.equals(u))
					throw new IllegalStateException("Unit is "+instance.unit+" but expected "+u+" to match format "+
						instance.inputDateFormatPattern);
			}
	
			if (instance.unit.equals(Unit.CATEGORY) && !instance.categorical)
					throw new IllegalStateException("Category unit implies categorical");

			super.doClosing();
		}
	}
	
	private final FieldName fieldName;
	
	private Unit unit;
	private String inputDateFormatPattern;
	private DomainName domainName;
	private Boolean categorical;
	private String label;
}

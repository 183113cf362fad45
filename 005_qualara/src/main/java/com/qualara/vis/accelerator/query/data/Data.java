package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldName;

public abstract class Data {
	
	/**
	 * Package-private, so only the subclasses in this package can extend Data.
	 */
	Data() {}

	
/**
	@return the number of subcolumns held by this data.  Note that this is 1 for all subclasses except Blend.
*/
	
	public abstract int size();
	
/**
	@return the data's unit.
*/

	public abstract Unit getUnit();

	@Override
	public abstract boolean equals(final Object o);
	
	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();

	public abstract FieldName getFieldName();
	
	public abstract String getInputDateFormatPattern();
	
	public abstract DomainName getDomainName();
	
	public abstract String getInputTimeZone();
	
	public abstract String getLabel();
	
	public abstract boolean isCategorical();
	
	public static abstract class Builder<T extends Data> extends com.qualara.vis.accelerator.util.Builder<T> {
		
		protected Builder(final T data) {
			
			super(data);
		}
		
		@Override
		protected void doClosing() {
			
			// Every built Data has to hold at least one subcolumn and a unit; getUnit on a Blend
			// can throw here on mixed units.
			assert instance.size() > 0;
			assert instance.getUnit() != null;
			
			super.doClosing();
		}
	}
}

/*
 * Base for data backed by a single column, fixing size at 1 and leaving equality, hashing and text
 * form to each subclass.
 */
package com.qualara.vis.accelerator.query.data;

public abstract class InputColumn extends Data {
	
	InputColumn() {}
	
	@Override
	public final int size() {
		
		return 1;
	}

	@Override
	public abstract boolean equals(final Object o);
	
	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();
	
	public static abstract class Builder<T extends InputColumn> extends Data.Builder<T> {
		
		protected Builder(final T inputColumn) {
			
			super(inputColumn);
		}
	}
}

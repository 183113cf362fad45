package com.qualara.tools.dio;

/**
 * The one implementation of {@link IValue}: equal when the stored values are equal.
 */
final class SavValue implements IValue {

	private final Object value;

	SavValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Equality follows the stored value's own equals, so Integer 1 and Double 1.0 are
		// different values.
		return o instanceof SavValue && value.equals(((SavValue) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}

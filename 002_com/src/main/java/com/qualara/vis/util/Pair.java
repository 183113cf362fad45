package com.qualara.vis.util;

/**
 * An immutable pair of values, equal to another pair holding equal values; usable as a map key.
 */
public class Pair<A, B> {

	/**
	 * Both values may be null; equals and hashCode treat null as a value of its own.
	 */
	private final A a;
	private final B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public A A() {
		return a;
	}

	public B B() {
		return b;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Pair)) return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (a == null ? p.a == null : a.equals(p.a))
			&& (b == null ? p.b == null : b.equals(p.b));
	}

	public int hashCode() {
		// A null part hashes as 0, so pairs that are equal, nulls included, always hash alike.
		return (a == null ? 0 : a.hashCode()) * 31 + (b == null ? 0 : b.hashCode());
	}
}

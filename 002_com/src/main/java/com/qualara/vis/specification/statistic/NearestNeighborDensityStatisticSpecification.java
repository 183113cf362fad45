package com.qualara.vis.specification.statistic;

/**
 * Density statistic with an optional neighbors count that, when given, must be positive.
 */
public class NearestNeighborDensityStatisticSpecification extends DensityStatisticSpecification {
	/**
	 * The key used for the neighbors attribute.
	 */
	private static final String NEIGHBORS = "neighbors";

	/**
	 * Allows the neighbors attribute to be unspecified.
	 */
	public NearestNeighborDensityStatisticSpecification() {
		// Null leaves the neighbors attribute unspecified.
		this(null);
	}

	/**
	 * Sets the neighbors attribute.
	 *
	 * @param n
	 */
	public NearestNeighborDensityStatisticSpecification(int n) {
		this(new Integer(n));
	}

	/**
	 * Sets the neighbors attribute.
	 *
	 * @param n
	 */
	public NearestNeighborDensityStatisticSpecification(Integer n) {
		setNeighbors(n);
	}

	/**
	 * Returns the neighbors attribute.
	 *
	 * @return The neighbors attribute.
	 */
	public Integer getNeighbors() {
		return getAttributeAsInt(NEIGHBORS);
	}

	/**
	 * Sets the neighbors attribute.
	 *
	 * @param neighbors
	 */
	public void setNeighbors(Integer neighbors) {
		// Null is allowed and clears the value; zero or a negative count is rejected before
		// anything is stored.
		if (neighbors != null && neighbors.intValue() <= 0) {
			throw new IllegalArgumentException("The value for neighbors is " + neighbors + ", but it must be greater than zero");
		}

		setAttribute(NEIGHBORS, neighbors);
	}
}

package com.qualara.vis.map.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoundaryPointFactoryTest {

	/** With a precision set, the shift is kept and a negative value rounds to its nearest grid cell. */
	@Test
	public void roundingKeepsTheShiftAndRoundsNegativesToTheNearestCell() {
		// Shifted east, -170.2 becomes 189.8 and rounds to 190. -0.7 rounds to -1, not 0.
		BoundaryPoint point = new BoundaryPointFactory(Shift.east, Double.valueOf(1.0)).getPoint(-170.2, -0.7);
		assertEquals(190.0f, point.getX(), 0.0f);
		assertEquals(-1.0f, point.getY(), 0.0f);
	}
}

/*
 * Pins down how NestedDimensionTransform folds its last input dimension into the chosen one. The
 * last value picks one of n equal categories, and the chosen dimension's value gives a position
 * within that category's slot. The result replaces both values, dropping one dimension. Tests
 * cover gaps between slots, a span limited by the fourth and fifth arguments, a lone input
 * dimension, inverse mapping and chaining.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

import java.util.Arrays;

public class TestNestedDimensionTransform extends ExtendedTestCase {
	protected Transform makeTransform() {
		return new NestedDimensionTransform(2, 0, 10, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * test two dimensions nested into one with five categories and a gap
	 */
	public void testTwoToOneFiveCategories() {
		// Rows are dimensions: x is 0 or 1, while 0.1, 0.5 and 0.9 pick categories 0, 2 and 4 of
		// 5.
		final float[][] data = { { 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f },
				{ 0.1f, 0.1f, 0.5f, 0.5f, 0.9f, 0.9f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(2, 0,
				5, 0.0f, 0.0f, 0.2f);
		final PointArray input = new PointArray(data);
		
		PointArray result = t.transformArray(input, false, false);
		assertEquals(1, result.dimensionCount());
		float[] column = result.getColumn(0);
		// The total gap of 0.2 is shared by four gaps of 0.05 each, leaving 0.16 per slot.
		// Category 2 therefore spans 2*0.16 + 2*0.05 = 0.42 to 0.58.
		assertEquals(new float[] { 0.0f, 0.16f, 0.42f, 0.58f, 0.84f, 1.0f },
				column, 0.001f);
	}

	/**
	 * test two nested categories, with only one dimension
	 */
	public void testTwoToOneFiveCategoriesOneInputDimension() {
		final float[][] data = { { 0.1f, 0.3f, 0.5f, 0.7f, 0.9f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(2, 0,
				5, 0.0f, 0.0f, 0.2f);
		final PointArray input = new PointArray(data);
 
		PointArray result = t.transformArray(input, false, false);
		assertEquals(1, result.dimensionCount());
		float[] column = result.getColumn(0);
		// With no position row, each point lands at the centre of its slot: 0.3 picks category 1,
		// whose slot starts at 0.21, and adding half a slot, 0.08, gives 0.29.
		assertEquals(new float[] { 0.08f, 0.29f, 0.5f, 0.71f, 0.92f }, column,
				0.001f);
	}

	/**
	 * test inverse of two dimensions nested into one
	 * 
	 * @throws Exception
	 */
	public void testInverseTwoToOne() throws Exception {
		final  Transform t = new NestedDimensionTransform(2, 0, 2,
				0.0f, 0.0f, 0.0f);
		final PointArray output = new PointArray(new float[][] { {0.05f, 0.1f, 0.15f, 0.55f, 0.95f} });
		// 0.55 lies in the second half, so the category row becomes 0.75, the centre of that half,
		// and the position becomes (0.55 - 0.5) * 2 = 0.1.
		final PointArray input = t.inverseTransform(output);
		final PointArray expected = new PointArray(new float[][] {{0.1f, 0.2f, 0.3f, 0.1f, 0.9f}, {0.25f, 0.25f, 0.25f, 0.75f, 0.75f}});
		assertEquals(expected, input, 0.000001);
	}
	
	/**
	 * test inverse of nesting on a larger dimensionality
	 * 
	 * @throws Exception
	 */
	public void testInverseThreeYnested() throws Exception {
		final  Transform t = new NestedDimensionTransform(3, 1, 2,
				0.0f, 0.0f, 0.0f);
		final PointArray output = new PointArray(new float[][] {{0.9f, 0.8f, 0.7f, 0.6f, 0.5f}, {0.05f, 0.1f, 0.15f, 0.55f, 0.95f} });
		// Dimension 0 passes through unchanged, while dimension 1 is split back into dimensions 1
		// and 2.
		final PointArray input = t.inverseTransform(output);
		final PointArray expected = new PointArray(new float[][] {{0.9f, 0.8f, 0.7f, 0.6f, 0.5f}, {0.1f, 0.2f, 0.3f, 0.1f, 0.9f}, {0.25f, 0.25f, 0.25f, 0.75f, 0.75f}});
		assertEquals(expected, input, 0.000001);
	}
	
	/**
	 * test two dimensions nested into one
	 */
	public void testTwoToOne() {
		final float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f },
				{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(2, 0,
				2, 0.0f, 0.0f, 0.0f);
		final PointArray input = new PointArray(data);
		
		// With two categories the result is (category + x) / 2, so x 0.1 gives 0.05 in category 0
		// and 0.55 in category 1.
		PointArray result = t.transformArray(input, false, false);
		assertEquals(1, result.dimensionCount());
		float[] column = result.getColumn(0);
		// Arrays.equals compares exactly, so these values must come out bit for bit; regrouping
		// the float arithmetic could fail this test.
		assertTrue(describe(column), Arrays.equals(new float[] { 0.05f, 0.1f, 0.15f, 0.55f, 0.95f },
				column));		
	}
	
	/**
	 * test two dimensions nested into one, with margins
	 */
	public void testTwoToOneWithMargins() {
		final float[][] data = { { 0.525f, 0.55f, 0.575f, 0.525f, 0.725f },
				{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(2, 0,
				2, 0.5f, 0.25f, 0.0f);
		final PointArray input = new PointArray(data);
		
		// Here the work is confined to 0.5..0.75. 0.525 reads as 0.1 of that span, nests to 0.05,
		// and maps back to 0.5 + 0.05 * 0.25 = 0.5125.
		PointArray result = t.transformArray(input, false, false);
		assertEquals(1, result.dimensionCount());
		float[] column = result.getColumn(0);
		assertEquals(new float[] { 0.5125f, 0.525f, 0.5375f, 0.6375f, 0.7375f },
				column, 0.001f);		
	}	
	
	public void testInverseTwoToOneWithMargins() {
		NestedDimensionTransform t = new NestedDimensionTransform(2, 0, 2, 0.5f, 0.25f, 0.0f);
		float[][] output = {{ 0.5125f, 0.525f, 0.5375f, 0.6375f, 0.7375f }};
		PointArray input = t.inverseTransform(new PointArray(output));
		
		float[][] data = { { 0.525f, 0.55f, 0.575f, 0.525f, 0.725f },
					{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		
		// Both the category row and the position row are checked, so the inverse must restore both
		// from one value.
		assertEquals(data[1], input.getColumn(1), 0.001f);
		assertEquals(data[0], input.getColumn(0), 0.001f);		
	}	

	/**
	 * test two dimensions nested into one, with a gap
	 */
	public void testTwoToOneWithGap() {
		final float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f },
				{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(2, 0,
				2, 0.0f, 0.0f, 0.2f);
		final PointArray input = new PointArray(data);
		
		PointArray result = t.transformArray(input, false, false);
		assertEquals(1, result.dimensionCount());
		float[] column = result.getColumn(0);
		// A single gap of 0.2 leaves 0.4 per slot. So 0.1 gives 0.04 in category 0 and 0.6 + 0.04
		// = 0.64 in category 1.
		assertEquals(new float[] { 0.04f, 0.08f, 0.12f, 0.64f, 0.96f }, column, 0.001f);
	}

	public void testInverseTwoToOneWithGap() {
		NestedDimensionTransform t = new NestedDimensionTransform(2, 0, 2, 0.0f, 0.0f, 0.2f);
		float[][] output = {{ 0.04f, 0.08f, 0.12f, 0.64f, 0.96f }};
		// 0.64 falls in the slot starting at 0.6, so the position is (0.64 - 0.6) / 0.4 = 0.1.
		PointArray input = t.inverseTransform(new PointArray(output));
		
		float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f },
					{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		
		assertEquals(data[1], input.getColumn(1), 0.001f);
		assertEquals(data[0], input.getColumn(0), 0.001f);		
	}	
	
	/*
	 * three dimensions, the third nested into y
	 */
	public void testThreeYnested() {
		final float[][] data = { { 0.9f, 0.8f, 0.7f, 0.6f, 0.5f },
				{ 0.1f, 0.2f, 0.3f, 0.1f, 0.9f },
				{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(3, 1,
				2, 0.0f, 0.0f, 0.0f);
		final PointArray input = new PointArray(data);
		
		PointArray result = t.transformArray(input, false, false);
		assertEquals(2, result.dimensionCount());
		assertTrue(describe(result.getColumn(0)), Arrays.equals(data[0], result.getColumn(0)));
		// Nesting into dimension 1 leaves dimension 0 as it is and writes the nested values to
		// dimension 1.
		assertTrue(describe(result.getColumn(1)), Arrays.equals(new float[] { 0.05f, 0.1f, 0.15f, 0.55f, 0.95f }, result.getColumn(1)));
	}
	
	/*
	 * three dimensions, the third nested into x
	 */
	public void testThreeXnested() {
		final float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f },
				{ 0.9f, 0.8f, 0.7f, 0.6f, 0.5f },
				{ 0.25f, 0.25f, 0.25f, 0.75f, 0.75f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(3, 0,
				2, 0.0f, 0.0f, 0.0f);
		final PointArray input = new PointArray(data);
		
		PointArray result = t.transformArray(input, false, false);
		assertEquals(2, result.dimensionCount());
		assertTrue(describe(result.getColumn(0)), Arrays.equals(new float[] { 0.05f, 0.1f, 0.15f, 0.55f, 0.95f }, result.getColumn(0)));
		assertTrue(describe(result.getColumn(1)), Arrays.equals(data[1], result.getColumn(1)));
	}
	
	/* more than two categories in one nested dimension
	 * 
	 */
	public void testMultipleCategoriesXnested() {
		final float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f, 0.1f },
				{ 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.0f },
	     		{ 0.125f, 0.375f, 0.625f, 0.875f, 0.375f, 0.625f } };
		final NestedDimensionTransform t = new NestedDimensionTransform(3, 0,
				4, 0.0f, 0.0f, 0.0f);
		final PointArray input = new PointArray(data);
		
		PointArray result = t.transformArray(input, false, false);
		assertEquals(2, result.dimensionCount());
		// With four categories, 0.375 picks category 1, so x 0.2 gives (1 + 0.2) / 4 = 0.3.
		float[] expected = {0.025f, 0.3f, 0.575f, 0.775f, 0.475f, 0.525f};
		assertTrue(describe(result.getColumn(0)), Arrays.equals(expected, result.getColumn(0)));
		assertTrue(describe(result.getColumn(1)), Arrays.equals(data[1], result.getColumn(1)));
	}
	
	/*
	 * chained
	 */
	public void testChained() {
		final float[][] data = { { 0.1f, 0.2f, 0.3f, 0.1f, 0.9f, 0.1f },
				{ 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.0f },
				{ 0.25f, 0.75f, 0.25f, 0.75f, 0.25f, 0.75f },
				{ 0.125f, 0.375f, 0.625f, 0.875f, 0.375f, 0.625f } };
		Transform t = new NestedDimensionTransform(3, 0, 2, 0.0f, 0.0f, 0.0f);
		// Per the expected values, the chained four-dimension transform acts first and folds the
		// fourth row into x. The three-dimension transform then folds the third row in.
		t = t.chain(new NestedDimensionTransform(4, 0, 4, 0.0f, 0.0f, 0.0f));
		final PointArray input = new PointArray(data);

		PointArray result = t.transform(input, false, false);
		assertEquals(2, result.dimensionCount());
		// First point: 0.1 in category 0 of 4 gives 0.025, then category 0 of 2 gives 0.0125.
		// Second point: (1 + 0.2) / 4 = 0.3, then (1 + 0.3) / 2 = 0.65.
		float[] expected = new float[] { 0.0125f, 0.65f, 0.2875f, 0.8875f, 0.2375f, 0.7625f };
		assertTrue(describe(result.getColumn(0)), Arrays.equals(expected, result.getColumn(0)));
		assertTrue(describe(result.getColumn(1)), Arrays.equals(data[1], result.getColumn(1)));
	}

	/**
	 * Builds a bracketed, comma-separated listing used as the failure message for the exact-match
	 * assertions.
	 */
	private String describe(float[] column) {
		String result = "[";
		for (int i = 0; i < column.length; i++) {
			if (i > 0)
				result += ", ";
			result += column[i];
		}
		result += "]";
		return result;
	}
}

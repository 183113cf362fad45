/*
 * Verifies that TextUtility.createAttachedToShape puts a short label on the expected side of a
 * 300x300 rectangle, and that mustBeOthogonal flags strings containing CJK ideographs. The
 * placement tests cover horizontal and vertical indices 0, 1 and 2 at angles 0, π/2, π and 3π/2.
 * getTextCenterForLocation builds the label and returns the centre of its logical boundary, and
 * isNegative, isCenter and isPositive split the rectangle into thirds. On each axis the tests
 * expect index 0 to put that centre before the first third, index 1 inside the middle third and
 * index 2 beyond the second third, whatever the rotation.
 */
package com.qualara.vis.view.text;

import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import junit.framework.TestCase;

public class TestTextUtility extends TestCase {

	/**
	 * The shared fixtures are a 12-point plain font, the rectangle every label is attached to, the
	 * default style and a four-letter label.
	 */
	private static final Font FONT = new Font("default", Font.PLAIN, 12);

	private static final Rectangle RECT = new Rectangle(0, 0, 300, 300);

	private static final Style STYLE = Style.getDefaultStyle();

	private static final String TEXT = "TEST";

	public TestTextUtility(String name) {
		super(name);
	}

	/**
	 * Plain ASCII text and U+212B give false; a string with any character from the CJK Unified
	 * Ideographs block (U+4E00 to U+9FFF), even after Latin text, gives true.
	 */
	public void testCanRotate() {
		assertFalse(TextUtility.mustBeOthogonal("abc"));
		assertFalse(TextUtility.mustBeOthogonal("abc = 4"));
		assertFalse(TextUtility.mustBeOthogonal("\u212B is OK"));
		assertTrue(TextUtility.mustBeOthogonal("\u932C is not OK"));
		assertTrue(TextUtility.mustBeOthogonal("\u4E00"));
		assertTrue(TextUtility.mustBeOthogonal("bad \u4E00"));
	}

	/**
	 * Rotating by quarter turns must not move a centred label out of the middle third on either
	 * axis.
	 */
	public void testCenterLocationsAreGoodForAllAngles() {
		Point2D center = getTextCenterForLocation(1, 1, 0);
		assertTrue(isCenter(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(1, 1, Math.PI / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(1, 1, Math.PI);
		assertTrue(isCenter(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(1, 1, Math.PI * 3 / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isCenter(center.getY()));
	}

	public void testRightLocationsAreGoodForAllAngles() {
		Point2D center = getTextCenterForLocation(2, 1, 0);
		assertTrue(isPositive(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(2, 1, Math.PI / 2);
		assertTrue(isPositive(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(2, 1, Math.PI);
		assertTrue(isPositive(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(2, 1, Math.PI * 3 / 2);
		assertTrue(isPositive(center.getX()));
		assertTrue(isCenter(center.getY()));
	}

	public void testLeftLocationsAreGoodForAllAngles() {
		Point2D center = getTextCenterForLocation(0, 1, 0);
		assertTrue(isNegative(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(0, 1, Math.PI / 2);
		assertTrue(isNegative(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(0, 1, Math.PI);
		assertTrue(isNegative(center.getX()));
		assertTrue(isCenter(center.getY()));
		center = getTextCenterForLocation(0, 1, Math.PI * 3 / 2);
		assertTrue(isNegative(center.getX()));
		assertTrue(isCenter(center.getY()));
	}

	public void testTopLocationsAreGoodForAllAngles() {
		Point2D center = getTextCenterForLocation(1, 0, 0);
		assertTrue(isCenter(center.getX()));
		assertTrue(isNegative(center.getY()));
		center = getTextCenterForLocation(1, 0, Math.PI / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isNegative(center.getY()));
		center = getTextCenterForLocation(1, 0, Math.PI);
		assertTrue(isCenter(center.getX()));
		assertTrue(isNegative(center.getY()));
		center = getTextCenterForLocation(1, 0, Math.PI * 3 / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isNegative(center.getY()));
	}

	public void testBottomLocationsAreGoodForAllAngles() {
		Point2D center = getTextCenterForLocation(1, 2, 0);
		assertTrue(isCenter(center.getX()));
		assertTrue(isPositive(center.getY()));
		center = getTextCenterForLocation(1, 2, Math.PI / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isPositive(center.getY()));
		center = getTextCenterForLocation(1, 2, Math.PI);
		assertTrue(isCenter(center.getX()));
		assertTrue(isPositive(center.getY()));
		center = getTextCenterForLocation(1, 2, Math.PI * 3 / 2);
		assertTrue(isCenter(center.getX()));
		assertTrue(isPositive(center.getY()));
	}

	/**
	 * Corner positions combine both axis rules: for example (0,2) at π/2 must land at x under 100
	 * and y over 200.
	 */
	public void testMixedLocationsForSeveralAngles() {
		Point2D center = getTextCenterForLocation(0, 2, Math.PI / 2);
		assertTrue(isNegative(center.getX()));
		assertTrue(isPositive(center.getY()));
		center = getTextCenterForLocation(2, 0, Math.PI);
		assertTrue(isPositive(center.getX()));
		assertTrue(isNegative(center.getY()));
		center = getTextCenterForLocation(2, 2, Math.PI);
		assertTrue(isPositive(center.getX()));
		assertTrue(isPositive(center.getY()));
		center = getTextCenterForLocation(0, 0, Math.PI * 3 / 2);
		assertTrue(isNegative(center.getX()));
		assertTrue(isNegative(center.getY()));
	}

	private Point2D getTextCenterForLocation(int horizontal, int vertical,
			double angle) {
		// Only the two indices and the angle vary; the other LabelLocation arguments stay 500 and
		// false for every call.
		LabelLocation labelLocation = new LabelLocation(horizontal, vertical,
				500, Double.valueOf(angle),
				false);
		DrawableText text = TextUtility.createAttachedToShape(TEXT, FONT, RECT,
				labelLocation, STYLE);
		// The side checks compare the centre of the LOGICAL boundary.
		Rectangle2D bounds2D = text.getBoundary(BoundaryOption.LOGICAL).getBounds2D();
		return new Point2D.Double(bounds2D.getCenterX(), bounds2D.getCenterY());
	}

	/**
	 * With RECT at x 0 and 300 wide, centre means 100 < v < 200; the same width-based limits also
	 * check y values, which holds only because RECT is square.
	 */
	private boolean isCenter(double v) {
		return v > RECT.getX() + RECT.getWidth() / 3
				&& v < RECT.getX() + 2 * RECT.getWidth() / 3;
	}

	/**
	 * For RECT this means v > 200.
	 */
	private boolean isPositive(double v) {
		return v > RECT.getX() + 2 * RECT.getWidth() / 3;
	}

	/**
	 * For RECT this means v < 100.
	 */
	private boolean isNegative(double v) {
		return v < RECT.getX() + RECT.getWidth() / 3;
	}
}

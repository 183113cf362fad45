package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.charteditor.util.XmlStringUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.text.ParseException;

/**
 * Model for the 3D Rotation palette: holds the angle and distance values and
 * the visibility of the back planes and the wireframe.
 */
public class ThreeDRotatePaletteModel extends PaletteModel {

	/* define index values for back and wireframe */
	private static final int BACK_PLANE = 0;
	/**
	 * Index into mVisibleFlags and into the back-plane/frame dirty-bit array.
	 */
	private static final int WIRE_FRAME = 1;

	/**
	 * Index order of mADValues: 0 phi, 1 theta, 2 zeta, 3 distance.
	 */
	private static final String[] kADXMLValues = { "phi", "theta", "zeta",
			"distance" };

	// for MIN and MAX value for distance
	private static final int MAX_DISTANCE_CE = 100;
	/**
	 * The UI distance range 1..100 maps linearly onto the spec range 0.5..1.5.
	 */
	private static final int MIN_DISTANCE_CE = 1;
	private static final float MAX_DISTANCE_VE = 1.50f;
	private static final float MIN_DISTANCE_VE = 0.50f;

	private static final int DEFAULT_PHI = -35;
	private static final int DEFAULT_THETA = 10;
	public static final int DEFAULT_ZETA = 0;
	/**
	 * Default distance is in UI units (1..100), not spec units.
	 */
	private static final int DEFAULT_DISTANCE = 80;

	// hold Angle and Distance values
	private float[] mADValues = new float[4];
	private boolean[] mVisibleFlags = new boolean[2];

	private boolean mIsScatterPlot = false;
	private AbstractSpecification mSpec;

	/**
	 * Both flags start visible. loadVisible only ever clears them, so this must run before it.
	 */
	void initialize() {
		mVisibleFlags[BACK_PLANE] = true;
		mVisibleFlags[WIRE_FRAME] = true;
		setADToDefault();
	}

	// set up to to AD values to be default value
	public void setADToDefault() {
		mADValues[0] = DEFAULT_PHI;
		mADValues[1] = DEFAULT_THETA;
		mADValues[2] = DEFAULT_ZETA;
		mADValues[3] = DEFAULT_DISTANCE;
	}

	public float getAdValue(int valueId) {
		return mADValues[valueId];
	}

	public boolean getVisibleFlag(int flagId) {
		return mVisibleFlags[flagId];
	}

	@Override
	void fillAttributeHolder(ISelectedItem item, AbstractSpecification rootSpecItem) {
		if (rootSpecItem != null) {
			// A null root spec keeps the previous mSpec.
			mSpec = rootSpecItem;
		}
	}

	@Override
	void loadData() {
		GraphSpecification graphSpec = (GraphSpecification) TrinityUtil
				.getParentSpecWithTagName(mSpec, "graph");
		// check if the chart is scatterplot
		mIsScatterPlot = TrinityUtil.isScatterplotChart(graphSpec);

		// Initialize the visible flags and the AD values
		this.initialize();

		AbstractSpecification spec = TrinityUtil.getFirstSpecByName(graphSpec,
				"planeGuide");
		if (spec != null) {
			PlaneGuideSpecification backPlane = (PlaneGuideSpecification) spec;
			loadVisible(backPlane.getStyle(""), true);
		}

		spec = TrinityUtil.getFirstSpecByName(graphSpec, "frameGuide");
		if (spec != null) {
			FrameGuideSpecification wireFrame = (FrameGuideSpecification) spec;
			loadVisible(wireFrame.getStyle(""), false);
		}

		spec = TrinityUtil.getFirstSpecByName(graphSpec, "rectangularTransform");
		if (spec != null) {
			RectangularCoordinateSpecification rtcSpec = (RectangularCoordinateSpecification) spec;
			// Spec angles are normalised to -180..180 for the UI. Zeta is also sign-flipped.
			mADValues[0] = getADValue(rtcSpec.getPhi().floatValue(), 0);
			mADValues[1] = getADValue(rtcSpec.getTheta().floatValue(), 1);
			mADValues[2] = getADValue(rtcSpec.getZeta().floatValue(), 2);
			mADValues[3] = this
					.getADValue(rtcSpec.getDistance().floatValue(), 3);
		}
	}

	/** retrieve the visble attribute */
	private void loadVisible(StyleSpecification style, boolean isBackPlane) {
		int flag = 1;
		if (isBackPlane) {
			flag = 0;
		}
		Boolean visibale = style == null ? null : style.getVisible();
		// A missing visible attribute counts as visible; only an explicit FALSE hides.
		if (visibale != null && visibale == Boolean.FALSE) {
			mVisibleFlags[flag] = false;
		}

	}

	private float getADValue(float value, int valueId) {

		float angle = 0;
		try {

			if (valueId == 3) {
				// handle distance
				angle = convertDistanceToCE(value);
			} else {
				angle = convertWithinUIRange(value);

				if (valueId == 2) {
					// handle zeta
					angle = oppositeOf(angle);
				}

			}
		} catch (NumberFormatException numberEx) {
			CETracer.printStackTrace(numberEx, MyEditor.debug);
		}

		return angle;
	}

	// return 0 or -angle
	public float oppositeOf(float angle) {
		// Returning angle itself at zero avoids turning 0.0 into -0.0.
		return angle == 0 ? (angle) : (-angle);
	}

	// convert the angle as UI required angle range - 180 ~ + 180

	private float convertWithinUIRange(float angle) {
		float finalAngle = angle;
		// Example: 270 becomes -90, -270 becomes 90, and 180 and -180 stay as they are.
		if (angle > 180.0f && angle <= 360.0f) {
			finalAngle = angle - 360.0f;

		} else if (angle >= -360.0f && angle < -180.0f) {
			// from -360 to -180
			finalAngle = 360.0f - Math.abs(angle);
		} else if (angle < -360.0f || angle > 360.0f) {
			// pick the system default
			System.err.println("Invalid angle in XML");
			// Anything outside -360..360 falls back to 0.
			finalAngle = 0.0f;
		}

		return finalAngle;

	}

	// convert the distance from CE (1 to 100) to VE (0.5 to 1.5)
	public double convertDistanceToVE(double distance) {
		double finalDistance = 0;
		// Example: UI distance 80 gives 0.5 + 79/99 * 1.0, about 1.298. The subtraction is done in
		// double, so there is no integer truncation.
		double calculated_distance = MIN_DISTANCE_VE
				+ (distance - MIN_DISTANCE_CE) / (MAX_DISTANCE_CE - MIN_DISTANCE_CE)
				* (MAX_DISTANCE_VE - MIN_DISTANCE_VE);
		try {
			// format the value for VE
			finalDistance = XmlStringUtil.formatDoubleValue(calculated_distance);
		} catch (ParseException pe) {
			CETracer
					.println("Fail to parse the calculated distance for VE - convertDistanceToVE()");
		}
		return finalDistance;
	}

	// convert distance from VE to CE (1 to 100)
	private float convertDistanceToCE(float value) {
		float delta = MAX_DISTANCE_VE - MIN_DISTANCE_VE;
		float range = delta * (MAX_DISTANCE_CE - MIN_DISTANCE_CE);
		// With range 99, a spec value of 1.0 gives 1 + 0.5 * 99 = 50.5.
		float calculated_distance = MIN_DISTANCE_CE + (value - MIN_DISTANCE_VE)
				* range;

		return calculated_distance;

	}

	/**
	 * Values are stored as whole numbers from the UI; the distance stays in UI units until apply
	 * converts it.
	 */
	public void setADValue(int value, int valueId) {
		mADValues[valueId] = value;

	}

	public void setVisibleFlags(boolean value, int flagId) {
		mVisibleFlags[flagId] = value;

	}

	public void apply(boolean[] dirtyBitsAD, boolean[] dirtyBitsBF) {
		// apply the plane change first
		if (dirtyBitsBF[BACK_PLANE]) {
			applyBackplanes();
		}
		if (dirtyBitsBF[WIRE_FRAME]) {
			applyWireframe();
		}
		// Angles and distance are written every time, whatever the dirty bits say.
		applyAngleDistance(dirtyBitsAD);

	}

	// apply the back plane visibility
	private void applyBackplanes() {
		// Every plane guide in the whole spec gets the same flag, while loadData reads only the
		// first one.
		VisSpecificationList visSpecList = TrinityUtil.getSpecsByName(
				mSpec.getTop(), "planeGuide");
		// iterate through the list and apply the visible flags
		for (int i = 0; i < visSpecList.getLength(); i++) {
			PlaneGuideSpecification planeGuide = (PlaneGuideSpecification) visSpecList
					.item(i);
			applyStyleVisible(planeGuide, this.mVisibleFlags[BACK_PLANE] ? Boolean.TRUE
					: Boolean.FALSE);
		}

	}

	// apply the wireframe visibility
	private void applyWireframe() {
		AbstractSpecification spec = TrinityUtil.getFirstSpecByName(TrinityUtil
				.getParentSpecWithTagName(mSpec, "graph"), "frameGuide");
		applyStyleVisible((FrameGuideSpecification) spec,
				this.mVisibleFlags[WIRE_FRAME] ? Boolean.TRUE : Boolean.FALSE);

	}

	// apply the Angle and Distance values
	private void applyAngleDistance(boolean[] dirtyBitsAD) {
		GraphSpecification graphSpec = (GraphSpecification) TrinityUtil
				.getParentSpecWithTagName(mSpec, "graph");

		AbstractSpecification spec = TrinityUtil.getFirstSpecByName(graphSpec,
				"rectangularTransform");

		if (spec != null) {
			RectangularCoordinateSpecification rctSpec = (RectangularCoordinateSpecification) spec;
			rctSpec.setPhi(new Double(mADValues[0]));
			rctSpec.setTheta(new Double(mADValues[1]));
			// Zeta is flipped back here, mirroring the flip done when loading.
			rctSpec.setZeta(new Double((oppositeOf(mADValues[2]))));
			rctSpec.setDistance(new Double(convertDistanceToVE(mADValues[3])));
		}

	}

	// abstract out the the apply for back plane and wireframe
	private void applyStyleVisible(GuideSpecification theObject, Boolean isVisible) {
		if (theObject == null)
			return;

		StyleSpecification beforeStyle = theObject.getStyle("");

		// set the style if it is not set
		if (beforeStyle == null) {
			TrinityUtil.setStyleForSpecification(mSpec.getTop(), theObject,
					beforeStyle, "");
			beforeStyle = theObject.getStyle("");
		}

		beforeStyle.setVisible(isVisible);
	}

	public boolean isScatterPlot() {
		return mIsScatterPlot;
	}
}

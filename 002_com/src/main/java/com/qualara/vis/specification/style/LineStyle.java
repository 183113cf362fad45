/*
 * Declares what a line's visual style exposes: color and opacity, stroke width, width, size,
 * decoration, dashing and cap, a depth with a flag tying it to width, a drop shadow, and
 * visibility. It defines no behavior, so implementations decide storage and defaults; every member
 * is a plain getter or setter, and the boxed Float and Boolean types admit null.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.Copyright;

import java.awt.Color;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface LineStyle {

	void setColor(Color color);

	void setColor(Color color, boolean overrideAlpha);

	void setOpacity(Float opacity);

	void setStrokeWidth(Length width);

	void setWidth(Length width);

	void setSize(Length size);

	void setStrokeDecoration(StrokeDecorationType strokeDecoration);

	void setStrokeDashing(Length[] numbers);

	Color getColor();

	Float getOpacity();

	Length getStrokeWidth();

	Length getWidth();

	Length getSize();

	StrokeDecorationType getStrokeDecoration();

	Length[] getStrokeDashing();

	void setDepth(Length depth);

	/**
	 * Overload of the Length form above, taking a bare number plus its unit in place of a built
	 * Length.
	 */
	void setDepth(float depth, UnitType unit);

	Length getDepth();
	
	void setDepthRelativeToWidth(Boolean relative);
	
	Boolean getDepthRelativeToWidth();

	String getId();

	/**
	 * Sets the shadow color and both offsets in one call; the setters that follow change each part
	 * on its own.
	 */
	void setShadow(Color shadowColor, Length shadowDx, Length shadowDy);

	void setShadowColor(Color c);

	void setShadowColor(Color c, boolean overrideAlpha);

	void setShadowDx(Length d);

	void setShadowDy(Length d);

	void setShadowOpacity(Float f);

	Color getShadowColor();

	Length getShadowDx();

	Length getShadowDy();

	StrokeCapType getStrokeCap();

	Float getShadowOpacity();

	void setStrokeCap(StrokeCapType strokeCap);

	void setVisible(Boolean visible);

	Boolean getVisible();
	
}

package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.Copyright;

import java.awt.Color;

/**
 * Style properties for filled objects. The boxed return types (Float, Integer, Boolean) allow
 * null, which reads as "not set".
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface FillStyle {

    /** bevel size value. */
	Length getBevelSize();
	
    /** primary fill. */
	Color getColor();

    /** stroke dashing. */
	Length[] getStrokeDashing();

    /** the gradient fill. */
	Fill getFill();

    /** optional ID. */
	String getId();

    /** location. */
	String getImageLocation();

    /** strategy. */
	ImageStrategyType getImageStrategy();
	
    /** overall opacity of the object into which it is placed. */
	Float getOpacity();

    /** the index of the pattern. */
	Integer getPatternIndex();

    /** return the secondary color of the fill pair. */
	Color getSecondaryColor();

    /** return the secondary color opacity. */
	Float getSecondaryOpacity();

    /** shadow color. */
	Color getShadowColor();

    /** shadow dx. */
	Length getShadowDx();

    /** shadow dy. */
	Length getShadowDy();

    /** stroke cap value. */
	StrokeCapType getStrokeCap();

    /** stroke decoration value. */
	StrokeDecorationType getStrokeDecoration();

    /** the width of stroke */
	Length getStrokeWidth();

    /** bevel size value. */
	void setBevelSize(Length bevelSize);

    /** primary fill. */
	void setColor(Color color);

    /** primary fill. */
	void setColor(Color color, boolean overrideAlpha);

    /** stroke dashing. */
	void setStrokeDashing(Length[] strokeDashing);

    /** the gradient fill. */
	void setFill(Fill fill);

    /** location. */
	void setImageLocation(String location);

    /** strategy. */
	void setImageStrategy(ImageStrategyType strategy);

    /** overall opacity of the object into which it is placed. */
	void setOpacity(Float opacity);

    /** the index of the pattern. */
	void setPatternIndex(Integer patternIndex);

    /** set the secondary complement color. */
	void setSecondaryColor(Color color);

    /** set the secondary complement color. */
	void setSecondaryColor(Color color, boolean overrideAlpha);

    /** set the secondary opacity color. */
	void setSecondaryColorOpacity(Float opacity);

    /** set the shadow color and offset. */
	void setShadow(Color color, Length offsetX, Length offsetY);

    /** shadow color. */
	void setShadowColor(Color shadowColor);

    /** shadow color. */
	void setShadowColor(Color shadowColor, boolean overrideAlpha);

    /** shadow dx. */
	void setShadowDx(Length size);

    /** shadow dy. */
	void setShadowDy(Length size);

    /** set the shadow opacity color. */
	void setShadowOpacity(Float opacity);

    /** return the shadow opacity color. */
	Float getShadowOpacity();

    /** stroke cap value. */
	void setStrokeCap(StrokeCapType strokeCap);

    /** stroke decoration value. */
	void setStrokeDecoration(StrokeDecorationType strokeDecoration);

    /** the width of stroke */
	void setStrokeWidth(Length value);

    /** holds whether the object into which it is placed will be shown or not. */
	void setVisible(Boolean showIfSet);

    /** holds whether the object into which it is placed will be shown or not. */
	Boolean getVisible();
	
	/**
	 * Depth of the object as an absolute length.
	 */
	void setDepth(Length depth);
	
	/**
	 * Same as setDepth(Length), built from a number and a unit.
	 */
	void setDepth(float depth, UnitType unit);
	
	Length getDepth();
	
	/**
	 * When true, the depth is read relative to the object's width rather than as an absolute
	 * length.
	 */
	void setDepthRelativeToWidth(Boolean relative);
	
	Boolean getDepthRelativeToWidth();
	
}

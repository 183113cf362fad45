package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;

import java.awt.Color;

/**
 * A style that supports margins, padding, and borders of various styles.
 * Most of these attributes vary independently of each other.
 *
 */

public interface FrameStyle extends FillStyle {

    /**
     * Gets the amount of space reserved for the left margin of the frame.
     *
     * @return the left margin
     */

    public Length getMarginLeft();

    /**
     * Gets the amount of space reserved for the right margin of the frame.
     *
     * @return the right margin
     */

    public Length getMarginRight();

    /**
     * Gets the amount of space reserved for the top margin of the frame.
     *
     * @return the top margin
     */

    public Length getMarginTop();

    /**
     * Gets the amount of space reserved for the bottom margin of the frame.
     *
     * @return the bottom margin
     */

    public Length getMarginBottom();

    /**
     * Gets the amount of padding to add to the left inside of the margins of the frame.
     *
     * @return the left padding
     */

    public Length getPaddingLeft();

    /**
     * Gets the amount of padding to add to the right inside of the margins of the frame.
     *
     * @return the right padding
     */

    public Length getPaddingRight();

    /**
     * Gets the amount of padding to add to the top inside of the margins of the frame.
     *
     * @return the top padding
     */

    public Length getPaddingTop();

    /**
     * Gets the amount of padding to add to the bottom inside of the margins of the frame.
     *
     * @return the bottom padding
     */

    public Length getPaddingBottom();

    /**
     * Sets the amount of space reserved for the left margin of the frame.
     *
     * @param marginLeft the left margin
     */

    public void setMarginLeft(Length marginLeft);

    /**
     * Sets the amount of space reserved for the right margin of the frame.
     *
     * @param marginRight the right margin
     */

    public void setMarginRight(Length marginRight);

    /**
     * Sets the amount of space reserved for the top margin of the frame.
     *
     * @param marginTop the top margin
     */

    public void setMarginTop(Length marginTop);

    /**
     * Sets the amount of space reserved for the bottom margin of the frame.
     *
     * @param marginBottom the bottom margin
     */

    public void setMarginBottom(Length marginBottom);

    /**
     * Sets the amount of space reserved for the margins of the frame.
     *
     * @param margin the margin settings
     */

    public void setMargin(Length margin);

    /**
     * Sets the amount of space reserved for the margins of the frame. The margin
     * value is applied to all four margins (top, bottom, left, and right).
     *
     * @param margin the margin settings
     */

    public void setMargin(Integer margin);

    /**
     * Gets the amount of space reserved for the frame's margins.
     *
     * @return the margins
     */

    public Length getMargin();

    /**
     * Sets the amount of padding to add to the left inside of the margins of the frame.
     *
     * @param paddingLeft the left padding
     */

    public void setPaddingLeft(Length paddingLeft);

    /**
     * Sets the amount of padding to add to the right inside of the margins of the frame.
     *
     * @param paddingRight the right padding
     */

    public void setPaddingRight(Length paddingRight);

    /**
     * Sets the amount of padding to add to the top inside of the margins of the frame.
     *
     * @param paddingTop the top padding
     */

    public void setPaddingTop(Length paddingTop);

    /**
     * Sets the amount of padding to add to the bottom inside of the margins of the frame.
     *
     * @param paddingBottom the bottom padding
     */

    public void setPaddingBottom(Length paddingBottom);

    /**
     * Sets the amount of padding to add inside of the margins of the frame.
     *
     * @param padding the paddings
     */

    public void setPadding(Length padding);

    /**
     * Gets the amount of padding to add inside of the margins of the frame. The
     * padding value is applied to all four sides inside of the frames margins.
     *
     * @return the padding
     */

    public Length getPadding();

    /**
     * Gets the border style for the left border of the frame.
     *
     * @return the left border
     */

    public BorderStyleType getBorderLeft();

    /**
     * Gets the border style for the top border of the frame.
     *
     * @return the top border
     */

    public BorderStyleType getBorderTop();

    /**
     * Gets the border style for the bottom border of the frame.
     *
     * @return the bottom border
     */

    public BorderStyleType getBorderBottom();

    /**
     * Gets the border style for the right border of the frame.
     *
     * @return the right border
     */

    public BorderStyleType getBorderRight();

    /**
     * Gets the border color for the left border of the frame.
     *
     * @return the left border color
     */

    public Color getBorderColorLeft();

    /**
     * Gets the border color for the top border of the frame.
     *
     * @return the top border color
     */

    public Color getBorderColorTop();

    /**
     * Gets the border color for the bottom border of the frame.
     *
     * @return the bottom border color
     */

    public Color getBorderColorBottom();

    /**
     * Gets the border color for the right border of the frame.
     *
     * @return the right border color
     */

    public Color getBorderColorRight();


}

/*
 * Contract for reading and writing text styling: font, placement, alignment, layout limits, color,
 * visibility, margins, padding and opacity. Every attribute uses an object or wrapper type rather
 * than a primitive, so an implementation can report any of them as null.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;

import java.awt.Color;
import java.awt.Font;

/**
 * Getters and setters for the text-related style attributes, shared by the
 * style specifications that carry text.
 */
public interface TextStyle{
    /**
     * Takes a whole Font, alongside the single-attribute font setters below; only a setter is
     * declared for it.
     */
    public void setFont(Font font);
    public void setFontSize(Length fontSize);
    public void setFontItalic(Boolean italic);
    public Boolean getFontItalic();
    public void setFontUnderLine(Boolean underline);
    public Boolean getFontUnderline();
    public void setFontBold(Boolean bold);
    public Boolean getFontBold();
    public Length getFontSize();
    public void setFontFamily(String fontFamily);
    public String getFontFamily();
    public void setTextAngle(Double  angle);
    public Double getTextAngle();
    public void setTextAutoFit(Boolean autoFit);
    public Boolean getTextAutoFit();
    public void setTextInside(LabelInsideType inside);
    public LabelInsideType getTextInside();
    public void setTextLocationHorizontal(RelativeLocationType location);
    public RelativeLocationType getTextLocationHorizontal();
    public void setTextLocationVertical(RelativeLocationType location);
    public RelativeLocationType getTextLocationVertical();
    public void setTextAlignment(TextAlignmentType alignment);
    public TextAlignmentType getTextAlignment();
    public void setDecimalOffset(Length offset);
    public Length getDecimalOffset();
    public void setTextIgnoreNewLines(Boolean ignoreNewLines);
    public Boolean getTextIgnoreNewLines();
    public void setTextTwoCharacterVertical(Boolean twoCharacterVertical);
    public Boolean getTextTwoCharacterVertical();
    public void setTextBaselineRotated(Boolean baselineRotated);
    public Boolean getTextBaselineRotated();
    public void setTextMaxAttachedWidth(Length maxAttachedWidth);
    public Length getTextMaxAttachedWidth();
    public void setTextMaxAttachedHeight(Length maxAttachedHeight);
    public Length getTextMaxAttachedHeight();
    /**
     * The id can only be read through this interface, since no setter is declared for it.
     */
    public String getId();
    public void setColor(Color color);
    public Color getColor();
    public Boolean getVisible();
    public void setVisible(Boolean visible);
    public Length getMarginLeft();
    public Length getMarginRight();
    public Length getMarginTop();
    public Length getMarginBottom();
    public Length getPaddingLeft();
    public Length getPaddingRight();
    public Length getPaddingTop();
    public Length getPaddingBottom();
    public void setMarginLeft(Length marginLeft);
    public void setMarginRight(Length marginRight);
    public void setMarginTop(Length marginTop);
    public void setMarginBottom(Length marginBottom);
    /**
     * setMargin has two one-argument overloads, Length and Integer, so a bare null argument needs
     * a cast to compile. setPadding has only the Length form.
     */
    public void setMargin(Length margin);
    public void setMargin(Integer margin);
    public void setPaddingLeft(Length paddingLeft);
    public void setPaddingRight(Length paddingRight);
    public void setPaddingTop(Length paddingTop);
    public void setPaddingBottom(Length paddingBottom);
    public void setPadding(Length padding);
    /**
     * Opacity has its own setter, apart from setColor; the interface leaves how the two combine to
     * the implementation.
     */
    public void setOpacity(Float opacity);

    public Float getOpacity();
   
}

package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.Arrays;
import java.util.List;

/**
 * Specifies labels for an element.
 */
public class LabelingSpecification extends AestheticSpecification
{
  private static final String STYLE = "style";
  private static final String TEXT_FRAME_STYLE = "textFrameStyle";

  /**
   * These attributes hold specifications by reference rather than plain values. The list is passed
   * to the superclass so that they are treated that way.
   */
  private static final List referenceAttributes =
      Arrays.asList(new String[]{ STYLE, TEXT_FRAME_STYLE });

  private static final String CONNECTING_LINES = "connectingLines";
  private static final String MIN_LENGTH = "minConnectingLineLength";
  private static final String PART = "part";

  public LabelingSpecification()
  {
    super("labeling", null, null, referenceAttributes);
  }

  /**
   * setSummaryChild runs after setVariable, and either argument may be null.
   */
  public LabelingSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
  {
    this();
    setVariable(var);
    setSummaryChild(spec);
  }

  public LabelingSpecification(VariableSpecification var)
  {
    this();
    setVariable(var);
  }


  /**
   * Gets the TextStyle object.
   */
  public TextStyle getStyle()
  {
    return (TextStyle) getAttributeAsSpecification(STYLE);
  }

  /**
   * Sets the TextStyle object, which must be a StyleSpecification.
   *
   * @param style a TextStyle object.
   */
  public void setStyle(TextStyle style)
  {
    // Any TextStyle is accepted by type, but only a StyleSpecification can be stored. Other
    // implementations are rejected here instead of failing on the cast below.
    if(style != null && !(style instanceof StyleSpecification))
    {
      throw new SpecificationException("Given specification " + style + " is not of the type" +
              "StyleSpecification.");
    }
    setAttribute(STYLE, (StyleSpecification)style);
  }


  /**
   * Gets the TextFrameStyle that specifies color and transparency of the text frame for a
   * label
   *
   * @return the StyleSpecification to render the text frame
   */
  public FrameStyle getTextFrameStyle()
  {
    // This assumes the stored specification is a StyleSpecification. Any other type would throw
    // ClassCastException.
    return (StyleSpecification)getAttributeAsSpecification(TEXT_FRAME_STYLE);
  }
  /**
   * Sets the TextFrameStyle that specifies color and transparency of the text frame for a
   * label
   *
   * @param style an StyleSpecification to render the text frame
   */
  public void setTextFrameStyle(FrameStyle style)
  {
    // No instanceof check is made, so a FrameStyle that is not a StyleSpecification throws
    // ClassCastException, unlike setStyle.
    setAttribute(TEXT_FRAME_STYLE, (StyleSpecification)style);
  }

  /**
   * Sets whether the labels should be connecting to their targets with connecting lines.
   *
   * @param connectingLines an boolean specifing if connecting lines should be drawn
   */
  public void setConnectingLines(Boolean connectingLines)
  {
    setAttribute(CONNECTING_LINES, connectingLines);
  }

  /**
   * Returns whether the labels should be connecting to their targets with connecting lines.
   *
   */
  public Boolean getConnectingLines()
  {
    return getAttributeAsBoolean(CONNECTING_LINES);
  }

  /**
   * Determines a minimum length for connecting lines for labels to be rendered with connecting lines
   *
   * @param minLength a Length value based on how long connecting should be to allow
   * labels to be rendered with connecting lines
   */
  public void setMinConnectingLineLength(Length minLength)
  {
    setAttribute(MIN_LENGTH,minLength);
  }

  /**
   * Gets the minimal length for connecting lines for labels to be rendered with connecting lines
   *
   */
  public Length getMinConnectingLineLength()
  {
    return getAttributeAsLength(MIN_LENGTH);
  }

  /**
   * Sets the FormatSpecification object.
   *
   * @param formatSpec a FormatSpecification object specifying formats for labels.
   */
  public void setFormatChild(FormatSpecification formatSpec)
  {
    // The old format child is removed first, so at most one format child exists. Passing null
    // clears it.
    remove(getFormatChild());
    add(formatSpec);
  }

  /**
   * Gets the FormatSpecification object.
   *
   * @return FormatSpecification object specifying formats for labels.
   */
  public FormatSpecification getFormatChild()
  {
    return getChild(FormatSpecification.class);
  }


  /**
   * Adds the specified object.
   *
   * @param spec a AestheticSpecification object specifying the text label aesthetic.
   */
  public void addAesthetic(AestheticSpecification spec)
  {
    // Nested aesthetics such as label location are children of the labeling spec, not of the
    // element.
    add(spec);
  }

  /**
   * Gets the AestheticSpecification objects.
   *
   * @return AestheticSpecification[] aestheticSpecs an array of AestheticSpecification objects
   * specifying the text label aesthetic.
   */
  public AestheticSpecification[] getAestheticSpecifications()
  {
    // Every AestheticSpecification child is returned, in the order it was added.
    return getChildrenAsArray(AestheticSpecification.class);
  }

  /**
   * Gets the value to assign to label
   * when it is unknown.
   */
  public String getMissing()
  {
    return getAttributeAsString("missing");
  }

  /**
   * Sets the value to assign to a label
   * when it is unknown.
   */
  public void setMissing(String v)
  {
      setAttribute("missing", v);
  }

  /**
   * Selects which box plot part the labels apply to. This is null when unset.
   */
  public BoxPlotPartType getPart()
  {
    return getAttributeAsEnumerated(PART, BoxPlotPartType.class);
  }

  public void setPart(BoxPlotPartType part)
  {
    setAttribute(PART, part);
  }
}

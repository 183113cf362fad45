package com.qualara.vis.specification.legend;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.ConversionException;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes the specification of the legend
 */
public class LegendSpecification extends FrameSpecification
{
    /**
     * Style key under which the tick label text style is stored; it is also passed to the
     * superclass constructor as one of the style names this frame accepts.
     */
    private static final String TICK_TEXT_STYLE = "tickText";
    private static final String TICK_FRAME_STYLE = "tickFrame";

    private static final String REVERSED_ATTRIBUTE = "reversed";
    private static final String FLOW_ATTRIBUTE = "verticalFlow";
    private static final String NUMBER_OF_ROWS_ATTRIBUTE = "numberOfRows";
    private static final String NUMBER_OF_COLUMNS_ATTRIBUTE = "numberOfColumns";


    /**
     * Constructs a new legend specification.
     */
    public LegendSpecification()
    {
        // No extra reference attributes are declared, and the two tick style names are registered
        // so getStyle and setStyle accept them.
        super(Collections.EMPTY_LIST, new String[]{TICK_TEXT_STYLE, TICK_FRAME_STYLE});
    }


    /**
     * Returns the title specification
     * @return the title specification, or null if none.
     */
    public LabelSpecification getTitleChild()
    {
        // The title is whichever LabelSpecification child is found, so at most one label child is
        // expected to act as the title.
        return getChild(LabelSpecification.class);
    }


    /**
     * Sets the title specification
     * @param title may be null to remove existing title.
     */
    public void setTitleChild(LabelSpecification title)
    {
        // The old title is removed before the new one is added, so repeated calls never leave two
        // label children; passing null removes the title only.
        remove(getTitleChild());
        add(title);
    }


    /**
     * Returns the array of legend target specifications.
     * @return a non-null, possibly empty array.
     */
    public LegendTargetSpecification[] getLegendTargetSpecifications()
    {
        final List children =
            getMatchingChildren(LegendTargetSpecification.class);

        // The typed array is sized to the list, so an empty child list gives an empty array and
        // never null.
        return (LegendTargetSpecification[])
            children.toArray(new LegendTargetSpecification[children.size()]);
    }


    /**
     * Adds the given target specification to the children
     * @param target a non-null target to add.
     */
    public void addLegendTarget(LegendTargetSpecification target)
    {
        add(target);
    }


    /**
     * Adds a legend target specification for the given element specification
     * @param target
     */
    public void addLegendTarget(ElementSpecification target)
    {
        // Each call wraps the element in a new target child; adding the same element twice gives
        // two targets.
        LegendTargetSpecification child = new LegendTargetSpecification();
        child.setTarget(target);
        add(child);
    }


    /**
     * Adds a legend target specification for the given aesthetic specification
     * @param target non-null
     */
    public void addLegendTarget(AestheticSpecification target)
    {
        LegendTargetSpecification child = new LegendTargetSpecification();
        child.setTarget(target);
        add(child);
    }


    /**
     * Gets the style definition for the text of the tick labels
     * @return a possibly null instance
     */
    public TextStyle getTickTextStyle()
    {
        return getStyle(TICK_TEXT_STYLE);
    }


    /**
     * Sets the style definition for the text of the tick labels
     * @param style may be null to remove the established style
     */
    public void setTickTextStyle(TextStyle style)
    {
        // TextStyle is accepted at the signature, but storage needs a StyleSpecification, so any
        // other implementation is refused here before the cast.
        if (style != null &&
            !(style instanceof StyleSpecification))
            throw new SpecificationException("Given specification " +
                                             style +
                                             " is not of the type StyleSpecification.");

        setStyle(TICK_TEXT_STYLE, (StyleSpecification) style);
    }


    /**
     * Gets the style definition for the frame of the ticks
     * @return a possibly null instance
     */
    public FrameStyle getTickFrameStyle()
    {
        return getStyle(TICK_FRAME_STYLE);
    }


    /**
     * Sets the style definition for the frame of the ticks
     * @param style may be null to remove the established style
     */
    public void setTickFrameStyle(FrameStyle style)
    {
        // Same guard as the text style: a FrameStyle that is not a StyleSpecification would fail
        // the cast below.
        if (style != null &&
            !(style instanceof StyleSpecification))
            throw new SpecificationException("Given specification " +
                                             style +
                                             " is not of the type StyleSpecification.");

        setStyle(TICK_FRAME_STYLE, (StyleSpecification) style);
    }


    /**
     * Allows you to reverse the order of the tick marks in the legend.
     * If set to true, the tick marks and labels will appear starting
     * with the highest value and ending with the lowest. If left unset
     * or set to false, the default order (lowest to highest) will be used.
     * @param reversed The reversed to set.
     */
    public void setReversed(Boolean reversed)
    {
        setAttribute(REVERSED_ATTRIBUTE, reversed);
    }


    /**
     * @return Returns the reversed attribute.
     */
    public Boolean getReversed()
    {
        return getAttributeAsBoolean(REVERSED_ATTRIBUTE);
    }


    /**
     * Allows you to choose between using a horizontal or vertical spatial
     * metaphor for the legend. If set to true, the legend items will flow
     * vertically and proceed from left to right within columns in a
     * manner similar in concept to word processing layout. Additional
     * columns will be created as necessary. If the legend display runs
     * past the bottom of the graphic, items will flow back to top of
     * the graphic with additional columns appended on the right.
     *
     * If left unset or set to false, the legend items will flow horizontally.
     * @param verticalFlow The verticalFlow to set.
     */
    public void setVerticalFlow(Boolean verticalFlow)
    {
        setAttribute(FLOW_ATTRIBUTE, verticalFlow);
    }


    /**
     * Gets the vertical flow attribute
     * @return The verticalFlow boolean value.
     */
    public Boolean getVerticalFlow()
    {
        return getAttributeAsBoolean(FLOW_ATTRIBUTE);
    }


    /**
     * Sets the preferred number of rows that should be used in the legend layout.
     * Setting this will cause any numberOfColumns value to be removed.
     *
     * @param numberOfRows
     */
    public void setPreferredNumberOfRows(Integer numberOfRows)
    {
        //first remove any column being set so we don't set both
        setAttribute(NUMBER_OF_COLUMNS_ATTRIBUTE, (Integer)null);
        // Columns are cleared first so that rows and columns are never both set; addAttributes
        // refuses to write both.
        setAttribute(NUMBER_OF_ROWS_ATTRIBUTE, numberOfRows);
    }


    /**
     * Sets the preferred number of columns that should be used in the legend layout.
     * Setting this will cause any numberOfRows value to be removed.
     *
     * @param numberOfColumns
     */
    public void setPreferredNumberOfColumns(Integer numberOfColumns)
    {
        //first remove any rows being set so we don't set both
        setAttribute(NUMBER_OF_ROWS_ATTRIBUTE, (Integer)null);

        // Rows are cleared first for the same reason, so the last setter called wins.
        setAttribute(NUMBER_OF_COLUMNS_ATTRIBUTE, numberOfColumns);
    }


    /**
     * Returns null when columns are unset, including after setPreferredNumberOfRows has cleared
     * them.
     */
    public Integer getPreferredNumberOfColumuns()
    {
        return getAttributeAsInt(NUMBER_OF_COLUMNS_ATTRIBUTE);
    }


    public Integer getPreferredNumberOfRows()
    {
        return getAttributeAsInt(NUMBER_OF_ROWS_ATTRIBUTE);
    }


    /**
     * Children are written in a fixed order: frame children first, then the title, then the legend
     * targets.
     */
    @Override
    protected void addChildren(Element element, Document document)
    {
        super.addChildren(element, document);

        //the title
        addChildren(getMatchingChildren(LabelSpecification.class), element, document);

        //then the legend target specifications
        addChildren(getMatchingChildren(LegendTargetSpecification.class),
                    element,
                    document);
    }


    /**
     * Attributes are copied one by one so that a rows/columns conflict fails the conversion
     * instead of writing invalid output.
     */
    @Override
    protected void addAttributes(Element element)
    {
        boolean isNumRows = false;
        boolean isNumColumns = false;
        Map attrs = getAttributesStringified();
        for (Iterator iter = attrs.keySet().iterator(); iter.hasNext();)
        {
            String attrName = (String) iter.next();

            if (attrName.equals(NUMBER_OF_COLUMNS_ATTRIBUTE))
            {
                isNumColumns = true;
            }
            else if (attrName.equals(NUMBER_OF_ROWS_ATTRIBUTE))
            {
                isNumRows = true;
            }

            // Checked inside the loop, so the exception fires as soon as the second of the two
            // keys is seen, whatever the iteration order.
            if( isNumColumns && isNumRows )
                throw new ConversionException("LegendSpecification does not support both "+
                                              NUMBER_OF_COLUMNS_ATTRIBUTE + " and " +
                                              NUMBER_OF_ROWS_ATTRIBUTE +
                                              " at the same time");

            final String attrValue = getAttributeAsString(attrName);
            element.setAttribute(attrName, attrValue);
        }
    }
}

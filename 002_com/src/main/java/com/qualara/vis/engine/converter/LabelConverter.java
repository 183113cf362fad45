/*
 * Turns a parsed label chart item into a LabelSpecification. buildLabel creates the spec and hands
 * it to setLabelSpecification, which walks the item's children in order. Text children become
 * label text. Each description group gets a target specification, found directly by id, through a
 * schema redirect for tukey statistics, or as an id wrapper, and is filled with text and named
 * descriptions. The item's own content and style are applied next, and each alternateLabel child
 * is filled by the same method with the same visualization specification.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AlternateLabelSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.LocaleUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Builds a label specification from a label chart specification item
 */
class LabelConverter {

    /**
     * Builds the label specification from the given label specification chart item
     * @param labelItem The label chart item that needs converting.
     * @param visualizationSpecification The specification
     * @return The label specification
     */
    static LabelSpecification buildLabel(ChartItem labelItem,
            VisualizationSpecification visualizationSpecification)
            throws VisualizationException {
        LabelSpecification labelSpec = new LabelSpecification();
        // The filling logic lives in a separate method because alternate labels reuse it on their
        // own AlternateLabelSpecification instances.
        setLabelSpecification(labelSpec, labelItem, visualizationSpecification);

        return labelSpec;
    }

    /**
     * Sets the values on the given label specification
     */
    private static void setLabelSpecification(
            LabelSpecification labelSpecification, ChartItem labelItem,
            VisualizationSpecification visSpec) throws VisualizationException {
        SpecificationConverter.setId(labelSpecification, labelItem
                .getAttribute("id"));
        // Children are visited in order, so text and description groups are appended in the order
        // they appear. Child types other than content, text and descriptionGroup are ignored by
        // this loop.
        for (Iterator j = labelItem.childIterator(); j.hasNext();) {
            ChartItem child = (ChartItem) j.next();
            if (child.type.equals("#content") || child.type.equals("text")) {
                labelSpecification.addText(child.getContent());
            } else if (child.type.equals("descriptionGroup")) {
                String target = child.getAttribute("target");
                Specification targetSpec = visSpec.getSpecification(target);
                // The target is resolved in three steps: a direct id lookup in the visualization
                // specification, then a redirect to a schema, then a wrapper holding only the id.
                if(targetSpec == null){
                    targetSpec = redirectSchema(visSpec, target, labelItem.getTop());
                }
                if ( targetSpec==null){
                    // This step means a DescriptionGroupSpecification is never constructed with a
                    // null target.
                    targetSpec = new SemiConvertedIDWrapper(target);
                }
                DescriptionGroupSpecification descGroupSpec = new DescriptionGroupSpecification(
                        targetSpec);  
                

                // The separator is only overridden when the attribute is present; otherwise the
                // group keeps whatever its constructor set.
                String separator = child.getAttribute("separator");
                if (separator != null) {
                    descGroupSpec.setSeparator(separator);
                }

                for (Iterator i = child.childIterator(); i.hasNext();) {
                    ChartItem insertChild = (ChartItem) i.next();
                    if (insertChild.type.equals("#content")
                            || insertChild.type.equals("text"))
                    {
                        descGroupSpec.addText(new TextSpecification(insertChild.getContent()));
                    }
                    else if (insertChild.type.equals("description")) {
                        DescriptionSpecification descSpec = new DescriptionSpecification(insertChild
                                .getAttribute("name"));
                        
                        // The format is built from the same description item, so format attributes
                        // sit beside the name attribute.
                        descSpec.setFormat(FormatConverter.makeSpec(insertChild));
                        descGroupSpec.addDescription(descSpec);
                    }  
                }
                labelSpecification.addDescriptionGroup(descGroupSpec);
            }
        }
        
        // The label's own content is added after all text from its children.
        String content = labelItem.getContent();
        if (content != null && content.length() > 0) {
            labelSpecification.addText(labelItem.getContent());
        }
        
        // One named style supplies both the text frame style and the text style.
        String frameStyleName = labelItem.getAttribute("style");
        if (frameStyleName != null) {
            StyleSpecification spec = (StyleSpecification) visSpec
                    .getSpecification(frameStyleName);
            labelSpecification.setTextFrameStyle(StyleConverter
                    .createFrameStyle(spec));
            labelSpecification.setStyle(StyleConverter.createTextStyle(spec));
        }
        
        // Each alternate label goes through the full method, so it can carry its own text,
        // description groups, style and nested alternate labels.
        for (final ChartItem alternateLabelItem : (List<ChartItem>) labelItem.getChildren("alternateLabel")) {
            Locale locale = LocaleUtils.getLocale(alternateLabelItem.getAttribute("lang"));
            AlternateLabelSpecification alternateLabelSpec = new AlternateLabelSpecification(locale);
            setLabelSpecification(alternateLabelSpec, alternateLabelItem, visSpec);
            labelSpecification.addAlternateLabel(alternateLabelSpec);
        }

    }
    
    /**
     * Work out SchemaSpec from ID: for an element with a tukey statistic,
     * returns the first schema specification found
     */
    private static Specification redirectSchema(VisualizationSpecification visSpec,String id, ChartItem topItem) {
        // The id is searched from the top of the chart item tree, not only beneath the label.
        ChartItem item = topItem.getDecendentByID(id);
        if(item == null) return null;
        
        if(! item.type.equals("element")) return null;
       
        // A position child is preferred, and y is used only when position is absent.
        ChartItem posItem = item.getChild("position");
        if(posItem == null){
            // If the element has neither a position nor a y child, no schema is returned.
            posItem = item.getChild("y");
        }
        if(posItem == null) return null;
        
        ChartItem statChild = posItem.getChild("statistic");
        if(statChild != null){
           // A default is passed, so a missing method attribute does not start with "tukey" and
           // falls through to null.
           String method = statChild.getAttribute("method","xxx");
            if(method.startsWith("tukey")){
                // The schema is not tied to this element. The first SchemaSpecification that
                // findDescendantsOfType returns is used, and null is returned when there are none.
                Specification [] specs = visSpec.findDescendantsOfType(SchemaSpecification.class);
                if(specs.length > 0){
                    return specs[0];
                }
            }
        }
        return null;
    }

}

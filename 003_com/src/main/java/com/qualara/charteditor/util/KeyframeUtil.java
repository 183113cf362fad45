/*
 * Adds r-squared key frames to a chart model and strips them out again. createRSquare builds a
 * label frame that holds a title and an "rsquared" description, registers its two styles in the
 * model, and attaches the frame to the graph's parent container. Its top position comes from
 * scanning the model's existing r-squared frames, so each new frame stacks five percent above the
 * last one. removeAllKeyFrames finds the same frames with the same name test and removes their
 * label, label styles and frame style.
 */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Rectangle;

public class KeyframeUtil {

    /**
     * Description name that marks a label as an r-squared key frame; placement and removal both
     * find frames by this name, so it must match what createRSquare writes.
     */
    private static final String kRSquared = "rsquared";
    private static final int kMaxY = 70; // Default top position (percent) of the r-square frame.
    /**
     * Used for both colors of the frame style and for the secondary color of the label style.
     */
    private static final Color TRANSPARENT = ColorDecoder.getColor("transparent");
    
    /**
     * SPLOM charts get no frame. The label shows the title and the r-squared value, joined by a
     * newline, with the value limited to three decimal places. The graph's parent must be a
     * ContainerFrameSpecification, or the cast fails.
     */
    public static void createRSquare(ElementSpecification elementSpec, VisualizationSpecification model, String title, Color color) {
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(model);
        if( TrinityUtil.isSPLOMChart(graphSpec) ) {
            return;
        }
        
        StyleSpecification labelStyle = createLabelStyle(model, color);
        StyleSpecification frameStyle = createFrameStyle(model);
    
        LabelFrameSpecification labelFrame = new LabelFrameSpecification();
        labelFrame.setStyle(frameStyle);
        // The Rectangle only carries the numbers, all used as percentages; a top of 65 gives left
        // 75%, right 99%, top 65% and bottom 75%.
        Rectangle bounds = new Rectangle(75, findRSquareYPosition(model), 24, 10);
        labelFrame.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(bounds.x + "%")));
        labelFrame.addLocation(new LocationSpecification(LocationPartType.RIGHT, new Length((bounds.x + bounds.width) + "%")));
        labelFrame.addLocation(new LocationSpecification(LocationPartType.TOP, new Length(bounds.y + "%")));
        labelFrame.addLocation(new LocationSpecification(LocationPartType.BOTTOM, new Length((bounds.y + bounds.height) + "%")));
    
        // Create a label
        LabelSpecification label = new LabelSpecification();
        labelFrame.setLabelChild(label);
        label.setStyle(labelStyle);
    
        DescriptionGroupSpecification descGroup = new DescriptionGroupSpecification(elementSpec);
        descGroup.setSeparator("\n");
        label.addDescriptionGroup(descGroup);
    
        TextSpecification text = new TextSpecification(title);
        descGroup.addText(text);
        DescriptionSpecification rSquared = new DescriptionSpecification(kRSquared);
        descGroup.addDescription(rSquared);
    
        NumberFormatSpecification format = new NumberFormatSpecification();    
        format.setMaximumFractionDigits(new Integer(3));
        rSquared.setFormat(format);
        
        ContainerFrameSpecification container = (ContainerFrameSpecification)graphSpec.getParent();
        container.addFrame(labelFrame);
        
    }

    /**
     * The label text is 8pt, not bold and centered both ways. Its font family follows the
     * container style and falls back to Dialog when that family is null or empty. The style is
     * registered in the model before it is returned.
     */
    private static StyleSpecification createLabelStyle(VisualizationSpecification model, final Color color) {
        StyleSpecification labelStyle = new StyleSpecification();
    
        labelStyle.setColor(color);
        labelStyle.setSecondaryColor(TRANSPARENT, true);
        labelStyle.setFontSize(new Length("8pt"));
        labelStyle.setFontBold(false);
        labelStyle.setTextLocationHorizontal(RelativeLocationType.CENTER);
        labelStyle.setTextLocationVertical(RelativeLocationType.CENTER);
        String fontFamily = TrinityUtil.getContainerStyle(model).getFontFamily();
        if (fontFamily != null && fontFamily.length() != 0)
            labelStyle.setFontFamily(fontFamily);
        else
            labelStyle.setFontFamily("Dialog");
        TrinityUtil.addStyleToModel(model, labelStyle);
        return labelStyle;
    }

    private static StyleSpecification createFrameStyle(VisualizationSpecification model) {
        StyleSpecification frameStyle = new StyleSpecification();
        frameStyle.setColor(TRANSPARENT);
        frameStyle.setSecondaryColor(TRANSPARENT);
        TrinityUtil.addStyleToModel(model, frameStyle);
        return frameStyle;
    }

    /**
     * With no description groups in the model at all, the default 70 is used. Otherwise the frame
     * goes 5 above the minimum found. Successive frames get 70, then 65 (the minimum stays 70,
     * since 70 is not below it), then 60, 55 and 50. Once a frame sits at 50, the minimum is 50,
     * which fails the > 50 test, so the next frame goes back to 70.
     */
    private static int findRSquareYPosition(VisualizationSpecification model) {
        DescriptionGroupSpecification[] descGroups = model.findDescendantsOfType(DescriptionGroupSpecification.class);
        if( descGroups != null && descGroups.length > 0 ) {
            double yValue = findMinYRSquareFrame(descGroups);
            if( yValue > 50 ) {
                return (((int)yValue) - 5);
            } else 
                return kMaxY;
        }
        
        return kMaxY;
    }

    /**
     * Starts at 70 and keeps the smallest top among r-squared frames whose top is at least 50 and
     * below 70. Frames without a TOP location are ignored. The frame is reached as the group's
     * grandparent, which matches the frame, label and group nesting that createRSquare builds.
     */
    private static double findMinYRSquareFrame(DescriptionGroupSpecification[] descGroups) {
        double yValue = kMaxY;
        
        for(int i=0; i<descGroups.length; i++) {
            if( hasRSquareDescriptions(descGroups[i]) ) {
                FrameSpecification frame = (FrameSpecification)descGroups[i].getParent().getParent();
                if( frame != null ) {
                    Length top = getTop(frame);
                    if( top != null ) {
                        double possibleNum = top.getValue();
                        if( possibleNum >= 50 && possibleNum < yValue) 
                            yValue = possibleNum;
                    }
                }
            }
        }

        return yValue;
    }

    /**
     * Returns the fixed value of the first TOP location, or null when the frame has none.
     */
    private static Length getTop(FrameSpecification frame) {
        LocationSpecification[] locs = frame.getLocations();
        
        for(int i=0; i<locs.length; i++) {
            LocationSpecification loc = locs[i];
            if( loc.getPart() == LocationPartType.TOP )
                return loc.getFixedValue();
        }
        return null;
    }

    /**
     * True as soon as any description below the group is named rsquared; a group with no
     * descriptions gives false.
     */
    private static boolean hasRSquareDescriptions(DescriptionGroupSpecification label) {
        DescriptionSpecification[] descs =label.findDescendantsOfType(DescriptionSpecification.class);
    
        for(int i=0; i<descs.length; i++)
        {
            DescriptionSpecification desc = descs[i];
            if( desc.getName().equals(kRSquared) ) {
                return true;
            }
        }
        return false;
    }

    /**
    * Removes all the key frames from the visualization specification.
    * 
    * @param model
    */
    public static void removeAllKeyFrames(VisualizationSpecification model) {
       // Groups are looked up by the spec name descriptionGroup and filtered with the same
       // rsquared test used for placement.
       VisSpecificationList descGroups = TrinityUtil.getSpecsByName(model, "descriptionGroup");
       
       for( int i=0; i < descGroups.getLength(); i++ ) {
           DescriptionGroupSpecification group = (DescriptionGroupSpecification)descGroups.item(i);
           if( hasRSquareDescriptions(group) ) {
               Specification frame = group.findAncestorOfType(LabelFrameSpecification.class);
               if( frame != null ) {
                   LabelFrameSpecification labelFrame = (LabelFrameSpecification)frame;
                   LabelSpecification label = labelFrame.getLabelChild();
                   if( label != null ) {
                       StyleSpecification style = (StyleSpecification)label.getStyle();
                       if( style != null ) {
                           ((AbstractSpecification)style.getParent()).remove(style);
                       }
                       
                       // The label's style is read again after the first removal, and any style it
                       // still returns is also removed before the label itself is detached.
                       style = (StyleSpecification)label.getStyle();
                       if( style != null ) {
                           ((AbstractSpecification)style.getParent()).remove(style);
                       }
                       
                       ((AbstractSpecification)label.getParent()).remove(label);
                   }
                   
                   // Styles are removed through their own parent rather than through the frame or
                   // label that uses them.
                   StyleSpecification frameStyle = (StyleSpecification)labelFrame.getStyle();
                   if( frameStyle != null )
                       ((AbstractSpecification)frameStyle.getParent()).remove(frameStyle);
               }
           }
       }
    }
}

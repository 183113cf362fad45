package com.qualara.charteditor.util;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * The WhiteSpaceManager class handles reclaiming/expanding 
 *     the graph frame according to frame visibility changes of
 *     legends, legend labels, titles and footnotes.
 */
public class WhiteSpaceManager
{
    static public boolean sChartResize = true;
    
    // label frame types
    private static final int NONE = 0;
    private static final int FOOTNOTE = 1;
    private static final int TITLE = 2;
    private static final int TEXTBOX = 3;
    
    private WhiteSpaceManager() {}    
    
    static class LengthComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Length l1 = (Length) o1;
            Length l2 = (Length) o2;            
                    
            // The difference is compared in float, so lengths are ordered by value alone and their
            // unit is ignored.
            float diff = l1.getValue() - l2.getValue();
            
            if (diff > 0)
                return 1;
            else if (diff < 0)
                return -1;
            else
                return 0;
        }
    }


    /* Used to only change the right of the graph so that the white space left
     * by showing/hiding a legend is filled.
     *     
     * When making visible, the smallest left position of the other visible legends
     *   that is not less than the legend's left position is used as the new graph
     *   right position; otherwise the largest left position of the visible legends
     *   that is not greater than the legend's left position is used.
     * If there is no such legend, the graph right is set to 98 percent.
     */ 
     static public void layoutChartByLegend(LegendSpecification legend, boolean makingVisible)
    {
        if ( !sChartResize)
            return;
        
        // main graph frame space to edit.
        VisualizationSpecification vdesc = legend.getTop();
        AbstractSpecification[] graphs = vdesc.findDescendantsOfType(GraphSpecification.class);
        // Only the first graph in the visualization is resized; findDescendantsOfType must return
        // at least one entry or this index throws.
        GraphSpecification alg = (GraphSpecification) graphs[0];
        if ( alg == null)
            return;
                
        // The TreeSet uses LengthComparator, so two legends with the same left value count once.
        TreeSet arrangedLocs = new TreeSet(new LengthComparator());
        Length expandedPos = null; 
        
        // The legend being toggled is read without a visibility check, since when it is being
        // hidden it may already be invisible.
        Length leftmostLegendPos = getLocationValueByPart(legend, LocationPartType.LEFT, false);
        LegendSpecification[] legends = vdesc.findDescendantsOfType(LegendSpecification.class);
        Length legendPos = null;    
        

        if ( leftmostLegendPos == null)
            return;
        
        for (int i=0; i<legends.length; i++)
        {
            legendPos = getLocationValueByPart(legends[i], LocationPartType.LEFT, true);
            if ( legendPos == null)
                continue;
            
            // When showing, only other visible legends at or right of this one qualify, and the
            // nearest of them becomes the new graph right edge.
            if ( makingVisible && legends[i] != legend &&                                    
                 legendPos.getValue() >= leftmostLegendPos.getValue() )
            {
                arrangedLocs.add(legendPos);
            } 
            else if ( !makingVisible && legendPos.getValue() <= leftmostLegendPos.getValue() )
            {                  
                arrangedLocs.add(legendPos);
            }
        }
        
        // With no qualifying legend the graph is stretched to 98 percent of the width.
        if ( arrangedLocs.size() > 0)  
        {
            if ( makingVisible )
                expandedPos = (Length) arrangedLocs.first();
            else
                expandedPos = (Length) arrangedLocs.last();
            setLocationValueByPart(alg, LocationPartType.RIGHT, expandedPos);                    
        }
        else
            setLocationValueByPart(alg, LocationPartType.RIGHT, new Length(98f, UnitType.PERCENT) );
    }   

    
    
    static public void layoutChartByLabelLegend(AbstractSpecification legendLabel, boolean isRightBoxVisible)
    {
        if ( !sChartResize)
            return;
        
        if ( !(legendLabel instanceof LabelSpecification) )
            return;
        
        // only handle the case when legendLabel has a LabelFrameSpecification parent.
        if ( !(legendLabel.getParent() instanceof LabelFrameSpecification) ) 
            return;

        
        // main graph frame space to edit.
        VisualizationSpecification vdesc = legendLabel.getTop();
        LabelFrameSpecification labelFrame = (LabelFrameSpecification) legendLabel.getParent();
                
        AbstractSpecification[] graphs = vdesc.findDescendantsOfType(GraphSpecification.class);
        // Only the first graph is resized, as in layoutChartByLegend.
        GraphSpecification alg = (GraphSpecification) graphs[0]; 
        if ( alg == null)
            return;
        
        AbstractSpecification[] labels = labelFrame.findDescendantsOfType(DescriptionGroupSpecification.class);
        if ( labels.length == 0)
            return;
        
        // collect the legend locations, sorted below.
        ArrayList arrangedLocs = new ArrayList();
        Length expandedPos = null;         
        // The label frame's left edge is read without a visibility check, because the frame may be
        // hidden at this point.
        Length leftLabelLegendPos = getLocationValueByPart((FrameSpecification) labelFrame, LocationPartType.LEFT, false);        
        if ( leftLabelLegendPos == null)
            return;
        
        LegendSpecification[] legends = vdesc.findDescendantsOfType(LegendSpecification.class);    
        Length legendPos = null;
        for (int i=0; i<legends.length; i++)
        {
            legendPos = getLocationValueByPart(legends[i], LocationPartType.LEFT, true);
            if ( legendPos == null)
                continue;
            
            // When the right box is visible, every visible legend qualifies, and the smallest left
            // value after sorting becomes the graph right edge.
            if ( isRightBoxVisible )
            {
                arrangedLocs.add(legendPos);  
            } 
            else if ( !isRightBoxVisible && legendPos.getValue() <= leftLabelLegendPos.getValue() )
            {                  
                arrangedLocs.add(legendPos);
            }
        }
        
        if ( arrangedLocs.size() > 0)
        {            
            Collections.sort(arrangedLocs, new LengthComparator());
            if ( isRightBoxVisible )
                expandedPos = (Length) arrangedLocs.get(0);
            else
                expandedPos = (Length) arrangedLocs.get(arrangedLocs.size()-1);
            setLocationValueByPart(alg, LocationPartType.RIGHT, expandedPos);                    
        }
        else
            setLocationValueByPart(alg, LocationPartType.RIGHT, new Length(98f, UnitType.PERCENT) );
    }

    

    static public void layoutChartByLabelFrame(LabelFrameSpecification labelFrame)
    {
        // With resizing on, dependents are re-attached to whatever the label frame hung from; with
        // it off, they are pinned to a computed percent so the freed space stays empty.
        if (sChartResize)
            doReclaimSpaceForLabelFrame(labelFrame);             
        else
            doNonReclaimSpaceForLabelFrame(labelFrame);
    }
    
    
    static private void doReclaimSpaceForLabelFrame(LabelFrameSpecification labelFrame)
    {
        // get main vis desc space to edit.
        VisualizationSpecification vdSpec = labelFrame.getTop();
        int labelType = NONE;
        labelType = getLabelFrameType(labelFrame);
        if ( labelType == NONE )
            return;
        
        else
        {
            // Text boxes never move other frames.
            if ( labelType == TEXTBOX )
                return;
            
            // re-point all locations that are attached to the label frame to
            // whatever the label frame's own top (title) or bottom (footnote)
            // location is attached to.
            VisSpecificationList locations = TrinityUtil.getSpecsByName(vdSpec,"location");
            int numLocs = locations.getLength();
            
            LocationSpecification locAttached = null;
            LocationSpecification loc2Follow= null;  // the loc that we want to get
                                                                   // attachedTo from.
            for (int i=0; i<numLocs; i++)
            {
                // The double cast goes through Object because the list item type is not declared
                // as LocationSpecification.
                locAttached = (LocationSpecification) (Object) locations.item(i);
                if ( locAttached.getAttachedTo() == labelFrame)
                {
                    loc2Follow = null;
                    // A title's dependents follow its top, and a footnote's follow its bottom, so
                    // they move up or down into the space the label frame used.
                    if ( labelType == TITLE )
                        loc2Follow = FrameUtil.getLocationByPart(labelFrame, LocationPartType.TOP);
                    else if ( labelType == FOOTNOTE)
                        loc2Follow = FrameUtil.getLocationByPart(labelFrame, LocationPartType.BOTTOM);                
                    else
                        break;
                    
                    FrameSpecification attached2Frame = loc2Follow.getAttachedTo();
                    // An unattached anchor carries a fixed value, so that value is copied instead
                    // of a frame reference.
                    if (attached2Frame == null)
                    {
                        locAttached.setAttachedTo(null);
                        locAttached.setFixedValue( loc2Follow.getFixedValue());
                    }
                    else
                        locAttached.setAttachedTo(attached2Frame);
                }                
            }    
        }
    }   
    
    
    static private void doNonReclaimSpaceForLabelFrame(LabelFrameSpecification labelFrame)
    {
        // get the labelFrame white space
        int labelType = getLabelFrameType(labelFrame);     
        if (labelType == NONE || labelType == TEXTBOX )
            return;
        
        // search the top vis desc to find and clear the attached frame and fixed value
        // removing attached frame reference
        LocationSpecification[] linkedLocs = getLinkedLocationSpecs(labelFrame, labelFrame.getTop());
                
        for (int i=0; i<linkedLocs.length; i++)
        {           
            linkedLocs[i].setAttachedTo(null);
            // The percent is recomputed for each linked location; the result is the same each time
            // because the inputs do not change in the loop.
            linkedLocs[i].setFixedValue(  new Length( (float) 
                                                      calculatePercentValue(labelFrame, labelType),
                                                      UnitType.PERCENT));  
        }       
    }
        

    static private LocationSpecification[] getLinkedLocationSpecs(LabelFrameSpecification labelFrame, AbstractSpecification top)
    {
        LinkedList list = new LinkedList();        
        VisSpecificationList locElements = TrinityUtil.getSpecsByName(top, "location");
        int listSize = locElements.getLength();
        LocationSpecification locSpec = null;  
        for (int i=0; i<listSize; i++)
        {
            locSpec = (LocationSpecification) (Object) locElements.item(i);            
            if ( locSpec.getAttachedTo() == labelFrame)            
                list.add(locSpec);
        }         
        return (LocationSpecification[]) list.toArray((Object[]) Array.newInstance(LocationSpecification.class, list.size()));    
    }   
    
    
    static private LabelFrameSpecification getLinkingLabelFrameSpec(LabelFrameSpecification labelFrame)
    {
        LabelFrameSpecification labelFrameLinkedTo = null;
        LocationSpecification[] labelLocations = labelFrame.getLocations();
        FrameSpecification frame = null;
        for (int i=0, size=labelLocations.length; i<size; i++)
        {
            frame = labelLocations[i].getAttachedTo();
            // Only the first attached location is considered; if it points to a frame that is not
            // a label frame, the result is null and the chain stops there.
            if ( frame != null )
            {
                if ( frame instanceof LabelFrameSpecification)
                    labelFrameLinkedTo = (LabelFrameSpecification) frame;
                break;
            }
        }
        
        return labelFrameLinkedTo;
    }

    
    // Calculating the percent value:
    //    the heights of the label frame and of every label frame in the chain it
    //    is linked to are summed, and the sum is taken as a percent of
    //    the output height.  For a title the percent is added to the top value of
    //    the last frame in the chain; for a footnote it is subtracted from that
    //    frame's bottom value.
    static private int calculatePercentValue(LabelFrameSpecification labelFrame, int labelType)
    {
        int frameHeight = 0;
        // getLocationValueByPart may return null if the frame has no HEIGHT location, which would
        // throw here.
        frameHeight += (int) getLocationValueByPart(labelFrame, LocationPartType.HEIGHT, false).getValue();        
        
        LabelFrameSpecification linkedLabelFrame = labelFrame;
        LabelFrameSpecification linkingLabelFrame = getLinkingLabelFrameSpec(labelFrame);  
        
        // follow the chain linking
        while ( linkingLabelFrame != null)
        {
            // This adds the height of the linked frame.
            frameHeight += (int) getLocationValueByPart(linkingLabelFrame, LocationPartType.HEIGHT, false).getValue(); 
            linkedLabelFrame = linkingLabelFrame;
            linkingLabelFrame = getLinkingLabelFrameSpec(linkedLabelFrame);            
        }             

        int outputHeight = labelFrame.getTop().getOutputSize().height;
        // Integer arithmetic truncates: a height of 45 on an output of 400 gives 4500/400 = 11
        // percent, not 11.25.
        int newGh = frameHeight*100/outputHeight; 
        
        if ( labelType == TITLE)
        {
            Length locValTop = getLocationValueByPart(linkedLabelFrame, LocationPartType.TOP, false);
            if ( locValTop != null)
                newGh = (int) (newGh + locValTop.getValue());
        }
        else if ( labelType == FOOTNOTE)
        {
            Length locValBottom = getLocationValueByPart(linkedLabelFrame, LocationPartType.BOTTOM, false);
            if ( locValBottom != null)
            {   // subtract the percentage from the value that describes
                // its bottom position.
                newGh = (int) locValBottom.getValue() - newGh;
            }
        }

        return newGh;
    }
    

    /** 
     *  Used to get the title, footnote or textbox type of a label frame
     *  from the extension keys of its top specification.
     * @param labelFrame the label frame to look up
     * @return the label frame type, NONE if not found
     */ 
    static private int getLabelFrameType(LabelFrameSpecification labelFrame)
    {
        int labelFrameType = NONE;
        
        VisualizationSpecification vDesc = labelFrame.getTop();
        ExtensionSpecification extSpec = vDesc.getExtensionChild();
       
        Iterator iter = null;
        String extSpecKey = null;
        String extSpecId = null;
        String frameId = labelFrame.getId();
        // Keys are matched by prefix, so a key such as "title2" also counts as a title; the first
        // key whose value equals the frame id and has a known prefix decides the type.
        iter = extSpec.keySet().iterator();
        while ( iter.hasNext() )
        {
            extSpecKey = (String) iter.next();
            extSpecId = extSpec.get(extSpecKey);
            // Every extension value is assumed to be a non-null String; a null value throws here.
            if ( extSpecId.equals(frameId) )
            {
                if ( extSpecKey.startsWith("footnote") )
                {
                    labelFrameType = FOOTNOTE;                    
                }
                else if ( extSpecKey.startsWith("title") )
                {
                    labelFrameType = TITLE;                    
                }
                else if ( extSpecKey.startsWith("textbox") )
                {
                    labelFrameType = TEXTBOX;                    
                }
                
                if ( labelFrameType != NONE)
                    break;
            }                    
        }       

        return labelFrameType;
    }

    /** 
     *  Used to get all the title, footnote or textbox ids of the given type.
     * @param labelFrame the label frame whose top specification is searched
     * @param list the list the ids are added to
     * @param labelFrameType the label frame type
     */
    static private void getAssociatedLabelFrameIds(LabelFrameSpecification labelFrame, ArrayList list, int labelFrameType)
    {        
        VisualizationSpecification vDesc = labelFrame.getTop();
        ExtensionSpecification extSpec = vDesc.getExtensionChild();
       
        Iterator iter = null;
        String extSpecKey = null;
        String extSpecId = null; 
        iter = extSpec.keySet().iterator();
        while ( iter.hasNext() )
        {
            extSpecKey = (String) iter.next();
            extSpecId = extSpec.get(extSpecKey);
                        
            if ( labelFrameType == FOOTNOTE && extSpecKey.startsWith("footnote") )
            {
                list.add(extSpecId);
            }
            else if ( labelFrameType == TITLE && extSpecKey.startsWith("title") )
            {
                list.add(extSpecId);
            }
            else if ( labelFrameType == TEXTBOX && extSpecKey.startsWith("textbox") )
            {
                list.add(extSpecId);                
            }                    
        }       
    }    
    
    
    static protected Length getLocationValueByPart(FrameSpecification frame, 
                                                   LocationPartType part, 
                                                   boolean doCheckVisibility)
    {
        // The empty string is passed as the second argument to isVisible unchanged.
        if ( doCheckVisibility && !ElementUtil.isVisible(frame, "") )
            return null;
                
        Length length = null;
        
        LocationSpecification specs[] = frame.getLocations();
        
        for (int i=0, size=specs.length; i<size; i++)
        {
            if ( part == specs[i].getPart() )
            {
                length = specs[i].getFixedValue();
                
                // values below the minimum are taken from the parent container frame.
		        if ( length.getValue() < 20.0f)  // a min.
		        {
		            if ( frame.getParent() instanceof ContainerFrameSpecification)
		                length = getLocationValueByPart( ( (ContainerFrameSpecification) frame.getParent()), 
		                                                 part, doCheckVisibility);
		        }
		        
                break;
            }
        }
                                       
        return length;
    }
    
    
    static protected void setLocationValueByPart(FrameSpecification frame, 
                                          LocationPartType part, 
                                          Length length)
    {
        // Invisible frames are never changed, so a hidden graph keeps its edges.
        if ( !ElementUtil.isVisible(frame, "") )
            return;
        
        LocationSpecification specs[] = frame.getLocations();
        LocationSpecification spec = null;
            
        for (int i=0; i<specs.length; i++)
        {
                spec = specs[i];
                if ( part == spec.getPart() )
                {
                    specs[i].setFixedValue(length);
                    break;
                }
        }
    }
}

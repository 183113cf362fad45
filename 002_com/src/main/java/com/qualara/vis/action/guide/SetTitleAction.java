package com.qualara.vis.action.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Abstract parent to actions that modify titles or footnotes
 * 
 * Footnote frames are added after all of the existing footnote frames, so that the
 * newest one is closest to the main chart. For titles, the contents of the title
 * frames are shuffled down when a frame is added, and the list is reversed so that
 * the frame for a given level can be found by its index.
 *
 */
public abstract class SetTitleAction extends SpecificationAction {
    
    /**
     * Walks outward from the container along the given edge, following each location's attached
     * frame, and collects only the label frames met on the way. The walk stops at the first frame
     * with no location on that edge, so an unattached container yields an empty list. The list is
     * ordered nearest-first.
     */
    static public LinkedList findAttachedLabelSpecs(FrameSpecification container, LocationPartType direction) 
    {
        LinkedList list = new LinkedList();
        FrameSpecification frame = container;
        while (frame != null) {
            LocationSpecification location = frame.getLocation(direction);
            if (location == null)
                frame = null;
            else {
                frame = location.getAttachedTo();
                if (frame instanceof LabelFrameSpecification)
                    list.add(frame);
            } 
        }
        
        return list;
    }

    /** holds the text of the title or footnote */
    protected final String     text;
    /** holds the semantic meaning of this text */
    protected final LabelPurposeType type;

    /** The alignment given to the text of the title, or null to keep the style's. */
    private TextAlignmentType alignment;

    /**
     * The type must be a title or a footnote purpose, else the constructor throws; the fields are
     * set before the check so the message can include this action.
     */
    protected SetTitleAction( SpecificationAction.ActionTargetType actionType, LabelPurposeType type, String text ) {
        super( actionType );
        this.type = type;
        this.text = text;
       
        if ( !LabelPurposeType.isFootnote( type ) && !LabelPurposeType.isTitle( type ) ) {
            throw new IllegalArgumentException( "Must target an title or footnote in this action: " + this );
        }
    }


    /**
     * Inserts a new label frame attached to the given frame at the given location.
     * @return labelFrameSpec
     */
    protected LabelFrameSpecification addLabelFrame(FrameSpecification attachFrame,
            LocationPartType attachLocation) {
        // The new frame is placed between attachFrame and whatever was attached to it on this
        // edge. A legend there is stepped over recursively, so labels go outside the legend.
        LabelFrameSpecification result = null;

        // if the frame is already attached to something at this location, move that
        // location onto the new label frame
        LocationSpecification location = attachFrame.getLocation(attachLocation);
        if (location != null) {
            if (ActionHelper.isOrContainsLegend(location.getAttachedTo())) {
                result = addLabelFrame(location.getAttachedTo(), attachLocation);
            } else {
                // The new frame's own location on this edge is dropped so that the old location,
                // still pointing at the previous neighbour, can be moved onto it.
                result = addEmptyLabelFrame((ContainerFrameSpecification) attachFrame.getParent());
                result.remove(result.getLocation(attachLocation));

                // also set the left and right
                setHorizontalLocations(result, attachFrame);

                // The order matters here: the location is taken off attachFrame and given to the
                // new frame before attachFrame is re-attached to the new frame, or the neighbour
                // would lose its link.
                attachFrame.remove(location);
                result.addLocation(location);
                attachTo(attachFrame, result, attachLocation);
            }
        } else {
            // otherwise, add an empty frame
            result = addEmptyLabelFrame((ContainerFrameSpecification) attachFrame.getParent());
            setHorizontalLocations(result, attachFrame);
            attachTo(attachFrame, result, attachLocation);
        }

        return result;
    }

    /**
     * Attaches the frames on the left and right of the given frame, and the siblings
     * whose fixed edge meets its fixed opposite edge, to the target at the given location.
     */
    protected void modifyTopOrBottomOfSideFrames( FrameSpecification frame,
            FrameSpecification target, LocationPartType attachLocation ) {

        // Side frames follow the new label. Siblings whose fixed left value equals this frame's
        // fixed right value, or the reverse, are treated as beside it and are re-attached too.
        // Non-fixed edges are never compared.
        LocationSpecification left = frame.getLocation( LocationPartType.LEFT );
        LocationSpecification right = frame.getLocation( LocationPartType.RIGHT );

        if ( left != null && left.getAttachedTo() != null )
            attachTo( left.getAttachedTo(), target, attachLocation );
        if ( right != null && right.getAttachedTo() != null )
            attachTo( right.getAttachedTo(), target, attachLocation );

        // siblings that share a fixed edge with this frame are attached as well
        FrameSpecification[] siblings = ((ContainerFrameSpecification)frame.getParent()).getFrameSpecifications();
        for ( int i = 0; i < siblings.length; i++ ) {
            FrameSpecification sibling = siblings[i];

            if ( sibling == frame ) continue;

            LocationSpecification sibLeft = sibling.getLocation( LocationPartType.LEFT );
            LocationSpecification sibRight = sibling.getLocation( LocationPartType.RIGHT );

            if ( sibLeft != null && right != null && 
                 sibLeft.getMethod() == LocationMethodType.FIXED && right.getMethod() == LocationMethodType.FIXED 
                 && sibLeft.getFixedValue().equals( right.getFixedValue() ) )
            {
                attachTo( sibling, target, attachLocation );
            }

            if ( sibRight != null && left != null && 
                 sibRight.getMethod() == LocationMethodType.FIXED && left.getMethod() == LocationMethodType.FIXED 
                 && sibRight.getFixedValue().equals( left.getFixedValue() ) ) 
            {
                attachTo( sibling, target, attachLocation );
            }
        }
    }


    /**
     * Builds label frames until the chain has an entry at index getLevel(type), then writes the
     * text into that one. For example, level 2 with no labels adds three frames. Titles are
     * reversed so that the index again names the level.
     */
    protected LabelFrameSpecification setLabel( FrameSpecification container ) {
        // calculate the attachment location for the top (if it is a title) or bottom (if it is a footnote)
        LocationPartType attachLocation = LabelPurposeType.isFootnote(type) ? LocationPartType.BOTTOM : LocationPartType.TOP;
        
        // find all of the main title / subtitle / footnote elements
        LinkedList labelSpecs = findAttachedLabelSpecs(container, attachLocation);
        
        int level = LabelPurposeType.getLevel(type);

        // add labels until there are enough for this level
        while (labelSpecs.size() <= level) {
            // Only the first label also re-attaches the side frames; later labels attach to the
            // outermost label, so the sides already follow the chain.
            if (labelSpecs.size() == 0) {
                // add the first label to the front side
                LabelFrameSpecification labelFrame = addLabelFrame(container, attachLocation);
                
                // fix up the layout so that it all fits well
                modifyTopOrBottomOfSideFrames(container, labelFrame, attachLocation);
                
                // and add this to labels specs
                labelSpecs.add(labelFrame);
            } else {
                // add another to the end
                FrameSpecification last = (FrameSpecification) labelSpecs.getLast();
                LabelFrameSpecification labelFrame = addLabelFrame(last, attachLocation);
                labelSpecs.add(labelFrame);
                
                // if this is a title, then we need to shuffle the contents down
                if (LabelPurposeType.isTitle(type)) {
                    // Each new title frame is added outermost, so existing title contents move one
                    // frame outward and the new frame nearest the chart is left empty.
                    shuffleContents(labelSpecs);
                }
            }
        }
        
        // shuffle labelSpecs back in reverse order (if this is a title)
        if (LabelPurposeType.isTitle(type)) {
            Collections.reverse(labelSpecs);
        }
        
        // get the correct label from our labels array
        LabelFrameSpecification frame = (LabelFrameSpecification) labelSpecs.get(LabelPurposeType.getLevel(type));

        setText(frame, text);

        return frame;
    }
    
    /**
     * Replaces all text in the frame's label with the given text, creating the label if absent,
     * and stamps it with this action's purpose.
     */
    /**
     * @param alignment how the text of the title is aligned, or null to keep the style's
     */
    public void setAlignment(TextAlignmentType alignment) {
        this.alignment = alignment;
    }

    protected void setText(LabelFrameSpecification frame, String text) {
        LabelSpecification labelChild = frame.getLabelChild();
        if (labelChild == null) {
            labelChild = new LabelSpecification();
            frame.setLabelChild(labelChild);
        }
    
        TextSpecification [] textSpecifications = labelChild.getTextSpecifications();
        for (int i = 0; i < textSpecifications.length; i++) {
            TextSpecification textSpecification = textSpecifications[i];
            labelChild.remove(textSpecification);
        }
        
        labelChild.addText( text );
        labelChild.setLabelPurpose( type );
        if (alignment != null) {
            TextStyle style = labelChild.getStyle();
            if (style == null) {
                style = new StyleSpecification();
                labelChild.setStyle(style);
            }
            style.setTextAlignment(alignment);
        }
    }

    /**
     * Moves each label child one frame toward the end of the list, last first so nothing is
     * overwritten. Frame 0 ends up with no label child.
     */
    protected void shuffleContents(LinkedList labelSpecs) {
        LabelFrameSpecification[] frames = (LabelFrameSpecification[])labelSpecs.toArray(new LabelFrameSpecification[labelSpecs.size()]);
        for (int i = frames.length-1; i > 0; i--) {
            LabelSpecification labelChild = frames[i-1].getLabelChild();
            frames[i-1].remove(labelChild);
            frames[i].setLabelChild(labelChild);
        }
    }

    
    
    /*================================================================================================================
     * 
     * PRIVATE HELPER METHODS
     * 
     *================================================================================================================*/
    
    /** 
     * Adds an empty label frame 
     */
    private LabelFrameSpecification addEmptyLabelFrame(ContainerFrameSpecification container) {
        // The height sizes to its content. The anchor value depends on purpose: a footnote is
        // anchored at 100% bottom and a title at zero top.
        LabelFrameSpecification frame = new LabelFrameSpecification();
        
        LocationSpecification height = new LocationSpecification(LocationPartType.HEIGHT);
        height.setSizeToContent();
        frame.addLocation(height);
        
        // we need 100% for footnote and ZERO for title.
        if (LabelPurposeType.isFootnote(type)) {
            frame.addLocation(new LocationSpecification(LocationPartType.BOTTOM, Length.PERCENT_100));
        } else if (LabelPurposeType.isTitle(type)) {
            frame.addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
        }

        container.addFrame(frame);
        
        return frame;
    }

    
    /**
     * Replaces any existing location on that edge with one attached to the target, so a frame
     * never holds two locations for the same part.
     */
    private void attachTo(FrameSpecification base, FrameSpecification target, LocationPartType attachLocation) {
        base.remove(base.getLocation(attachLocation));
        
        LocationSpecification attach = new LocationSpecification(attachLocation);
        attach.setAttachedTo(target);
        
        base.addLocation(attach);
    }


    /**
     * Makes the new frame match the target frame's left and right edges.
     */
    private void setHorizontalLocations(FrameSpecification result, FrameSpecification target) {
        LocationSpecification left = new LocationSpecification(LocationPartType.LEFT);
        LocationSpecification right = new LocationSpecification(LocationPartType.RIGHT);
        
        left.setSameAs(target);
        right.setSameAs(target);
        
        result.addLocation(left);
        result.addLocation(right);
    }
}

package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * <code>GuideSpecification</code> is an abstract class that represents guides
 * for Visualization. Those guides appear over the graph to provide extra 
 * information. In the case of <code>PlaneGuideSpecification</code>, it is the
 * same plane that goes across the whole graph. Most guides are placed in
 * a graph with a <code>GraphSpecification</code>, but it is possible to place
 * certain types of guides, such as a frame, in a <code>FrameSpecification</code>.
 * <p>
 * The <code>GuideSpecification</code> provide labels, name and style. Its appearance
 * depends on the guide type because each implementation of this class define
 * the styles needed (<code>PointGuideSpecification</code>, 
 * <code>LineGuideSpecification</code>, etc.). The label of the guide is used
 * in the chart to provide additional information about the guide.
 * 
 * @see LineGuideSpecification
 * @see PointGuideSpecification
 * @see GraphSpecification
 * @see FrameSpecification
 */
public abstract class GuideSpecification 
    extends ZOrderedVisualSpecification
{
	private static final String NAME_ATTRIBUTE = "name";
    public static final String COORDINATES = "coordinates";
    
    /**
     * Names of attributes whose values refer to other specifications instead of holding plain
     * text; only the coordinates attribute is one.
     */
    private static final Collection referenceAttributes;
    
    static
    {
    	// A fixed-size list built once and shared by every guide instance.
    	referenceAttributes = Arrays.asList(new String[] { COORDINATES });
    }
    
    public GuideSpecification()
    {
        // Passes the reference attribute names to the base class and an empty array for the second
        // argument.
        super(referenceAttributes, new String[0]);
    }
    
    /**
     * Adds a label to the guide.
     * 
     * @param spec Label specification to add
     */
    public void addLabel(LabelSpecification spec)
    {
        // Labels are stored as ordinary children, which getLabelSpecifications collects by type.
        add(spec);
    }
    
    /**
     * Adds a label with the given text.
     * 
     * @param text Label of the guide
     */
    public void addLabel(String text)
    {
        // Shortcut that wraps the text in a new LabelSpecification, so adding the same text twice
        // gives two separate labels.
        add(new LabelSpecification(text));
    }
    
    /**
     * Gets the name of the guide.
     * 
     * @return Name of the guide
     */
    public String getName()
    {
    	return getAttributeAsString(NAME_ATTRIBUTE);
    }
    
    /**
     * Sets the name of the guide.
     * 
     * @param name Name of the guide
     */
    public void setName(String name)
    {
    	setAttribute(NAME_ATTRIBUTE, name);
    }

    /**
     * Returns all <code>LabelSpecification</code> added to this chart guide.
     * 
     * @return all the label specifications.
     */
    public LabelSpecification[] getLabelSpecifications()
    {
        // Returns only children of type LabelSpecification, leaving facet styles and other
        // children out.
        return getChildrenAsArray(LabelSpecification.class);
    }
    
    /**
     * Adds a guide style to be used for this particular guide in a faceted chart. 
     * This guide style will override the default guide specifications indicated in
     * the chart specification. 
     * 
     * @param conditionalStyleSpecification The guide style to apply on a particular 
     * facet.
     */
    public void addFacetStyle(ConditionalStyleSpecification conditionalStyleSpecification) {
        // Stored as a child in the same list as labels; getFacetStyles picks these out by type.
        add(conditionalStyleSpecification);
    }
    
    /**
     * Returns all <code>ConditionalStyleSpecification</code> added to this GuideSpecification.
     * 
     * @return All <code>ConditionalStyleSpecification</code> added to this GuideSpecification.
     */
    public ConditionalStyleSpecification[] getFacetStyles() {
        return getChildrenAsArray(ConditionalStyleSpecification.class);
    }

    /**
     * Used to set the style in subclasses. The style that is passed 
     * (a <code>StyleSpecification</code>) is ensured to match the
     * type of the style of the subclass. Basically, the subclass
     * wants to set a specific style to the given one. Since
     * setting the style of a guide is not something all guides do, this
     * function implementation is delegated to subclasses, but
     * inheritable with a package-level scope.
     * 
     * @param styleSpec An implemented style to put in the guide
     */
    void setStyle(StyleSpecification styleSpec)
    {
        setMainStyle(styleSpec);
    }
    
    /**
     * Gets the coordinates object for this graph guide. The information
     * in the coordinate object will be used to translate coordinates 
     * from data to the representation in the coordinate system.
     * 
     * @return Coordinates for the graph guide
     */
    public CoordinatesSpecification getCoordinates()
    {
        // Read through the reference mechanism because COORDINATES is listed in
        // referenceAttributes.
        return (CoordinatesSpecification) getAttributeAsSpecification(COORDINATES);
    }
    
    /**
     * Sets the coordinates object for this graph guide. The information
     * in the coordinate object will be used to translate coordinates 
     * from data to the representation in the coordinate system.
     * 
     * @param coords Coordinates for the graph guide
     */
    public void setCoordinates(CoordinatesSpecification coords)
    {
        setAttribute(COORDINATES, coords);
    }
}

package com.qualara.vis.action;

import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

/**
 * Actions to set the size of the graph in the visualization. 
 * 
 * @see         VisualizationSpecification
 */
public class SetSizeAction extends SpecificationAction
{
    public SetSizeAction( Length width, Length height )
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Constructs a new Length from the given string and pass to SetSizeAction( Length, Length )
     * 
     *@param widthText the length as text of the width
     *@param heightText the length as text of the height
     */
    public SetSizeAction( String widthText, String heightText )
    {
        // Both texts are parsed through BoundedLength.makeLength before the values are stored.
        this( BoundedLength.makeLength(widthText), BoundedLength.makeLength(heightText) );
    }

    @Override
    public SpecificationActionResult modify( VisualizationSpecification origSpec )
    {
        // remove all existing locations before adding the new width and height
        final LocationSpecification[] locationSpecs = origSpec.getLocations();
        for ( int i = 0; i < locationSpecs.length; i++ )
        {
            origSpec.remove(locationSpecs[i]);
        }

        // Width is added before height, and the result points at the width location.
        final LocationSpecification locWidth = new LocationSpecification( LocationPartType.WIDTH, width);
        origSpec.addLocation( locWidth );

        origSpec.addLocation( new LocationSpecification( LocationPartType.HEIGHT, height ) );
        
        return new SpecificationActionResult(locWidth);
    }
    
    
    /**
     * Size::width - the desired new width of the visualization.
     */
    private final Length width;
    
    /**
     * Size::height - the desired new height of the visualization.
     */
    private final Length height;

}

package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.MapGuideLayerSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.Map;

/**
 * The SetMapAction modifies the source, layer and map key of any MapStatisticSpecification instances in the VisualizationSpecification.<p>
 * The steps include:<ul>
 * <li>Searching through all the ElementSpecifications in all the GraphSpecifications in the given VisualizationSpecification</li>
 * <li>Searching through each ElementSpecification's list of StatisticSpecifications</li>
 * <li>If the StatisticSpecification is a MapStatisticSpecification, edit its source, layer and map key</li>
 * <li>Setting the map file and adding the layer on each MapGuideSpecification</li></ul>
 * 
 */
public class SetMapAction extends SpecificationAction
{
    /**
     * Creates a new SetMapAction with the parameters
     * @param mapFile the desired MapStatisticSpecification's source
     * @param mapLayer the desired layer
     * @param mapKey the desired map key
     */
    public SetMapAction( String mapFile, String mapLayer, String mapKey )
    {
        map = mapFile;
        layer = mapLayer;
        this.mapKey = mapKey;
    }

    /**
     * Creates a new SetMapAction using a Map
     * @param jsonObject holds the "map", "layer" and "mapKey" values
     */
    public SetMapAction( Map jsonObject )
    {
        // Reads "map", "layer" and "mapKey" as Strings; a missing key gives null, which is passed
        // on as is.
        this((String)jsonObject.get("map"), (String)jsonObject.get("layer"), (String)jsonObject.get("mapKey"));
    }

    @Override
    public SpecificationActionResult modify( VisualizationSpecification origSpec ) 
    {
        GraphSpecification[] graphSpecs = origSpec.getGraphSpecifications();
        
        MapStatisticSpecification actionTargetSpec = null;
        
        for( int index=0; index < graphSpecs.length; index++ )
        {
            GraphSpecification spec = graphSpecs[index];
            
            ElementSpecification[] eleSpecs = spec.getElementSpecifications();
            for( int eleIndex=0; eleIndex < eleSpecs.length; eleIndex++ )
            {
                ElementSpecification eleSpec = eleSpecs[eleIndex];
                StatisticSpecification[] statSpecs = eleSpec.getStatistics();
                for( int statIndex=0; statIndex < statSpecs.length; statIndex++ )
                {
                    StatisticSpecification statSpec = statSpecs[statIndex];
                    
                    if ( statSpec instanceof MapStatisticSpecification )
                    {
                        MapStatisticSpecification mapStatSpec = (MapStatisticSpecification)statSpec;
                        
                        // The first map statistic found is kept as the result target, although
                        // every map statistic is updated.
                        if ( actionTargetSpec == null )
                        {
                            actionTargetSpec = mapStatSpec;
                        }
                        
                        mapStatSpec.setSource( map );
                        mapStatSpec.setLayer( layer );
                        mapStatSpec.setMapKey( mapKey );
                    }
                }
            }
            
            
            // Map guides are updated once per graph, even when that graph holds no map statistic.
            GuideSpecification[] guideSpecs = spec.getGuideSpecifications();
            for( int guideIndex = 0; guideIndex < guideSpecs.length; guideIndex++ )
            {
                if ( guideSpecs[guideIndex] instanceof MapGuideSpecification )
                {
                    MapGuideSpecification mapGuide = (MapGuideSpecification)guideSpecs[guideIndex];
                    mapGuide.setMapFile( map );
                    // The layers of the earlier map are taken off, so the guide holds only the layer
                    // of this map.
                    Specification[] oldLayers = mapGuide.findTrueDescendantsOfType( MapGuideLayerSpecification.class );
                    for( int layerIndex = 0; layerIndex < oldLayers.length; layerIndex++ )
                    {
                        mapGuide.remove( oldLayers[layerIndex] );
                    }
                    mapGuide.addLayer( new MapGuideLayerSpecification( layer ) );
                }
            }
            
        }
        
        // When no map statistic exists the result wraps a null target.
        return new SpecificationActionResult( actionTargetSpec );
    }

    /**
     * Gets the source of the MapStatisticSpecification
     * @return the source
     */
    public String getMap()
    {
        return this.map;
    }
    
    private String map;

    private String layer;

    private String mapKey;
    

}

/*
 * Loads a visualization specification from a fixed file, moves the first column facet dimension
 * into the layer facet, fires a change event, then renders the visualization once and shows the
 * image in a Swing window. The whole sequence runs inside the constructor, so creating the frame
 * is what runs it.
 */
package com.qualara.pivottable.MyTest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.image.BufferedImage;
import java.io.FileReader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Driver extends JFrame
{
  public Driver ()
  {
    super ();

    try
    {
      VisualizationFactory visFactory = VisualizationFactory.getInstance();

      // FileReader throws FileNotFoundException when this absolute path does not exist; the catch
      // below prints it, and the frame is never made visible.
      VisualizationSpecification visSpec = new VisualizationSpecification( new FileReader( "C:\\vis\\main\\trinity\\engine\\scratch.xml" ) );
      Visualization visualization = visFactory.makeVisualization( visSpec );
      MoveFacetDimensionAction moveAction = new MoveFacetDimensionAction( FacetType.COLUMN, 0, FacetType.LAYER );
      moveAction.augmentPreferredLayerTargets( visualization );
      moveAction.modify( visSpec );
      visSpec.fireSpecificationChangedEvent( new SpecificationChangeEvent( this, "redraw chart" ) );

      BufferedImage bufferImage = visualization.makeImage();

      getContentPane().add( new JLabel( new ImageIcon( bufferImage ) ) );
      setSize( 500, 300 );
      setVisible( true );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  public static void main( String args[] )
  {
    new Driver();
  }
}

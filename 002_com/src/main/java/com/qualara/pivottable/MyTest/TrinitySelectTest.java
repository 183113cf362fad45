/*
 * Renders a specification read from tb1.xml at a set output size, outlines a small rectangle in
 * red on the image, and shows the image in a window. It then prints every item that a picking
 * processor reports for that same rectangle, so the rectangle is the one value shared by drawing
 * and picking.
 */
package com.qualara.pivottable.MyTest;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileReader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class TrinitySelectTest extends JFrame
{
  public TrinitySelectTest ()
  {
    super ();

    try
    {
      VisualizationFactory visFactory = VisualizationFactory.getInstance();

      VisualizationSpecification visSpec = new VisualizationSpecification( new FileReader( "tb1.xml" ) );
      Visualization visualization = visFactory.makeVisualization( visSpec );

      // Set before makeImage is called; the frame at the end is sized 5 pixels larger in each
      // direction.
      visualization.setOutputSize(625, 500 );
      BufferedImage image = visualization.makeImage();

      // Mark the picking area on the rendered image
      Graphics2D g2d = image.createGraphics();
      // Rectangle(210, 32, 4, 4) is x, y, width and height, so the outline drawn covers x 210 to
      // 214 and y 32 to 36 in image pixels.
      Rectangle rect = new Rectangle( 210, 32, 4, 4 );
      g2d.setColor( Color.red );
      g2d.draw( rect );
      getContentPane().add( new JLabel( new ImageIcon( image ) ) );

      InformationProcessor processor = InformationProcessor.getPickingProcessor( rect );
      visualization.runProcessor( processor );
      ItemInfo[] infos = processor.getItems();
      for ( ItemInfo info : infos )
      {
        System.out.println( info );
      }

      setSize( 630, 505 );
      setVisible( true );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  public static void main( String args[] )
  {
    new TrinitySelectTest();
  }
}

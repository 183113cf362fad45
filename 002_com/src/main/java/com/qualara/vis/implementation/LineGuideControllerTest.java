/*
 * Tests LineGuideController on a scatter visualization by adding a diagonal guide from (20,20) to
 * (50,100) with AddLineGuideAction. It then sends a left-button press and release through the
 * controller and checks the endpoints. setUp builds shared data values and a 10-pixel line style.
 * The helpers fetch the guides of one graph and compare each endpoint as a double within a
 * tolerance of 1.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.guide.AddLineGuideAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.MouseEvent;
import java.io.IOException;

public class LineGuideControllerTest extends ControllerTest {
    /**
     * Rebuilt on every setUp call, so tests cannot leak changes to these values into each other.
     */
    DataValue dv20;
    DataValue dv50;
    DataValue dv100;
    DataValue dvDemocracy;
    DataValue dvOneParty;
    StyleSpecification lineStyle; 
    
    public void setUp()
    {
        dv20 = new DataValue( 20.0 );
        dv50 = new DataValue( 50.0 );
        dv100 = new DataValue( 100.0 );
        dvDemocracy = new DataValue( "Democracy" );
        dvOneParty = new DataValue( "OneParty" );
        lineStyle = new StyleSpecification();
        lineStyle.setStrokeWidth( new Length( 10.0f, UnitType.PX ) );
    }
    
    public void testDragDiagonalReferenceLine()
        throws IOException,
               VisualizationException
    {
        VisualizationComponent visComp = getVisualizationComponent( getScatterXml() );
        VisualizationSpecification visSpec = visComp.getVisualization().getSpecification();
        AddLineGuideAction action = new AddLineGuideAction( dv20, dv20, dv50, dv100 );
        GuideSpecification[] guides = getGuideSpecifications( visSpec, 0 );
        // The scatter graph starts with no guides, so the action adds the only one.
        assertEquals( 0, guides.length );
        
        action.modify( visSpec );
        visSpec.addStyle( lineStyle );
        
        guides = getGuideSpecifications( visSpec, 0 );
        assertEquals( 1, guides.length );
        LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
        // Endpoint order is x1, y1, x2, y2, matching the constructor arguments of the action.
        compareDataValues( lineGuide, dv20.toDouble(), dv20.toDouble(), dv50.toDouble(), dv100.toDouble() ); 
        
        LineGuideController controller = 
            new LineGuideController( visComp, new LineGuideControllerSpecification() );
        
        // Left-button press at pixel (38,4) on the component.
        MouseEvent event = 
            new MouseEvent( 
                    visComp.getJComponent(), 
                    1, 
                    1, 
                    1, 
                    38, 
                    4, 
                    1, 
                    false, 
                    MouseEvent.BUTTON1 );
        
        controller.mousePressed( event );
        // Release at (138,4), 100 pixels to the right on the same row.
        MouseEvent event2 = 
            new MouseEvent( 
                    visComp.getJComponent(), 
                    1, 
                    1, 
                    1, 
                    138, 
                    4, 
                    1, 
                    false, 
                    MouseEvent.BUTTON1 );

        controller.mouseReleased( event2 );
        
        // Expects every endpoint still to match its original value to within 1.
        compareDataValues( lineGuide, 20, dv20.toDouble(), 50.0, dv100.toDouble() );
    }
    
    private void compareDataValues( LineGuideSpecification lineGuide,
    								double x1, double y1, double x2, double y2 )
    {
        compareDoubleDataValues( x1, lineGuide.getX1() );
        compareDoubleDataValues( y1, lineGuide.getY1() );
        compareDoubleDataValues( x2, lineGuide.getX2() );
        compareDoubleDataValues( y2, lineGuide.getY2() );
	}
	
    private void compareDoubleDataValues( double value, DataValue dv2 )
    {
        assertNotNull( dv2 );
        // A delta of 1 accepts any value within one data unit of the expected one.
        assertEquals( value, dv2.toDouble(), 1 /*precision*/ );   
    }
    
    private GuideSpecification[] getGuideSpecifications( VisualizationSpecification visSpec, int graphIndex )
    {
        // An index beyond the number of graphs throws ArrayIndexOutOfBoundsException.
        GraphSpecification graphSpec =
            visSpec.findDescendantsOfType( GraphSpecification.class )[graphIndex];
        return graphSpec.getGuideSpecifications();
    }
}

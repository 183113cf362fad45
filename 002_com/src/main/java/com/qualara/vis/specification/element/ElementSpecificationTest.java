/*
 * JUnit tests for element specifications. One test builds a visualization around a point element
 * and validates it. One checks each element type's typed style getter and setter on a fresh
 * instance. One gives a line element four positional variables under a four-dimension parallel
 * coordinate system, checks their order, then round-trips the specification. Each test builds its
 * own objects and shares no state.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.style.FillStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.SizeableFillStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

import junit.framework.TestCase;

public class ElementSpecificationTest extends TestCase {

    /**
     * There is no assertion, so this passes only if checkValid accepts a graph holding a point
     * element with x, y and two extension children without throwing.
     */
    public void testSerialization() throws VisualizationSystemException, ValidationException {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        visSpec.addData(dataSpec);
        VariableSpecification var1 = new SourceVariableSpecification("POP_1986", dataSpec, false);
        VariableSpecification var2 = new SourceVariableSpecification("BIRTH_RT", dataSpec, false);

        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        PointSpecification element = new PointSpecification();

        //Add dual extensions
        ExtensionSpecification extension1 = new ExtensionSpecification();
        // Two separate extensions, each with one entry, give the element more than one
        // ExtensionSpecification child.
        extension1.put("First", "First entry");
        element.addExtension(extension1);
        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("Second", "Second entry");
        element.addExtension(extension2);

        // x and y are stored as attributes; addAttributes skips them and addChildren writes them
        // as x and y child elements instead.
        element.setX(var1);
        element.setY(var2);
        graph.addElement(element);
        // Validation runs last, after the element has been added to the graph.
        visSpec.checkValid();
    }
    
    public void testSetGetStyle()
    {
        // One StyleSpecification is cast to each style interface below; each cast succeeds at run
        // time only if StyleSpecification implements that interface.
        StyleSpecification styleSpec=new StyleSpecification();
        LineSpecification lineSpec = new LineSpecification();
        // A new element has no main style, so the cast in getStyle passes null through.
        assertTrue(lineSpec.getStyle()==null);
        // The cast selects the element's own typed setStyle overload rather than the inherited
        // setStyle(StyleSpecification).
        lineSpec.setStyle((LineStyle)styleSpec);
        // Null passes the type check and clears the main style.
        lineSpec.setStyle((LineStyle)null);
        assertTrue(lineSpec.getStyle()==null);

        // The same set-then-clear sequence repeats for point, path, edge, area, interval, polygon
        // and schema, each with the style interface its setStyle takes.
        PointSpecification pointSpec= new PointSpecification();
        assertTrue(pointSpec.getStyle()==null);
        pointSpec.setStyle((SymbolStyle)styleSpec);
        pointSpec.setStyle((SymbolStyle)null);
        assertTrue(pointSpec.getStyle()==null);
        
        PathSpecification pathSpec = new PathSpecification();
        assertTrue(pathSpec.getStyle()==null);
        pathSpec.setStyle((LineStyle)styleSpec);
        pathSpec.setStyle((LineStyle)null);
        assertTrue(pathSpec.getStyle()==null);
        
        EdgeSpecification edgeSpec = new EdgeSpecification();
        assertTrue(edgeSpec.getStyle()==null);
        edgeSpec.setStyle((LineStyle)styleSpec);
        edgeSpec.setStyle((LineStyle)null);
        assertTrue(edgeSpec.getStyle()==null);
        
        AreaSpecification areaSpec= new AreaSpecification();
        assertTrue(areaSpec.getStyle()==null);
        areaSpec.setStyle((FillStyle)styleSpec);
        areaSpec.setStyle((FillStyle)null);
        assertTrue(areaSpec.getStyle()==null);
        
        IntervalSpecification intervalSpec = new IntervalSpecification();
        assertTrue(intervalSpec.getStyle()==null);
        intervalSpec.setStyle((SizeableFillStyle)styleSpec);
        intervalSpec.setStyle((SizeableFillStyle)null);
        assertTrue(intervalSpec.getStyle()==null);        
        
        PolygonSpecification polygonSpec = new PolygonSpecification();
        assertTrue(polygonSpec.getStyle()==null);
        polygonSpec.setStyle((FillStyle)styleSpec);
        polygonSpec.setStyle((FillStyle)null);
        assertTrue(polygonSpec.getStyle()==null);        

        SchemaSpecification schemaSpec= new SchemaSpecification();
        assertTrue(schemaSpec.getStyle()==null);
        schemaSpec.setStyle((FillStyle)styleSpec);
        schemaSpec.setStyle((FillStyle)null);
        assertTrue(schemaSpec.getStyle()==null);                
        
        
        
    }
    
    /**
     * Four positions on unnamed variables are matched by four dimensions under a parallel
     * coordinates transform.
     */
    public void testParallelCoordinates() throws Exception {
        final VisualizationSpecification visSpec = new VisualizationSpecification();
        final ElementSpecification point = new LineSpecification();
       
        final SourceVariableSpecification a = new SourceVariableSpecification();
        final SourceVariableSpecification b = new SourceVariableSpecification();
        final SourceVariableSpecification c = new SourceVariableSpecification();
        final SourceVariableSpecification d = new SourceVariableSpecification();
        // Positions are added as children in the order a, b, c, d.
        point.addPosition(new PositionSpecification(a));
        point.addPosition(new PositionSpecification(b));
        point.addPosition(new PositionSpecification(c));
        point.addPosition(new PositionSpecification(d));

        final GraphSpecification graph = new GraphSpecification();
        final CoordinatesSpecification coords = new CoordinatesSpecification();
        coords.addDimension(new DimensionSpecification());
        coords.addDimension(new DimensionSpecification());
        coords.addDimension(new DimensionSpecification());
        coords.addDimension(new DimensionSpecification());
        coords.addCoordinateTransform(new ParallelCoordinatesSpecification());

        graph.addCoordinates(coords);
        graph.addElement(point);

        visSpec.addFrame(graph);

        // The assertions expect getPositions to return the positions in insertion order.
        PositionSpecification[] v = point.getPositions();
        assertEquals(a, v[0].getVariable());
        assertEquals(b, v[1].getVariable());
        assertEquals(c, v[2].getVariable());
        assertEquals(d, v[3].getVariable());

        SpecificationTestUtilities.roundTriptest(visSpec);
    }    
}

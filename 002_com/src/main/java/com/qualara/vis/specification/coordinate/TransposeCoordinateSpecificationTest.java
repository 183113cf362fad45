/*
 * Tests the transpose transform in two ways. Two XML round trips cover the default dimensions and
 * an explicit swap, and three direct checks exercise setDimensionsToSwap and getDimensionsToSwap.
 * The round-trip tests share the visSpec field. Each test assigns it before calling
 * populateVisualSpecification, which adds a data source, a graph and a coordinates block of two
 * dimensions.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class TransposeCoordinateSpecificationTest extends TestCase
{
	
	/**
	 * Must be assigned before populateVisualSpecification runs, since that method adds to it.
	 */
	private VisualizationSpecification visSpec;

	public void testSerialization( ) throws Exception
    {
		visSpec = new VisualizationSpecification();
		CoordinatesSpecification coords = populateVisualSpecification();
		
		TransposeCoordinateSpecification transform = new TransposeCoordinateSpecification();
		// No dimensions are set, so this pass tests a transform whose getter falls back to 1 and
		// 2.
		coords.addCoordinateTransform(transform);
		
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));

    }

	
	
    public void testSerialization2( ) throws Exception
    {
		visSpec = new VisualizationSpecification();
		CoordinatesSpecification coords = populateVisualSpecification();
		
		TransposeCoordinateSpecification transform = new TransposeCoordinateSpecification();
		// 2,1 is the default pair reversed, so the stored attributes differ from what the getter
		// reports when they are unset.
		transform.setDimensionsToSwap( 2,1 );
		coords.addCoordinateTransform(transform);
		
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        
        assertTrue(readSpec.equivalent(visSpec));
    }
    
    public void testParameterOnSetAxesToSwap( )
    {
    	TransposeCoordinateSpecification transform = new TransposeCoordinateSpecification();
    	try {
    	    // 0 is below the minimum of 1 and must throw. fail() raises a JUnit assertion error,
    	    // which is not an Exception, so the empty catch below does not swallow it.
    	    transform.setDimensionsToSwap( 0,1 );
    	    fail();
    	} catch( Exception e ){}

    }
    
    public void testgetAxesToSwapDefaultValue( )
    {
    	TransposeCoordinateSpecification transform = new TransposeCoordinateSpecification();
    	// A new transform has no attributes, so the null check in the getter returns the default
    	// pair.
    	int axes[] = transform.getDimensionsToSwap();
    	assertEquals(axes[0],1);
    	assertEquals(axes[1],2);
    }
    
    public void testgetAndSetAxesToSwapValue( ) throws BadParameterException
    {
    	TransposeCoordinateSpecification transform = new TransposeCoordinateSpecification();
    	// The first value is larger than the second, which shows the pair is kept in the order
    	// given and not sorted.
    	transform.setDimensionsToSwap( 3,2 );
    	int axes[] = transform.getDimensionsToSwap();
    	assertEquals(axes[0],3);
    	assertEquals(axes[1],2);
    }

	/**
	 * Adds to the current visSpec field and returns the coordinates block so the caller can attach
	 * a transform to it.
	 */
	private CoordinatesSpecification populateVisualSpecification() {
		DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification( "../data/spss/allSPSSData.csv", ",", true );
		visSpec.addData( dataSpec );
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame( graph );
		CoordinatesSpecification coords = new CoordinatesSpecification();
		graph.addCoordinates(coords);
		DimensionSpecification dimX = new DimensionSpecification(true);
		coords.addDimension(dimX);
		coords.addDimension(new DimensionSpecification(true));
		return coords;
	}
}

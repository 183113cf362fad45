/*
 * Tests makeElementVarset against an eight-row embedded source with columns a, b and c, where b
 * has four b1 then four b2 rows and c alternates c1 and c2. setUp builds a one-dimensional graph
 * with a point element on x = a, registers the data and variables, and fills the pool through
 * Sources and DataBuilder. The tests then check the plain case, faceting by b, and a layer on c =
 * "c1".
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Collections;
import java.util.Locale;

public class VarSetBuilderTest extends ExtendedTestCase
{
	private Pool pool;
	private ElementSpecification element;
	private GraphSpecification graph;
	private SourceVariableSpecification varA;
	private SourceVariableSpecification varB;
	private SourceVariableSpecification varC;

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		// A fresh pool for each test, because faceting writes into the pool and into the source
		// info.
		pool= new Pool();

		String[] a= { "a1","a2","a3","a4","a5","a6","a7","a8" };
		String[] b= { "b1","b1","b1","b1","b2","b2","b2","b2" };
		String[] c= { "c1","c2","c1","c2","c1","c2","c1","c2" };
		DataSpecification source= new EmbeddedSourceSpecification(new String[] { "a","b","c" }, new Object[] { a,b,c });

		element= new PointSpecification();
		varA= new SourceVariableSpecification( "a",source,true );
		varB= new SourceVariableSpecification( "b",source,true );
		varC= new SourceVariableSpecification( "c",source,true );
		element.setX(varA);

		VisualizationSpecification top= new VisualizationSpecification();
		graph= new GraphSpecification();
		// One coordinate dimension, so x = a alone fills the position and no constant dimension is
		// added.
		graph.addCoordinates( new CoordinatesSpecification(1,false));
		graph.addElement(element);
		top.addFrame(graph);

		top.addData(source);
		top.addVariable(varA);
		top.addVariable(varB);
		top.addVariable(varC);

		// The pool must hold the data sources before DataBuilder can build the columns.
		Sources.makeDataSources(pool,top,Collections.emptyMap());
		DataBuilder.build(pool,new FormatBuilder( Locale.US ),top);
	}

	public void testBasic() throws Exception
	{
		VarSet result = VarSetBuilder.makeElementVarset(element, pool);
		assertEquals(1, result.degree());
		assertEquals(new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8"}, result.getData()[0].getStrings());
	}

	public void testFaceting() throws Exception
	{
		graph.setFacetingChild( new FacetingSpecification( varB ) );
		VarSet result = VarSetBuilder.makeElementVarset(element,pool);
		// Faceting by b adds a second dimension after the a position, because the default method
		// crosses the facet onto the result.
		assertEquals(2, result.degree());
		assertEquals(new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8"}, result.getData()[0].getStrings());
		assertEquals(new String[]{"b1", "b1", "b1", "b1", "b2", "b2", "b2", "b2"}, result.getData()[1].getStrings());
	}

	public void testLayers() throws Exception
	{
		FacetingSpecification spec= new FacetingSpecification();
		spec.addLayer( new LayerSpecification( varC, "c1" ) );
		graph.setFacetingChild( spec );
		VarSet result = VarSetBuilder.makeElementVarset(element,pool);
		// The layer dimension comes first (index 0) because modifyForLayers crosses it in front of
		// the position.
		assertEquals(2, result.degree());
		assertEquals(8,result.getLength());
		// The rows where c is c2 were marked always missing, so they read as null in both
		// dimensions while the length stays 8.
		assertEquals(new String[]{"c1", null, "c1", null, "c1", null, "c1", null}, getStrings(result,0));
		assertEquals(new String[]{"a1", null, "a3", null, "a5", null, "a7", null}, getStrings(result,1));
	}

	private String[] getStrings( VarSet result,int index )
	{
		return result.getStringsForDimensionIndices(new int[] { index },false)[0];
	}

}

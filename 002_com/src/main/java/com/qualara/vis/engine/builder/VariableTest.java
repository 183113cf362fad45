/*
 * Checks that relabelings in a string display format reach the Format of a Variable built with
 * Variable.makeSource from a mock source: each of two codes must format to its relabeled string.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

public class VariableTest extends ExtendedTestCase
{
	public void testRecode() throws Exception
	{
		SourceVariableSpecification variable= new SourceVariableSpecification(null,null,true);

		StringFormatSpecification stringFormat= new StringFormatSpecification();
		stringFormat.addRelabeling( new RelabelSpecification( "1","Nadia" ) );
		stringFormat.addRelabeling( new RelabelSpecification( "2","Tomas" ) );
		variable.setDisplayFormatChild( stringFormat );

		// The variable has no name and no source, so the test uses only the display format.
		Variable v= Variable.makeSource( variable,Sources.makeMock(),new FormatBuilder(Locale.US));
		Format format= v.getFormat();
		assertEquals( "Nadia",format.format("1"));
		assertEquals( "Tomas",format.format("2"));
	}
}

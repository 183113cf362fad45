/*
 * Test helpers that write a VisualizationSpecification to XML text, validate that text, and parse
 * it back into a new specification that must be equivalent to the first.
 */
package com.qualara.vis.specification;

import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.Assert;

public class SpecificationTestUtilities
{
	public static void roundTriptest(final VisualizationSpecification visSpec) throws Exception
	{
        final String xml = convertVisualizationSpecificationToString(visSpec);

        // test that the resulting xml validates

        final XmlSerialization xmlSerialization = new XmlSerialization();
        

        // Validation runs before parsing, so a schema failure is raised by validate rather than by
        // the VisualizationSpecification constructor.
        xmlSerialization.validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(new StringReader(xml));       
        // equivalent compares the two trees, since visSpec2 is a separate object built from the
        // text.
        Assert.assertTrue(visSpec2.equivalent(visSpec));
        
	}



	public static String convertVisualizationSpecificationToString(
			final VisualizationSpecification visSpec) throws IOException
	{
		final StringWriter writer = new StringWriter();
		 
        visSpec.writeXml(writer);
        return writer.toString();
	}
}

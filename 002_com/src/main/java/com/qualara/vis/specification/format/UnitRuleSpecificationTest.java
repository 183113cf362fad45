/*
 * Round-trips a visualization through XML to check that a unit rule inside a variable's number
 * format is written and read back intact. It builds one graph frame whose point element takes its
 * x from a source variable, and gives that variable a number format holding a single unit rule.
 * The whole tree is written with XmlSerialization, the text validated and parsed into a DOM, and
 * the unitRule attributes checked directly. Last, a specification rebuilt from the DOM is compared
 * with the original.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnitRuleSpecificationTest extends TestCase {
    public void testSerialization() throws Exception {
        
        DataSpecification dataSpec = 
            new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);
        
        SourceVariableSpecification variable = new SourceVariableSpecification("GOV", dataSpec);
        NumberFormatSpecification spec = new NumberFormatSpecification();
        // Factor 1000, a null prefix and the suffix "K"; the asserts below expect the factor
        // written as "1000" and no prefix attribute at all for the null.
        spec.addNumberRuleSpecification
            (new UnitRuleSpecification(new Double(1000.0), null, "K"));
        spec.setUseScientific(Boolean.FALSE);
        variable.setDisplayFormatChild(spec);
        
        ElementSpecification element = new PointSpecification();
        element.setX(variable);
        graphSpec.addElement(element);
         
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        Element vis = document.getDocumentElement();
        // getElementsByTagName searches all descendants in document order, so item(0) is the first
        // unitRule anywhere in the tree; with none it is null and the next line fails.
        Element numberRule = 
            (Element)vis.getElementsByTagName("unitRule").item(0);
        
        assertEquals("unitRule", numberRule.getNodeName());
        assertEquals("1000", numberRule.getAttribute("factor"));
        assertEquals(false, numberRule.hasAttribute("prefix"));
        assertEquals("K", numberRule.getAttribute("suffix"));
        

        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
     
    }

}

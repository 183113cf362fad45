/*
 * Sets every date-time format option and one affix, attaches the format to a variable and places
 * that variable as the x of a point element in a graph. The test then writes the whole spec to
 * XML, finds the dateTimeFormat element, validates the text against the schema, checks each
 * option's attribute string, and rebuilds a spec from the document to check it is equivalent.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DateTimeFormatSpecificationTest extends TestCase {


    public void testSerialization() throws Exception
    {
        // The second argument gives a comma as the delimiter.
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);
        SourceVariableSpecification variable = new SourceVariableSpecification("GOV", dataSpec);
        
        DateTimeFormatSpecification spec = new DateTimeFormatSpecification();
        spec.setBaseFormat(DateTimeType.DATE);
        spec.setShowEra(Boolean.FALSE);
        spec.setDayType(DayRepresentationType.YEAR);
        spec.setYearAbbreviation(Boolean.FALSE);
        spec.setShowDayOfWeek(Boolean.FALSE);
        spec.setShowMonth(Boolean.FALSE);
        spec.setShowQuarter(Boolean.FALSE);
        spec.setShowWeek(Boolean.FALSE);
        spec.setShowDay(Boolean.TRUE);
        spec.setShowYear(Boolean.TRUE);
        spec.setDayPadding(Boolean.TRUE);

        // The affix value is "Test", it is not a suffix, and it sits in superscript position.
        AffixSpecification affix = new AffixSpecification("Test", false, TextPositionType.SUPERSCRIPT);
        affix.setDefinesReference("myRef");
        affix.setDefinesReference("myRef");
        spec.addAffix(affix);
        // The variable is never added to visSpec directly, so the only path from the spec to this
        // format runs through element.setX below.
        variable.setDisplayFormatChild(spec);

        ElementSpecification element = new PointSpecification();
        element.setX(variable);
        graphSpec.addElement(element);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        Element vis = document.getDocumentElement();
        // Takes the first dateTimeFormat element anywhere below the root; if none was written,
        // item returns null and the first assertion throws a NullPointerException.
        Element dateTimeFormat = (Element) vis.getElementsByTagName("dateTimeFormat").item(0);
        
        // Validates the text only after it has been parsed, so a schema error surfaces here and
        // not as a parse failure.
        new XmlSerialization().validate(xml);  // testing that it does in fact match the schema

        assertEquals("dateTimeFormat", dateTimeFormat.getNodeName());
        // Enumerated values are written by name: DateTimeType.DATE is written as "date" and
        // DayRepresentationType.YEAR as "year".
        assertEquals("date", dateTimeFormat.getAttribute("baseFormat"));
        assertEquals("false", dateTimeFormat.getAttribute("showEra"));
        assertEquals("year", dateTimeFormat.getAttribute("dayType"));
        assertEquals("false", dateTimeFormat.getAttribute("yearAbbreviation"));
        assertEquals("false", dateTimeFormat.getAttribute("showDayOfWeek"));
        assertEquals("false", dateTimeFormat.getAttribute("showMonth"));
        assertEquals("false", dateTimeFormat.getAttribute("showQuarter"));
        assertEquals("false", dateTimeFormat.getAttribute("showWeek"));
        // Boolean options are written as lower-case "true" and "false".
        assertEquals("true", dateTimeFormat.getAttribute("showDay"));
        assertEquals("true", dateTimeFormat.getAttribute("showYear"));
        assertEquals("true", dateTimeFormat.getAttribute("dayPadding"));

        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue( visSpec.equivalent(visSpec2) );
    }
}

/*
 * Checks label frames in two ways. The first test builds a label frame with two extensions and a
 * left location, serializes it inside a visualization, parses the text back, checks element
 * positions, validates it and compares the parsed result with the original. The other tests check
 * that replacing the label child leaves exactly one label.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.List;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LabelFrameSpecificationTest extends TestCase {
    public void testSerialization() throws Exception {
        VisualizationSpecification vSpec = new VisualizationSpecification();
        LabelFrameSpecification label = new LabelFrameSpecification("Here is some text");
        ExtensionSpecification ext = new ExtensionSpecification();
        ext.put("first", "first note");
        label.addExtension(ext);
        ExtensionSpecification ext2 = new ExtensionSpecification();
        ext2.put("second", "second test");
        label.addExtension(ext2);
        label.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(10,UnitType.PERCENT)));
        vSpec.addFrame(label);
        
        StringWriter out = new StringWriter();
        XmlSerialization xml = new XmlSerialization();
        xml.write(vSpec, out);
        String sgfXml = out.toString();
        // Re-parses the serialized text so the checks run against the DOM as it would be read
        // back.
        Document doc = xml.parse(new ByteArrayInputStream(sgfXml.getBytes()));
        Element root = doc.getDocumentElement();
        Node aLabel = root.getElementsByTagName("labelFrame").item(0);
        NodeList children = aLabel.getChildNodes();
        // With FrameSpecification's layout (a comment and a newline, then each child followed by a
        // newline) the nodes are: Extension comment 0, newline 1, first extension 2, newline 3,
        // second extension 4, newline 5, Size comment 6, newline 7, location 8, newline 9, label
        // 10.
        Element ext1 = (Element)children.item(2);
        assertEquals("extension", ext1.getNodeName());
        Element labelEle = (Element)children.item(10);
        assertEquals("label", labelEle.getNodeName());
        new XmlSerialization().validate(sgfXml);
        VisualizationSpecification parsedVisSpec = new VisualizationSpecification(doc);
        // A round trip must produce a specification equivalent to the one that was written.
        assertTrue(vSpec.equivalent(parsedVisSpec));
    }
    
    public void testSetLabelChild() {
        LabelFrameSpecification labelFrame = new LabelFrameSpecification();
        labelFrame.setLabelChild(new LabelSpecification("foo"));
        labelFrame.setLabelChild(new LabelSpecification("goo"));
        // Two setLabelChild calls in a row must leave a single label, because each call removes
        // the previous one.
        List children = labelFrame.getMatchingChildren(LabelSpecification.class);
        assertEquals(1, children.size());
    }
    
    /**
     * Passes as long as setting a default label and adding a HEIGHT location raise no exception.
     */
    public void testGetLabelChild() {
        LabelFrameSpecification labelFrame = new LabelFrameSpecification();
        labelFrame.setLabelChild(new LabelSpecification());
        labelFrame.addLocation(new LocationSpecification(LocationPartType.HEIGHT));
    }
}

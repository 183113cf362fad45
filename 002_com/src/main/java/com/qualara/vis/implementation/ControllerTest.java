/*
 * Supplies JUnit fixtures for controller tests: static helpers parse a visualization specification
 * from an XML string and wrap it in a mock visualization whose components report ready and carry a
 * settable offset. A test calls getVisualizationComponent with one of the XML builders. That goes
 * through getVisualizationSpecification, builds a MockVisualization with a 500 by 500 output size
 * and asks it for a lazily built MockVisComponent. The mock component's offset starts at zero, so
 * ControllerHelper's conversions between component and visualization coordinates leave points
 * unchanged until a test calls setOffset.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Dimension;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class ControllerTest extends TestCase {

    public void testDummy() {
        // This test always passes.  Meant to satisfy the framework we are
        // using to automate these tests, and nothing more.
    }
    
    /**
     * Any IOException or VisualizationException thrown while the specification is built from the
     * reader propagates unchanged to the caller.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml)
    throws IOException, VisualizationException {
        Reader reader = new StringReader( xml);
        return new VisualizationSpecification(reader);
    }
    
    static VisualizationComponent getVisualizationComponent(String xml)
    throws IOException, VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        VisualizationImplementation visImpl = new MockVisualization(visSpec);
        // The output size is set before makeComponent so it is already in place when the component
        // is created.
        visImpl.setOutputSize(500, 500);
        // Dispatches to MockVisualization.makeComponent(), which builds with
        // ComponentBuildMethod.LAZY and returns a MockVisComponent.
        return visImpl.makeComponent();
    }
    
    /**
     * Describes one graph with two axes holding an interval and a point element over the same
     * data: x is the categorical gov variable, y is births, and both summarize with the mean and
     * colour by mean births.
     */
    static String getIntervalXml() {
        
        return
        "<?xml version=\"1.0\"?>\n" + 
        "<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
        "  <!--  Data  -->\n" + 
        "  <delimitedFileSource id=\"delimitedFileSource_6\" fileName=\"../data/ourworld.csv\"/>\n" + 
        "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_6\" sourceName=\"GOV\"/>\n" + 
        "  <sourceVariable id=\"births\" categorical=\"false\" source=\"delimitedFileSource_6\" sourceName=\"BIRTH_RT\"/>\n" + 
        "  <!--  Structure  -->\n" + 
        "  <graph>\n" + 
        "    <coordinates>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "    </coordinates>\n" + 
        "    <interval dot=\"true\">\n" + 
        "      <summaryStatistic method=\"mean\"/>\n" + 
        "      <color affect=\"main\" clamp=\"true\" variable=\"births\">\n" + 
        "        <scale method=\"linear\"/>\n" + 
        "        <summaryStatistic method=\"mean\"/>\n" + 
        "      </color>\n" + 
        "      <x variable=\"gov\"/>\n" + 
        "      <y variable=\"births\"/>\n" + 
        "    </interval>\n" + 
        "    <point dot=\"true\" style=\"style_30\">\n" + 
        "      <summaryStatistic method=\"mean\"/>\n" + 
        "      <color affect=\"main\" clamp=\"true\" variable=\"births\">\n" + 
        "        <scale method=\"linear\"/>\n" + 
        "        <summaryStatistic method=\"mean\"/>\n" + 
        "      </color>\n" + 
        "      <x variable=\"gov\"/>\n" + 
        "      <y variable=\"births\"/>\n" + 
        "    </point>\n" + 
        "  </graph>\n" + 
        "  <style id=\"style_30\" color2=\"black\" opacity=\"1\" opacity2=\"1\" size=\"8px\"/>\n" + 
        "</visualization>";
        
    }
    
    /**
     * Describes a single point element with x on births and y on population, summed, coloured by
     * the categorical gov variable and drawn with a star symbol through the referenced style; the
     * lone space string after the graph tag only adds whitespace to the XML.
     */
    static String getScatterXml() {

        return
        "<?xml version=\"1.0\"?>\n" + 
        "<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
        "  <!--  Data  -->\n" + 
        "  <delimitedFileSource id=\"delimitedFileSource_387\" fileName=\"../data/ourworld.csv\"/>\n" + 
        "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_387\" sourceName=\"GOV\"/>\n" + 
        "  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_387\" sourceName=\"POP_1983\"/>\n" + 
        "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_387\" sourceName=\"BIRTH_RT\"/>\n" + 
        "  <graph>\n" + 
        " "+
        "    <coordinates>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "    </coordinates>\n" +
        "    <point dot=\"true\" style=\"style_400\">\n" + 
        "      <summaryStatistic method=\"sum\"/>\n" + 
        "      <color id=\"color_401\" affect=\"main\" clamp=\"true\" variable=\"gov\"/>\n" + 
        "      <x variable=\"birth\"/>\n" + 
        "      <y variable=\"pop\"/>\n" + 
        "    </point>\n" + 
        "  </graph>\n" +
         "  <style id=\"style_400\" opacity=\"1\" symbol=\"star\"/>\n" +
        "</visualization>";

    }
    
    /**
     * Describes a point element whose y variable is the categorical one, the reverse of the
     * scatter layout, with colour on births mapped through an exact interval domain from 25 to 28.
     */
    static String getScatterCatY() {
        return 
        "<?xml version=\"1.0\"?>\n" + 
        "<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
        "  <!--  Data  -->\n" + 
        "  <delimitedFileSource id=\"delimitedFileSource_577\" fileName=\"../data/ourworld.csv\"/>\n" + 
        "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_577\" sourceName=\"GOV\"/>\n" + 
        "  <sourceVariable id=\"births\" categorical=\"false\" source=\"delimitedFileSource_577\" sourceName=\"BIRTH_RT\"/>\n" + 
        "  <intervalDomain id=\"intervalDomain_595\">\n" + 
        "    <range exact=\"true\" max=\"28\" min=\"25\"/>\n" + 
        "  </intervalDomain>\n" + 
        "  <!--  Structure  -->\n" + 
        "  <graph>\n" + 
        "    <coordinates>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "      <dimension>\n" + 
        "        <axis>\n" + 
        "          <majorTicks/>\n" + 
        "        </axis>\n" + 
        "      </dimension>\n" + 
        "    </coordinates>\n" + 
        "    <point dot=\"true\" style=\"style_593\">\n" + 
        "      <color id=\"color_594\" affect=\"main\" clamp=\"true\" domain=\"intervalDomain_595\" variable=\"births\">\n" + 
        "        <scale method=\"linear\"/>\n" + 
        "        <summaryStatistic method=\"mean\"/>\n" + 
        "      </color>\n" + 
        "      <x variable=\"births\"/>\n" + 
        "      <y variable=\"gov\"/>\n" + 
        "    </point>\n" + 
        "  </graph>\n" + 
        "  <style id=\"style_593\" color2=\"black\" opacity=\"1\" opacity2=\"1\" size=\"8px\"/>\n" + 
        "</visualization>";
    }
    
    
    
    /**
     * Mock version of VisualizationComponentImpl.
     */
    protected static class MockVisComponent extends VisualizationComponentImpl {

        /**
         * Starts as a zero Dimension rather than null, because ControllerHelper's
         * getPointForComponent and getRectangleInVisualizationCoordinates return null when the
         * offset is null; with zero, component and visualization coordinates coincide.
         */
        Dimension offset = new Dimension();

        public MockVisComponent(Visualization vis, ComponentBuildMethod buildMethod)
        throws VisualizationException {
            // The Visualization passed in must be a VisualizationImplementation, or this cast
            // throws ClassCastException.
            super((VisualizationImplementation) vis, buildMethod);
        }

        @Override // VisualizationComponentImpl
        public Dimension getOffset() {
            return offset;
        }

        /**
         * Lets a test shift the visualization inside the component; for example an offset of 10 by
         * 5 makes component point (30, 20) convert to visualization point (20, 15).
         */
        public void setOffset(Dimension offset) {
            this.offset = offset;
        }

        @Override // VisualizationComponentImpl
        public boolean ready() {
            return true;
        }

    }

    /**
     * Mock version of VisualizationImplementation.
     */
    protected static class MockVisualization extends VisualizationImplementation {

        public MockVisualization(VisualizationSpecification spec) {
            super(spec);
        }

        @Override
        public VisualizationComponent makeComponent()
        throws VisualizationException {
            // The no-argument form builds with ComponentBuildMethod.LAZY.
            return makeComponent(ComponentBuildMethod.LAZY);
        }

        @Override
        public synchronized VisualizationComponent makeComponent(
                ComponentBuildMethod buildMethod)
        throws VisualizationException {
            // Stores the mock in the inherited component field, replacing any earlier component;
            // the method is synchronized, so the replacement and setup run as one step with
            // respect to other synchronized calls on this visualization.
            this.component = new MockVisComponent(this, buildMethod);

            // Hints are applied first, then the mediator is created for this component, and the
            // controllers are set from the specification last, once both the component and
            // mediator fields are assigned.
            this.component.setRendererHints(makeCombinedHints());
            this.mediator = new EventMediator(this.component);
            setControllersFromSpecification();

            return this.component;
        }

    }

}

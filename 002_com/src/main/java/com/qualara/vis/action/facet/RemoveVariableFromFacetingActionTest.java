/*
 * Exercises RemoveVariableFromFacetingAction against the fixture returned by getXml(). Its
 * assertions describe a top-level cross with two operands and seven references in total: the
 * second operand is a nest of five references, and the first carries dimension1 and
 * dimension1categories. Each test parses a fresh VisualizationSpecification, applies one or more
 * removals to the first graph through modifyGraph, and checks the resulting faceting tree by
 * counting references and inspecting the cross's operands. Most tests also serialize the whole
 * visualization with XmlSerialization and validate the text, so every edit must leave a document
 * that still passes validation. Removals in one test are chained on the same graph, so each later
 * step sees the tree the earlier ones left.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class RemoveVariableFromFacetingActionTest extends VariableFacetAbstractTest
{
    
    /**
     * Removes dimension0, one of the five references in the nested second operand, and expects the
     * nest to shrink to four while the cross keeps two operands.
     */
    public void testRemove5thFromY() throws Exception, IOException {
        
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        FacetingSpecification[] facets = graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = 
                    expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // Baseline before any edit: seven references across the expression, and a two-operand
        // cross whose second operand is a five-child nest.
        assertTrue(references.length == 7);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n[1] instanceof NestSpecification);
        NestSpecification nest = (NestSpecification) n[1];
        assertTrue(n != null);
        assertTrue(n.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 5);
        
        // remove the 5th one
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension0");
        // The action edits graphs[0]; spec is the graph it returns, and the later lookups start
        // from it.
        GraphSpecification spec = (GraphSpecification) action.modifyGraph( graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        // Validation runs on the edited visualization, so the removal must keep the document
        // valid.
        xmlSerialization.validate( xml );
        
        facets = spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();
        references = 
                    expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // One reference fewer, 7 to 6. The nest goes from five children to four, and because four
        // is more than one the nest is not collapsed.
        assertTrue(references.length == 6);
        c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        cross = ((CrossSpecification) c[0]);
        n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        nest = (NestSpecification) n[1];
        kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 4);
    }
      
    /**
     * Removes dimension1, leaving its operand with a single reference. The action collapses that
     * into a direct reference at the same cross position.
     */
    public void testRemoveLeavingOneFromX() throws Exception, IOException {
        
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1");
        GraphSpecification spec = (GraphSpecification) action.modifyGraph( graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );

        
        FacetingSpecification[] facets = spec.findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 minus 1 leaves 6 references; the cross still has two operands, and the first now
        // points straight at dimension1categories.
        assertTrue(references.length == 6);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        assertTrue(n[0] instanceof ReferenceSpecification);
        ReferenceSpecification refSpec = ((ReferenceSpecification) n[0]);
        Specification s = refSpec.getReference();
        assertTrue(s instanceof VariableSpecification);
        VariableSpecification v = (VariableSpecification) s;
        assertTrue(v.getId().equals("dimension1categories"));
    }

    /**
     * Mirror of the previous test: removing dimension1categories leaves a direct reference to
     * dimension1 at index 0.
     */
    public void testRemoveLeavingOneFromXSource() throws Exception, IOException {
        
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1categories");
        StringWriter writer = new StringWriter();
        GraphSpecification spec = (GraphSpecification) action.modifyGraph( graphs[0], vis);

        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );

        
        FacetingSpecification[] facets = spec.findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 6);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        assertTrue(n[0] instanceof ReferenceSpecification);
        ReferenceSpecification refSpec = ((ReferenceSpecification) n[0]);
        Specification s = refSpec.getReference();
        assertTrue(s instanceof VariableSpecification);
        VariableSpecification v = (VariableSpecification) s;
        assertTrue(v.getId().equals("dimension1"));
    }
      
    /**
     * Two removals in sequence. The first collapses the first operand into a direct reference to
     * dimension1, so the second removal finds dimension1 directly under the cross and takes the
     * placeholder branch.
     */
    public void testRemoveNotInNest() throws Exception, IOException {
        
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1categories");
        // The serialization and validation here run before either removal, so they check the
        // fixture as parsed.
        StringWriter writer = new StringWriter();

        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );
        GraphSpecification specGraph = (GraphSpecification) action.modifyGraph( graphs[0], vis);
        
        action = new RemoveVariableFromFacetingAction("dimension1");
        // The second action starts from the graph returned by the first, so it sees the collapsed
        // operand.
        GraphSpecification spec = (GraphSpecification) action.modifyGraph( specGraph, vis);
        
        FacetingSpecification[] facets = spec.findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 minus 2 leaves 5 references. The first operand is now a UnitySpecification and the
        // cross keeps two operands, so the faceting survives because the nest is not a
        // placeholder.
        assertTrue(references.length == 5);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        assertTrue(n[0] instanceof UnitySpecification);
    }

    /**
     * Collapses both operands. Removing dimension1 reduces the first to dimension1categories, and
     * removing four of the five nested references reduces the second to dimension0 once the last
     * removal leaves one child.
     */
    public void testRemoveAllNestsLeavingOneRefPerNest() throws Exception
    {
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1");
        StringWriter writer = new StringWriter();
        GraphSpecification graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0categories");
        // Each call is passed graphs[0], so the removals build up on that graph; graph holds the
        // value of the latest call and is the one checked.
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group2map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group1map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group0map");
        // This fourth nested removal takes the nest from two children to one (5, 4, 3, 2, 1 across
        // the calls), which triggers the collapse into a direct reference to dimension0.
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );
        
        FacetingSpecification[] facets = graph.findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // Only the two surviving references remain, dimension1categories at index 0 and dimension0
        // at index 1, in the original operand order.
        assertTrue(references.length == 2);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        assertTrue(n[0] instanceof ReferenceSpecification);
        ReferenceSpecification refSpec = ((ReferenceSpecification) n[0]);
        Specification s = refSpec.getReference();
        assertTrue(s instanceof VariableSpecification);
        VariableSpecification v = (VariableSpecification) s;
        assertTrue(v.getId().equals("dimension1categories"));
        assertTrue(n[1] instanceof ReferenceSpecification);
        refSpec = ((ReferenceSpecification) n[1]);
        s = refSpec.getReference();
        assertTrue(s instanceof VariableSpecification);
        v = (VariableSpecification) s;
        assertTrue(v.getId().equals("dimension0"));
    }
    
    /**
     * Extends the previous sequence by also removing dimension0. By then it is a direct cross
     * operand, so it becomes a UnitySpecification.
     */
    public void testRemoveAllButOneTotal() throws Exception
    {
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1");
        StringWriter writer = new StringWriter();
        GraphSpecification graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0categories");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group2map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group1map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group0map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0");
        // At this point the cross is [ref dimension1categories, ref dimension0]; this call
        // replaces the second operand with a placeholder.
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );
        
        FacetingSpecification[] facets = graph.findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();
        ReferenceSpecification[] references = expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // One reference is left. Because n[0] is still a reference, not every operand is a
        // placeholder, and the faceting is kept.
        assertTrue(references.length == 1);
        Specification[] c = facets[0].getChildren();
        assertTrue(c != null);
        assertTrue(c[0] instanceof CrossSpecification);
        CrossSpecification cross = ((CrossSpecification) c[0]);
        Specification[] n = cross.getChildren();
        assertTrue(n != null);
        assertTrue(n.length == 2);
        assertTrue(n[0] instanceof ReferenceSpecification);
        ReferenceSpecification refSpec = ((ReferenceSpecification) n[0]);
        Specification s = refSpec.getReference();
        assertTrue(s instanceof VariableSpecification);
        VariableSpecification v = (VariableSpecification) s;
        assertTrue(v.getId().equals("dimension1categories"));
        assertTrue(n[1] instanceof UnitySpecification);
    }

    /**
     * remove everything; the faceting should be gone afterwards
     * @throws Exception
     */
    public void testRemoveAll() throws Exception {
        
        // All seven variables are removed. Each operand first collapses to one reference, and that
        // reference then becomes a placeholder; with both operands Unity the action removes the
        // faceting child.
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("dimension1");
        GraphSpecification graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension1categories");
        // dimension1 then dimension1categories: the first call collapses the pair, and the second
        // replaces the survivor with Unity.
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0categories");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group2map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group1map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0group0map");
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        action =
            new RemoveVariableFromFacetingAction("dimension0");
        // Removing dimension0 replaces the last operand that is not a placeholder, so the
        // all-Unity check in modifyExpression removes the faceting.
        graph = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write( vis, writer);
        
        // validate that it is a valid visualization
        String xml = writer.toString();
        xmlSerialization.validate( xml );
        
        FacetingSpecification[] facets = graph.findDescendantsOfType(FacetingSpecification.class);
        // No FacetingSpecification is left anywhere under the graph.
        assertTrue(facets.length == 0);
    }
    
    /**
     * cell matches no reference target, so the action reports no change by returning null.
     */
    public void testRemoveVariableNotThere() throws Exception
    {
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(getXml()));
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        RemoveVariableFromFacetingAction action =
            new RemoveVariableFromFacetingAction("cell");
        GraphSpecification specGraph = (GraphSpecification) action.modifyGraph(graphs[0], vis);
        assertTrue(specGraph == null);
    }
    
    /**
     * The constructor rejects null. Any exception passes the test, and fail() is reached only when
     * construction succeeds.
     */
    public void testNullVariable() throws Exception
    {
        try
        {
            new RemoveVariableFromFacetingAction(null);
        }
        catch(Exception e)
        {
            return;
        }
        fail();
    }

}

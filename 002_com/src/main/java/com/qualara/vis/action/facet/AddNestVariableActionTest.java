/*
 * Tests that AddNestVariableAction, wrapped in a MakeVariableForAction that supplies a new
 * variable with id "cell", inserts that variable into the faceting cross of the first graph. Each
 * test parses a fresh VisualizationSpecification from getXml(), checks the starting tree, runs the
 * action on graphs[0] and writes and validates the whole specification as XML. It then walks the
 * returned graph again to check reference counts, cross and nest sizes, and the id order inside
 * the nest that changed. The asserts show the starting layout: a cross of two nests, the first
 * holding dimension1categories and dimension1, the second holding the five dimension0 variables,
 * so 7 references. Some tests first shrink that tree with RemoveVariableFromFacetingAction, so a
 * nest with one variable left becomes a bare reference. The Boolean argument chooses the side of
 * the target: TRUE puts "cell" after it and FALSE before it. A null target makes a new
 * one-variable nest at the start or end of the cross.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * This test tests nesting Variables in a structured hierarchy
 *
 */

public class AddNestVariableActionTest
        extends VariableFacetAbstractTest {
    /**
     * Only calls the base constructor. No fixture state is built here, since every test parses its
     * own specification from getXml() and so starts from an unmodified tree.
     */
    public AddNestVariableActionTest() {
        super();
    }

    /**
     * basicCase: "cell" is added after dimension1 inside the existing nest.
     */
    public void testBasicCase() throws VisualizationException, IOException, Exception {
        // A new specification is parsed for each test, so changes made by the actions in one test
        // cannot carry into the next, even though all tests use the same getXml() source.
        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        // Only the first faceting element of the first graph is checked throughout. The actions
        // get graphs[0] too, so the before and after checks look at the same graph.
        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        // The reference count taken over the expression child is the main size check. Here it is
        // 7: 2 in the first nest and 5 in the second, as the id checks in testAddXBeforeC show.
        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

            Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        // The casts that follow are guarded by the instanceof asserts just before them, so a
        // changed starting layout fails as an assertion rather than a ClassCastException.
        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        // Two kids in the first nest, dimension1categories then dimension1, as the order checks
        // after the action confirm.
        assertTrue(kids.length == 2);

        // The target is dimension1, the last kid of the first nest, and TRUE asks for the new
        // variable after it. The expected result is "cell" appended as the third kid of that nest.
        AddNestVariableAction addVar = new AddNestVariableAction("dimension1", Boolean.TRUE);
        // MakeVariableForAction gets the nest action and the id "cell". The third argument is
        // passed as null in every test here. The later asserts show that the added reference
        // resolves to a VariableSpecification whose id is "cell".
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        // modifyGraph returns a Specification. The cast to GraphSpecification is needed because
        // the post-action lookups search this returned graph.
        GraphSpecification spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        // The whole specification, not just the graph, is written to a string and validated. The
        // result of validate is not checked, so only an exception from write or validate fails the
        // test. This catches an action that leaves a tree that no longer serializes correctly.
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

        // The arrays fetched before the action are not reused. Each one is looked up again from
        // the returned graph, so the asserts below see the tree as it is after the action.
        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 + 1 = 8: the action adds one reference and removes none.
        assertTrue(references.length == 8);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        // The cross still has two children. Adding inside an existing nest must not create or drop
        // a cross entry.
        assertTrue(crossChildren.length == 2);
        assertTrue(crossChildren[0] instanceof NestSpecification);

        nest = (NestSpecification)crossChildren[0];
        kids = nest.getChildren();
        assertTrue(kids != null);
        // The first nest grows from 2 kids to 3. The second nest is not inspected in this test.
        assertTrue(kids.length == 3);

        // Expected order is dimension1categories, dimension1, cell. "cell" follows the target
        // because the flag was TRUE. Each kid is cast straight to ReferenceSpecification, so a kid
        // of any other kind would fail with a cast error.
        ReferenceSpecification refSpec = (ReferenceSpecification)kids[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));

        refSpec = (ReferenceSpecification)kids[1];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1"));

        refSpec = (ReferenceSpecification)kids[2];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));
    }

    /**
     * Same starting tree and target as testBasicCase, but FALSE puts "cell" before dimension1. The
     * expected nest order becomes dimension1categories, cell, dimension1, with the same 8
     * references and two cross children.
     */
    public void testAddingXBeforeB() throws Exception, VisualizationException{

        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 2);

        // With FALSE the new variable takes the target's index (1), and the target shifts right to
        // index 2.
        AddNestVariableAction addVar = new AddNestVariableAction("dimension1", Boolean.FALSE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        GraphSpecification spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // The count rises from 7 to 8 whichever side of the target is chosen.
        assertTrue(references.length == 8);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        assertTrue(crossChildren[0] instanceof NestSpecification);

        nest = (NestSpecification)crossChildren[0];
        kids = nest.getChildren();
        assertTrue(kids != null);
        // The nest holds 3 kids, as in the TRUE case. Only the position of "cell" differs.
        assertTrue(kids.length == 3);

        ReferenceSpecification refSpec = (ReferenceSpecification)kids[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));

        refSpec = (ReferenceSpecification)kids[1];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        // "cell" sits between the two original variables, which shows the insertion happened at
        // the target's position and not at the end of the nest.
        assertTrue(variable.getId().equals("cell"));

        refSpec = (ReferenceSpecification)kids[2];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1"));

    }

    /**
     * Targets dimension0categories, the first kid of the second nest, with FALSE. "cell" must
     * become the new first kid of that nest, and the other five dimension0 variables keep their
     * order after it.
     */
    public void testAddXBeforeC()
            throws Exception{
        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 2);

        // The target is in the second cross child, so the action has to find the target's nest
        // rather than always using the first nest.
        AddNestVariableAction addVar = new AddNestVariableAction("dimension0categories", Boolean.FALSE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        GraphSpecification spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 8);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        // This test inspects crossChildren[1], the second nest, where the target lives. The cross
        // still has two children.
        assertTrue(crossChildren[1] instanceof NestSpecification);

        nest = (NestSpecification)crossChildren[1];
        kids = nest.getChildren();
        assertTrue(kids != null);
        // 5 + 1 = 6 kids in the second nest. The total reference count of 8 agrees: 2 in the first
        // nest plus 6 here.
        assertTrue(kids.length == 6);

        // Expected order: cell, dimension0categories, dimension0group2map, dimension0group1map,
        // dimension0group0map, dimension0. Checking every position shows that the insertion does
        // not reorder the existing kids.
        ReferenceSpecification refSpec = (ReferenceSpecification)kids[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));

        refSpec = (ReferenceSpecification)kids[1];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension0categories"));

        refSpec = (ReferenceSpecification)kids[2];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension0group2map"));

        refSpec = (ReferenceSpecification)kids[3];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension0group1map"));

        refSpec = (ReferenceSpecification)kids[4];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension0group0map"));

        refSpec = (ReferenceSpecification)kids[5];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension0"));
    }

    /**
     * Removes dimension1 so the target, dimension1categories, is left as a bare reference in the
     * cross. Adding before it must wrap both variables in a new nest in the target's place.
     */
    public void testAddAndCreateNestBefore() throws Exception{

        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        // The remove action runs on graphs[0] first. Its returned graph is used only for the
        // checks that the removal worked.
        RemoveVariableFromFacetingAction removeAction = new RemoveVariableFromFacetingAction("dimension1");
        GraphSpecification spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 - 1 = 6 references after dropping dimension1.
        assertTrue(references.length == 6);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        // The first cross child is now a ReferenceSpecification, not a nest: with only
        // dimension1categories left, the nest was replaced by its single reference.
        assertTrue(crossChildren[0] instanceof ReferenceSpecification);

        ReferenceSpecification refSpec = (ReferenceSpecification)crossChildren[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));

        // The target is now a direct child of the cross and not inside a nest. FALSE asks for
        // "cell" before it.
        AddNestVariableAction addVar = new AddNestVariableAction("dimension1categories", Boolean.FALSE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        // The add action also receives graphs[0], the same object passed to the remove action, and
        // its result replaces spec for the checks below.
        spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml2 = writer.toString();
        xmlSerialization.validate(xml2);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // Back to 7: the 6 left after the removal plus "cell".
        assertTrue(references.length == 7);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2); 
        // The cross keeps two children, and index 0 is now a NestSpecification again. A new nest
        // took the place of the bare reference instead of "cell" being added as a third cross
        // child.
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        // The new nest holds exactly the target and the added variable.
        assertTrue(kids.length == 2);

        refSpec = (ReferenceSpecification)kids[0];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        // With FALSE, "cell" comes first and dimension1categories second.
        assertTrue(variable.getId().equals("cell"));

        refSpec = (ReferenceSpecification)kids[1];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));


    }


    /**
     * Mirror of testAddAndCreateNestBefore with TRUE. The bare dimension1categories reference is
     * wrapped in a new nest with "cell" placed after it.
     */
    public void testAddAndCreateNestAfter()
          throws Exception{

        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        RemoveVariableFromFacetingAction removeAction = new RemoveVariableFromFacetingAction("dimension1");
        GraphSpecification spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 6);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        assertTrue(crossChildren[0] instanceof ReferenceSpecification);

        ReferenceSpecification refSpec = (ReferenceSpecification)crossChildren[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));

        // The same bare-reference target as the previous test, but with TRUE.
        AddNestVariableAction addVar = new AddNestVariableAction("dimension1categories", Boolean.TRUE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml2 = writer.toString();
        xmlSerialization.validate(xml2);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 6 after the removal + 1 = 7.
        assertTrue(references.length == 7);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        // Two kids, as in the FALSE case. Only their order differs.
        assertTrue(kids.length == 2);

        refSpec = (ReferenceSpecification)kids[0];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        // Expected order: dimension1categories then cell.
        assertTrue(variable.getId().equals("dimension1categories"));

        refSpec = (ReferenceSpecification)kids[1];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));

   } 

    /**
     * With a null target there is no variable to insert next to, so the action must add a new nest
     * holding only "cell" to the cross. FALSE puts it at the front.
     */
    public void testNullTargetBefore()
     throws Exception{
        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 2);

        // A null target with FALSE puts the new nest before the existing cross children.
        AddNestVariableAction addVar = new AddNestVariableAction(null, Boolean.FALSE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        GraphSpecification spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 + 1 = 8: both original nests keep their variables.
        assertTrue(references.length == 8);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        // The cross grows from 2 to 3 children because a new nest is added instead of changing an
        // existing one.
        assertTrue(crossChildren.length == 3);
        assertTrue(crossChildren[0] instanceof NestSpecification);


        nest = (NestSpecification)crossChildren[0];
        kids = nest.getChildren();
        assertTrue(kids != null);
        // The nest at index 0 holds only "cell". The original nests have shifted to indexes 1 and
        // 2.
        assertTrue(kids.length == 1);

        ReferenceSpecification refSpec = (ReferenceSpecification)kids[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));
    }

    /**
     * A null target with TRUE: the new one-variable nest holding "cell" must be added after the
     * existing cross children, at index 2.
     */
    public void testNullTargetAfter()
        throws Exception{
        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        assertTrue(kids.length == 2);

        AddNestVariableAction addVar = new AddNestVariableAction(null, Boolean.TRUE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        GraphSpecification spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 + 1 = 8, as in the FALSE variant.
        assertTrue(references.length == 8);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 3);
        // Index 1 is still the original second nest. It is not moved, because the new nest goes at
        // the end.
        assertTrue(crossChildren[1] instanceof NestSpecification);

        // Index 2 is the new nest appended after the two original ones, which is why this read
        // uses a different index from the assert above.
        nest = (NestSpecification)crossChildren[2];
        kids = nest.getChildren();
        assertTrue(kids != null);
        // The appended nest holds only the new variable.
        assertTrue(kids.length == 1);

        ReferenceSpecification refSpec = (ReferenceSpecification)kids[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));
    }


    /**
     * A null target with FALSE, after removing dimension1 has turned the first nest into a bare
     * dimension1categories reference. The new "cell" nest must still be put in front, and the bare
     * reference stays a separate cross child.
     */
    public void testAddBeforeNullTargetNoNest()
           throws Exception{
        VisualizationSpecification vis =
                new VisualizationSpecification(new StringReader(getXml()));

        GraphSpecification[] graphs =
                vis.findDescendantsOfType(GraphSpecification.class);

        FacetingSpecification[] facets =
                graphs[0].findDescendantsOfType(FacetingSpecification.class);
        Specification expressionChild = facets[0].getExpressionChild();

        ReferenceSpecification[] references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        assertTrue(references.length == 7);


        // This removal sets up the same bare-reference layout used in testAddAndCreateNestBefore.
        RemoveVariableFromFacetingAction removeAction = new RemoveVariableFromFacetingAction("dimension1");
        GraphSpecification spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 7 - 1 = 6.
        assertTrue(references.length == 6);

        Specification[] facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        CrossSpecification cross = (CrossSpecification)facetChildren[0];
        Specification[] crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        assertTrue(crossChildren.length == 2);
        assertTrue(crossChildren[0] instanceof ReferenceSpecification);

        ReferenceSpecification refSpec = (ReferenceSpecification)crossChildren[0];
        Specification reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        VariableSpecification variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("dimension1categories"));

        AddNestVariableAction addVar = new AddNestVariableAction(null, Boolean.FALSE);
        MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
        spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(vis, writer);
        String xml2 = writer.toString();
        xmlSerialization.validate(xml2);

        facets =
                spec.findDescendantsOfType(FacetingSpecification.class);
        expressionChild = facets[0].getExpressionChild();

        references =
                expressionChild.findDescendantsOfType(ReferenceSpecification.class);
        // 6 + 1 = 7.
        assertTrue(references.length == 7);

        facetChildren = facets[0].getChildren();
        assertTrue(facetChildren != null);
        assertTrue(facetChildren[0] instanceof CrossSpecification);

        cross = (CrossSpecification)facetChildren[0];
        crossChildren = cross.getChildren();
        assertTrue(crossChildren != null);
        // Three cross children: the new nest at 0, then the bare dimension1categories reference
        // and the dimension0 nest. The bare reference is not pulled into the new nest, because no
        // target was named.
        assertTrue(crossChildren.length == 3);
        assertTrue(crossChildren[0] instanceof NestSpecification);

        NestSpecification nest = (NestSpecification)crossChildren[0];
        Specification[] kids = nest.getChildren();
        assertTrue(kids != null);
        // The new nest holds only "cell".
        assertTrue(kids.length == 1);

        refSpec = (ReferenceSpecification)kids[0];
        reference = refSpec.getReference();
        assertTrue(reference instanceof VariableSpecification);
        variable = (VariableSpecification)reference;
        assertTrue(variable.getId().equals("cell"));
      }

    /**
     * A null target with TRUE, after four removals leave dimension0 as a bare reference in the
     * second cross position. The new "cell" nest must be appended at the end of the cross.
     */
    public void testAddAfterNoTargetNoNest()
               throws Exception{
          VisualizationSpecification vis =
                    new VisualizationSpecification(new StringReader(getXml()));

            GraphSpecification[] graphs =
                    vis.findDescendantsOfType(GraphSpecification.class);

            FacetingSpecification[] facets =
                    graphs[0].findDescendantsOfType(FacetingSpecification.class);
            Specification expressionChild = facets[0].getExpressionChild();

            ReferenceSpecification[] references =
                    expressionChild.findDescendantsOfType(ReferenceSpecification.class);
            assertTrue(references.length == 7);

            // Four removals in a row, each run on graphs[0]. Only the graph returned by the last
            // one is checked below.
            RemoveVariableFromFacetingAction removeAction = new RemoveVariableFromFacetingAction("dimension0categories");
            GraphSpecification spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);
            removeAction = new RemoveVariableFromFacetingAction("dimension0group2map");
            spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);
            removeAction = new RemoveVariableFromFacetingAction("dimension0group1map");
            spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);
            removeAction = new RemoveVariableFromFacetingAction("dimension0group0map");
            spec = (GraphSpecification) removeAction.modifyGraph(graphs[0], vis);

            facets =
                    spec.findDescendantsOfType(FacetingSpecification.class);
            expressionChild = facets[0].getExpressionChild();

            references =
                    expressionChild.findDescendantsOfType(ReferenceSpecification.class);
            // 7 - 4 = 3 references: dimension1categories and dimension1 in the first nest, plus
            // dimension0.
            assertTrue(references.length == 3);

            Specification[] facetChildren = facets[0].getChildren();
            assertTrue(facetChildren != null);
            assertTrue(facetChildren[0] instanceof CrossSpecification);

            CrossSpecification cross = (CrossSpecification)facetChildren[0];
            Specification[] crossChildren = cross.getChildren();
            assertTrue(crossChildren != null);
            assertTrue(crossChildren.length == 2);
            // Only dimension0 is left of the second nest, so it is now a bare reference at cross
            // index 1, just as dimension1categories was after the single removal in the earlier
            // tests.
            assertTrue(crossChildren[1] instanceof ReferenceSpecification);

            ReferenceSpecification refSpec = (ReferenceSpecification)crossChildren[1];
            Specification reference = refSpec.getReference();
            assertTrue(reference instanceof VariableSpecification);
            VariableSpecification variable = (VariableSpecification)reference;
            assertTrue(variable.getId().equals("dimension0"));

            // No target and TRUE, so the action appends a new nest instead of wrapping the bare
            // dimension0 reference.
            AddNestVariableAction addVar = new AddNestVariableAction(null, Boolean.TRUE);
            MakeVariableForAction action = new MakeVariableForAction(addVar, "cell",null);
            spec = (GraphSpecification) action.modifyGraph(graphs[0], vis);

            StringWriter writer = new StringWriter();
            XmlSerialization xmlSerialization = new XmlSerialization();
            xmlSerialization.write(vis, writer);
            String xml2 = writer.toString();
            xmlSerialization.validate(xml2);

            facets =
                    spec.findDescendantsOfType(FacetingSpecification.class);
            expressionChild = facets[0].getExpressionChild();

            references =
                    expressionChild.findDescendantsOfType(ReferenceSpecification.class);
            // 3 + 1 = 4.
            assertTrue(references.length == 4);

            facetChildren = facets[0].getChildren();
            assertTrue(facetChildren != null);
            assertTrue(facetChildren[0] instanceof CrossSpecification);

            cross = (CrossSpecification)facetChildren[0];
            crossChildren = cross.getChildren();
            assertTrue(crossChildren != null);
            assertTrue(crossChildren.length == 3);
            // The cross grows from 2 to 3, with the new nest last at index 2, after the first nest
            // and the bare dimension0 reference.
            assertTrue(crossChildren[2] instanceof NestSpecification);

            NestSpecification nest = (NestSpecification)crossChildren[2];
            Specification[] kids = nest.getChildren();
            assertTrue(kids != null);
            // The appended nest holds only "cell". Neither of the existing cross children is
            // changed.
            assertTrue(kids.length == 1);

            refSpec = (ReferenceSpecification)kids[0];
            reference = refSpec.getReference();
            assertTrue(reference instanceof VariableSpecification);
            variable = (VariableSpecification)reference;
            assertTrue(variable.getId().equals("cell"));
    }


}

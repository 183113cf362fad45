/*
 * Builds a visualization spec in code: a delimited-file source with a filter on POP_1986, a
 * categorical domain with the single fixed category "A", two source variables, and a point element
 * in a graph. It checks that the spec is valid and that its XML serialization validates, then runs
 * RelabelFromVariableToFilterAction several times. The return values of modifyWhole are not
 * asserted, so the test only fails if building, validating or running the action throws.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import junit.framework.TestCase;

public class RelabelFromVariableToFilterActionTest extends TestCase {

	public void testRelabel() throws Exception {
		//create the outer spec element
		VisualizationSpecification visSpec = new VisualizationSpecification();
		DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv",",",true);
		FilterSpecification filter = new FilterSpecification();
		filter.setSourceName("POP_1986");
		//create categorical domain
		CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
		FixedCategorySpecification category = new FixedCategorySpecification();
		category.setCategories(new String[]{"A"});
		domain.addDomainCategory(category);
		filter.setDomain(domain);
		dataSpec.addFilter(filter);
		visSpec.addData(dataSpec);
		SourceVariableSpecification var1 = 
			new SourceVariableSpecification("POP_1986", dataSpec, false);
		SourceVariableSpecification var2 = 
			new SourceVariableSpecification("URBAN", dataSpec, false);	        
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame(graph);
		PointSpecification element = new PointSpecification();
		element.setX(var1);
		element.setY(var2);
		graph.addElement(element);
		// Both validity checks run before the action, so any fault in building the spec shows up
		// here rather than in the action calls.
		visSpec.checkValid();
		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
		new XmlSerialization().validate(xml);
        RelabelFromVariableToFilterAction action = new RelabelFromVariableToFilterAction(var1);
        // var1 has no label yet, so modifyWhole returns null.
        action.modifyWhole(visSpec);
        var1.setLabel("population in 1986");
        // With a label on var1 and a filter on POP_1986, modifyWhole now returns the spec.
        action.modifyWhole(visSpec);
        var2.setLabel("urban data");
        action = new RelabelFromVariableToFilterAction(var2);
        // No filter has the source name URBAN, so this call returns null even though var2 has a
        // label.
        action.modifyWhole(visSpec);
        action = new RelabelFromVariableToFilterAction(filter);
        // The filter's source name is POP_1986, and that variable is now labelled, so this call
        // returns the spec.
        action.modifyWhole(visSpec);
	}
}

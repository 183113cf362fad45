/*
 * Stores a statistic's variables as a semicolon-joined string of their ids and turns that string
 * back into VariableSpecification objects on request. setVariables keeps the given array and
 * writes the id string. getStatisticVariables returns that array if present; otherwise it resolves
 * each id by walking up to the root specification and looking it up there. A statistic read only
 * from attributes must therefore sit inside a complete VisualizationSpecification.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.StringUtilities;

public class SOMStatisticSpecification extends StatisticSpecification {

	/**
	 * The variables used in this statistic, kept once they have been set directly.
	 */
	private VariableSpecification[] variables; 
	private VariableSpecification[] getVariables(){
		return toArray(getAttributeAsString("variables"));
	}
	
	/**
	 * @return the name of the element specification
	 */
	@Override
	protected String makeName() {
		return "SOMStatistic";
	}


	/**
	 * Parses the variables.
	 *
	 * @param s The string that contains the series of variables used.
	 *
	 * @return An array of the variables
	 */
	private VariableSpecification[] toArray(String s) {
		// The kept array wins over the attribute string, so a directly set list needs no lookup.
		if (variables != null) {
			return variables;
		}
		String vars[] = StringUtilities.toArray( s, ';', true);
		VariableSpecification[] result = new VariableSpecification[vars.length];

		Specification top = this;

		// Climbs parent links until one is null; the last node reached is the root.
		do{
			if( top.getParent() == null ){
				break;
			}
			top = top.getParent();
		} while(true);

		if( top instanceof VisualizationSpecification){
			VisualizationSpecification topSpec = (VisualizationSpecification) top;
			for (int i = 0; i < vars.length; i++) {
				AbstractSpecification spec = (AbstractSpecification) topSpec.getSpecification(vars[i]);
				if( spec == null){
					throw new SpecificationException("No specification defined for id '" + vars[i] + "'");
				}
				result[i] = (VariableSpecification) spec;
			}
			
		} else{
			// Without a VisualizationSpecification at the root, there is nowhere to resolve ids.
			throw new IllegalStateException("Variables were defined by id, and this is not part of " +
					"a complete specification, so it cannot be converted to a reference");
		}

		return result;

	}
	public void setVariables(VariableSpecification[] variables) {

		this.variables = variables;
		setAttribute("variables", fromArray(variables));

	}

	private String fromArray(VariableSpecification[] variables) {

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < variables.length; i++) {
			VariableSpecification v = variables[i];
			// The separator goes before every id but the first, so ids a and b give "a;b".
			if(i > 0){
				result.append(";");
			}
			
			
			result.append(v.getId());
		}

		return result.toString();
	}

	@Override
	public VariableSpecification[] getStatisticVariables() {
		return getVariables();
	}

}

package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.vis.Source;
import com.qualara.vis.graphboard.template.util.TemplateUtil;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TemplateBuilderSourceModel {
	
	private Source currentSource;
	private FieldSet baseFieldSet;

	  /**
	   * Two sources are equal when they have the same variable names and types in the same order.
	   * Any exception while comparing, such as a type array shorter than the variables, counts as
	   * not equal.
	   */
	  static private boolean sourceEquals(final Source src1, final Source src2) {
	  		try {

	  			if (src1 == src2) return true;

	  			if ((src1 == null)||(src2 == null)) return false;
	  			if (src1.getVariables().length != src2.getVariables().length) {
	  				return false;
	  			}

	  			for (int i = 0; i < src1.getVariables().length; i++) {
	  				if(!src1.getVariables()[i].equals(src2.getVariables()[i])) {
	  					return false;
	  				}
	  				if(!src1.getType()[i].equals(src2.getType()[i])) {
	  					return false;
	  				}
	  			}

	  			return true;
	  		}
	  		catch (Exception ex) {
	  			return false;
	  		}
	  	}


	/**
	 * Returns a FieldSet of all available zoneVariables.
	 */
	public FieldSet getBaseFieldSet() {
		return baseFieldSet;
	}


	 public void setCurrentSource(
			Source currentSource, TemplateBuilder.PersistSelection persistSelection) {
		 // An equal source keeps the existing field set unless the caller asks for PERSIST_NEVER,
		 // which always rebuilds it. A null source compared with a null current source is equal.
		 if (sourceEquals(currentSource, this.currentSource)
				 && TemplateBuilder.PersistSelection.PERSIST_NEVER != persistSelection) {
	    	return;
		 }
			this.currentSource = currentSource; // ok to use a null source.
	    	baseFieldSet = createBaseFieldSet();
	  }

	/**
	 * Builds a FieldSet of zoneVariables for all columns of the current source
	 * that are not label columns.
	 */
	private FieldSet createBaseFieldSet() {

		// With a null source the result is an empty field set.
		FieldSet ret = new FieldSet(GraphboardFieldComparator
				.getInstance());
		if (null != currentSource) {

			String[] variables = currentSource.getVariables();
			VariableType[] type = currentSource.getType();
			String[] inputFormats = currentSource.getDateInputFormats();
			FormatSpecification[] formatSpecs = currentSource.getOutputFormats();
			String[] variableLabels = currentSource.getVariableLabels();
			String[] columnLabels = currentSource.getColumnLabels();
			// Label columns are worked out first so the loop below can skip them by index.
			boolean[] isLabel = makeIsLabelColumn(columnLabels,variables);
			
			String[][] multipleResponseComponents = currentSource.getMultipleResponseComponents();
			
			for (int i = 0; i < variables.length; i++) {
				if (isLabel[i]) continue; // don't add a zonevariable for a label column
				// The optional per-column arrays (multiple response, input formats, labels,
				// formats) may be null as a whole. When they are present they must be as long as
				// the variables array.
				String[] mrComponents = (multipleResponseComponents == null) ? null : multipleResponseComponents[i];
				String[] mrDisplayNames = AvailableVariables.makeMrLabels(currentSource,mrComponents);
				String[] mrLabels = AvailableVariables.makeMrVariableLabels(currentSource, mrComponents);
				
				// look up the field type for the variable type, defaulting to RANGE
				CommonFieldType t = (CommonFieldType) TemplateUtil.slotMap.get(type[i]);
				if (t == null) {
					t = CommonFieldType.RANGE;
				}
				String inputFormat = inputFormats==null? null : inputFormats[i];
				String vLabel = variableLabels==null? null : variableLabels[i];
				String cLabel = columnLabels==null? null : columnLabels[i];
				FormatSpecification fs = formatSpecs==null? null : formatSpecs[i];
				ZoneVariableV var = new ZoneVariableV(variables[i], currentSource.getID(), type[i], 
						inputFormat, vLabel, cLabel, mrComponents, mrDisplayNames, mrLabels,
						areSets(mrComponents), fs, t, variables[i]);
				// insert returns a new set, so the result must be assigned back.
				ret = ret.insert(var);
			} // created zone variables for all columns that represent them
		}
		return ret;
	}
	/**
	 * Answers whether any of the indicated mrComponents is a categorical
	 * variable other than a flag or boolean.
	 */
	private boolean areSets(String[] mrComponents) {
		if (mrComponents == null) {
			return false;
		}
		// Components are matched to columns by name. A component name not found among the
		// variables is ignored.
		String[] names = currentSource.getVariables();
		for (String name : mrComponents) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					VariableType vt = currentSource.getType()[i];
					if ( vt != null && vt.isPreferredCategorical() &&
							 vt != VariableType.FLAG && vt != VariableType.BOOLEAN
							) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A column is marked as a label column when its name appears as the column label of some
	 * column. For example, if column 0 has label "name" and column 2 is called "name", only column
	 * 2 is marked.
	 */
	private static boolean[] makeIsLabelColumn(String[] columnLabels, String[] variables) {
		// no column is a label column until marked below
		boolean [] ret = new boolean[variables.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = false;
		}

		// map variable names to column index and collect the label column names
		Map<String, Integer> allVariables = new HashMap<String,Integer>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < variables.length; i++) {
			allVariables.put(variables[i], i);
			// The columnLabels array, when present, must be at least as long as variables.
			if (columnLabels != null && columnLabels[i] != null) labels.add(columnLabels[i]);
		}
		// mark each column containing a label as a label
		for (String label:labels) {
			Integer index =  allVariables.get(label);
			if (index != null) ret[index] = true;
		}
		return ret;
	}


}

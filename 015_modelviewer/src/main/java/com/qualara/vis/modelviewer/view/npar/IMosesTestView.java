/*
 * Box-plot view for the Moses test that colors, labels and legends its two groups, a control and
 * an experimental one, each shown with its size. createRowValues collects each table's name, N and
 * category display value into instance fields. modifySpecification uses them to relabel a derived
 * variable valued Category, which drives the color legend, and the Category index values, then
 * clears all three. The first table collected is treated as control and the second as
 * experimental, so at least two tables must have been collected before modifySpecification runs.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMosesTestView extends BoxPlotView {

	/**
	 * Table names in collection order; groups and Nvalues share indexes, and only entries 0 and 1
	 * are read.
	 */
	private List<String> groups = new LinkedList<String>();
	private List<String> Nvalues = new LinkedList<String>();
	/**
	 * Maps each table name to its category display value for the Category relabeling; cleared at
	 * the end of modifySpecification.
	 */
	private Map<String, Value> valueIndexMap = new HashMap<String, Value>();
	
	public IMosesTestView(DataModel dataModel) {
		super(dataModel);
	}
	
	@Override
	protected String[] createRowValues(StructuredTable structuredTable, Locale locale) {
		//use the table name as the group key
		String index = structuredTable.getName(); 
		groups.add(index);
		String numberN = structuredTable.getAttributeValueByName("N");
		Nvalues.add(numberN);
		
		//generate value index for category
		String categoryKey = structuredTable.getAttributeValueByName("GroupIndex");
		// GroupIndex is turned into the x variable's display value for that group.
		String actualCategory = NparSpecUtilities.getCategoriesDisplayValueListByIndexListFromField(categoryKey, xVariable);
		Value tempValue = new Value(actualCategory);
		valueIndexMap.put(index, tempValue);
		
		return new String[]{index};
	}
	
	@Override 
	protected void modifySpecification(VisualizationSpecification visualSpec, Locale locale) 
		throws VisualizationException {
		
		ViewUtil.i18nLabelTextFromResource(visualSpec, locale, "titleText", "MosesTestView");
			
		//add labels when they are enabled
		SchemaSpecification schema = (SchemaSpecification)visualSpec.getSpecification("schema");
		// ask the npar model whether labels are shown for this test
		boolean showLabel = dataModel.getNparModel().getShowLabel(Algorithm.AlgorithmName.IMoses.name());		
		
        // The label aesthetic uses the specification's Label variable and is added to the element
        // with id schema.
        if(showLabel){
            LabelingSpecification labelingSpecification = new LabelingSpecification();
            VariableSpecification labelVariable = (VariableSpecification)visualSpec.getSpecification("Label");
            labelingSpecification.setVariable(labelVariable);
            
            schema.addAesthetic(labelingSpecification);
        }
		
		
		// A derived variable whose value is Category gets its own relabeling, so the color legend
		// shows group names with their N.
		DerivedVariableSpecification derivedVariableSpec = new DerivedVariableSpecification();
		derivedVariableSpec.setValue("Category");
		visualSpec.addVariable(derivedVariableSpec);
        FormatUtil.setVariableRelabeling(visualSpec, derivedVariableSpec.getId(), makeVariableRelabelingMap(locale));
		
		//add color aesthetic
		ColorAestheticSpecification colorAestheticSpec = new ColorAestheticSpecification();
		colorAestheticSpec.setAffect(ColorAffectType.MAIN);
		colorAestheticSpec.setVariable(derivedVariableSpec);
		StyleCycleSpecification styleCycle = new StyleCycleSpecification();
		// Two styles in the cycle, one color for each of the two groups.
		CycleSpecification cycle = new CycleSpecification();
		StyleSpecification colorStyle = new StyleSpecification();
		colorStyle.setColor(NamedColor.getColor("#0066cc"));
		cycle.addStyle(colorStyle);
		colorStyle = new StyleSpecification();
		colorStyle.setColor(NamedColor.getColor("#38ad30"));
		cycle.addStyle(colorStyle);
		styleCycle.addCycleChild(cycle);
		colorAestheticSpec.setCycle(styleCycle);
		schema.addAesthetic(colorAestheticSpec);
		
		//add legend
		LegendSpecification legend = new LegendSpecification();
		GraphSpecification graphSpec = visualSpec.findDescendantsOfType(GraphSpecification.class)[0]; 
		// The legend is placed using the graph's left and top edges as anchors, plus a width
		// location.
		legend.addLocation(ViewUtil.createLocationSpecificationWithTarget(LocationPartType.LEFT, graphSpec, true));
		legend.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.WIDTH, null));		
		legend.addLocation(ViewUtil.createLocationSpecificationWithTarget(LocationPartType.TOP, graphSpec, false));
		
		legend.addLegendTarget(colorAestheticSpec);
		visualSpec.addLegend(legend);
		
		// Category index values are relabeled with the collected display values, and clearing
		// afterwards keeps a later run from reusing old groups.
		FormatUtil.setVariableIndexValueRelabeling(visualSpec, "Category", valueIndexMap);
		valueIndexMap.clear();
	}
	
	private Map<String, String> makeVariableRelabelingMap(Locale locale) {
		
		// get(1) fails unless two tables were collected, and parseInt throws NumberFormatException
		// for a non-integer N. For example, N values 12 and 15 are formatted for the locale and
		// inserted into the ControlGroup and ExperimentalGroup messages.
		String controlN = FormatUtil.getFormattedValue(locale, Integer.valueOf(Integer.parseInt(Nvalues.get(0))), 0, Integer.MAX_VALUE, 0, 3);
		String experimentalN = FormatUtil.getFormattedValue(locale, Integer.valueOf(Integer.parseInt(Nvalues.get(1))), 0, Integer.MAX_VALUE, 0, 3);
		
		Map<String, String> reLabelingList = new HashMap<String, String>();
		reLabelingList.put(groups.get(0), ModelViewerInternationalization.getLocalizedMessage("ControlGroup", new Object[]{controlN}, locale));
		reLabelingList.put(groups.get(1), ModelViewerInternationalization.getLocalizedMessage("ExperimentalGroup", new Object[]{experimentalN}, locale));	
		// groups and Nvalues are emptied here, so this map can be built only once per round of
		// collected rows.
		groups.clear();
		Nvalues.clear();
		return reLabelingList;
	}
}
